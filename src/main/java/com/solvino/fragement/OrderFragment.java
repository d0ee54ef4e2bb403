/*
 * Builds and submits a grain-selling appointment form: the user picks a company, a depot of that
 * company, a grain variety and a time, enters quantity, seller and phone, and the form posts
 * everything as one JSON string to the server. Company, depot and grain lists are each fetched on
 * a new background thread through GetServeInfo.getDataFromServer2, and results reach the views
 * through the shared Handler, whose message codes 0 to 9 drive the progress dialog, toasts and
 * view updates. Loading is chained: the first company load (message 2) picks the default company
 * and then starts the depot load (message 3). The context and entry map are static fields, so they
 * are shared by every instance, and init must run before initSetting. Parallel name and id arrays
 * plus their selection indexes are the state that the dialogs, the handler and submit share.
 */
package com.solvino.fragement;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.SearchViewDialogAdapter;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.DatePickerDialog;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.SearchViewDialog;
import com.solvino.listener.DatePickerListener;
import com.solvino.listener.SearchViewListener;
import com.solvino.util.CalenderUtil;
import com.solvino.util.DataUtil;
import com.solvino.util.GetServeInfo;
import com.solvino.util.RegularUtil;
import com.solvino.util.RequestFocusListener;
import com.solvino.util.UserManagerUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>OrderFragment</code>
 * 描述： Fragment形式
 */

public class OrderFragment extends Fragment {

    /**
     * Static, so one value is shared by all instances; it is set by setContext or newInstance,
     * falls back to the host activity in onCreateView, and is cleared in onDestroy only when it is
     * that activity, after which the handler drops every message.
     */
    private static Context mContext;

    private String TAG = "OrderFragment";
    private String mDefaultCompany;                // 默认企业
    private String mDefaultKdmc;                   // 默认库点

    /**
     * companyName and companyId are parallel arrays, so index i names and identifies the same
     * company; selectCompany indexes both and starts at 0.
     */
    private String []companyName;
    private String []companyId;
    private int selectCompany = 0;

    /**
     * Parallel depot arrays filled by getDeport; selectGrainDepot indexes both and is reset to 0
     * each time the company dialog opens.
     */
    private String []grainDepotName;
    private String []grainDepotId;

    private int selectGrainDepot = 0;
    private boolean isGetServe;                  // 标识是否正在进行网络请求
    /**
     * Cleared when a depot load starts and set only after the depot arrays are filled, so a
     * timeout or empty result leaves submit blocked for the normal entry path.
     */
    private boolean isDeportTrue;
    private String currentTime;

    /**
     * Parallel grain arrays; isGrainTrue becomes true once they are parsed and is never cleared,
     * and submit refuses to run before that.
     */
    private String []grainName;
    private String []grainCode;
    private int selectGrain = 0;
    private boolean isGrainTrue;

    /**
     * Written only when the date picker is confirmed; the submit time-window check reads it, while
     * the request itself reads the text of tv_time.
     */
    private String timestr;

    private View view;
    private EditText et_quantity;
    private EditText et_seller;
    private EditText et_phone;

    private TextView tv_company;
    private TextView tv_deport;
    private TextView tv_grain;
    private TextView tv_time;
    private ImageView iv_company;
    private ImageView iv_kd;

    /**
     * Adapter handed over by the company search callbacks; message 8 pushes the newly fetched
     * company names into it, so it must be set before getCompany(false, ...) runs.
     */
    private SearchViewDialogAdapter mAdapter;
    /**
     * Last search text, put back into the search box when the company dialog is opened again.
     */
    private String mDefaultQuery;
    private RelativeLayout rel_company;
    private RelativeLayout rel_deport;
    private RelativeLayout rel_grain;
    private RelativeLayout rel_time;
    private LinearLayout lin_box;
    private Button bt_submit;
    /**
     * Shown by message 0 and dismissed by messages 1, 5 and 6.
     */
    private ProgressDialog progress;
    /**
     * The "user" preferences, read here to prefill seller name and phone.
     */
    private SharedPreferences sp_user;

    /**
     * Writes the static field, so it changes the context seen by every instance.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Name that message 2 looks for in the fetched company list; with no match the selection index
     * keeps its current value.
     */
    public void setDefaultCompany(String company) {
        mDefaultCompany = company;
    }
    /**
     * Depot name that message 3 looks for; with no match the depot index keeps its current value.
     */
    public void setDefaultKdmc(String kdmc) {
        mDefaultKdmc = kdmc;
    }

    /**
     * Static and set only by newInstance. It must hold a non-null "from" before onCreateView runs,
     * because initSetting and submit call equals on it. When "from" is "1", the map must also
     * supply "companyname" and "kdmc" for display, and "companyid" and "kdid" for the request.
     */
    private static Map<String,Object> mMap;

    /**
     * Stores context and map in static fields rather than in fragment arguments, so a later call
     * replaces them for instances that already exist.
     */
    public static OrderFragment newInstance(Context context, Map<String,Object> map) {
        mContext = context;
        mMap = map;
        OrderFragment fragment =  new OrderFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the host activity when neither newInstance nor setContext provided a
        // context.
        if (mContext == null) {
            mContext = getActivity();
        }
        view = inflater.inflate(R.layout.fragment_order,null);

        // init must come first, because initSetting uses the views it looks up and the sp_user
        // preferences it loads.
        init();

        initSetting();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared context only when it is this fragment's activity, so a context set for
        // a different host stays in place.
        if (mContext == getActivity()) {
            mContext = null;
        }
    }
    private void initSetting() {

        // Only a value equal to the String "1" matches; an Integer 1, for example, does not. On
        // that path company and depot are fixed from the map, the arrows are hidden and the two
        // rows get no click listener.
        if (mMap.get("from").equals("1")) {
            iv_company.setVisibility(View.GONE);
            iv_kd.setVisibility(View.GONE);
            tv_company.setText(mMap.get("companyname").toString());
            tv_deport.setText(mMap.get("kdmc").toString());
        }else {
            // First load with an empty query, so no name filter is sent; the result goes through
            // message 2, which selects the default company and chains the depot load.
            getCompany(true , "");
            rel_company.setOnClickListener(listener);
            rel_deport.setOnClickListener(listener);
        }

        // The grain list and the current time are loaded on both entry paths.
        getGrain();
        setTime();

        //获取焦点
        lin_box.setOnTouchListener(new RequestFocusListener(mContext, lin_box));

        rel_grain.setOnClickListener(listener);
        rel_time.setOnClickListener(listener);
        bt_submit.setOnClickListener(listener);

        // Prefills from the saved user profile, using an empty string when a key is missing.
        et_seller.setText(sp_user.getString("realname",""));
        et_phone.setText(sp_user.getString("telphone",""));

    }

    private void init() {
        // Needs a non-null mContext, which onCreateView has ensured by this point.
        progress = new ProgressDialog.Builder(mContext).create();

        lin_box = (LinearLayout)view.findViewById(R.id.lin_box);

        rel_company = (RelativeLayout)view.findViewById(R.id.rel_company);
        rel_deport = (RelativeLayout)view.findViewById(R.id.rel_deport);
        rel_grain = (RelativeLayout)view.findViewById(R.id.rel_grain);
        rel_time = (RelativeLayout) view.findViewById(R.id.rel_time);
        tv_company = (TextView)view.findViewById(R.id.tv_company);
        iv_company = (ImageView)view.findViewById(R.id.iv_com);
        tv_deport = (TextView)view.findViewById(R.id.tv_deport);
        iv_kd = (ImageView)view.findViewById(R.id.iv_kd);
        tv_grain = (TextView)view.findViewById(R.id.tv_grain);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        et_quantity = (EditText)view.findViewById(R.id.et_quantity);
        et_seller = (EditText)view.findViewById(R.id.et_seller);
        et_phone = (EditText)view.findViewById(R.id.et_phone);
        bt_submit = (Button)view.findViewById(R.id.bt_submit);

        sp_user = mContext.getSharedPreferences("user",mContext.MODE_PRIVATE);
    }

    /**
     * 调用此方法获取企业名称
     */
    private void getCompany(final boolean isFirst, final String query) {
        // Set before the worker starts so that text changes arriving during the request are
        // skipped. It is cleared on timeout, on a first load that finds no company, by handler
        // message 2 or 8, or 5 s after message 9.
        isGetServe = true;
        // Network work runs on this new thread; results cross back through handler, and the
        // completion path depends on isFirst.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                UserManagerUtil userManagerUtil = new UserManagerUtil(mContext);
                // The request parameters start with whatever addCityids appends.
                userManagerUtil.addCityids(params);

                // An empty query sends no companyname filter, so the server is asked for every
                // company.
                if (!query.equals("")) {
                    params.add(new BasicNameValuePair("companyname",query));
                }
                // 取出sessionid
                SharedPreferences sp = mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
                // An empty string is used when no session id is stored.
                String sessionid = sp.getString("sessionid","");
                GetServeInfo info = new GetServeInfo(mContext);
                String result = info.getDataFromServer2(sessionid, "/grainplat/company_findAllCompanyNameIDforHL",params);
                // The sentinel strings "timeout" and "noMore" are checked before any JSON parsing;
                // a timeout shows the toast of message 1 and clears the busy flag so the next
                // keystroke can search again.
                if (result.equals("timeout")) {
                    handler.sendEmptyMessage(1);
                    isGetServe = false;
                    return;
                }
                // On the first load an empty result only clears the flag, leaving companyName as
                // it was; for a search, message 9 shows a toast and keeps the flag set for 5
                // seconds.
                if (result.equals("noMore")) {
                    if (!isFirst) {
                        handler.sendEmptyMessage(9);
                    } else {
                        isGetServe = false;
                    }
                    return;
                }

                // Results are built into local arrays, not the fields, so the shared arrays are
                // only swapped inside the posted runnable on the handler's thread.
                JsonBean bean = new Gson().fromJson(result,JsonBean.class);
                List<Rows> rows = bean.getRows();
                final String[] names = new String[rows.size()];
                final String[] ids = new String[rows.size()];
                for(int i = 0; i < rows.size(); i++){
                    names[i] = rows.get(i).getCompanyname();
                    ids[i] = rows.get(i).getCompanyid();
                }
                // Runs on the thread whose looper the handler was created with, so the field swap
                // and the view update happen together there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        companyName = names;
                        companyId = ids;
                        if (isFirst) {
                            // handleMessage is called directly instead of sending, so it runs at
                            // once inside this runnable, right after the arrays are assigned, and
                            // still passes the null-context check.
                            handler.handleMessage(handler.obtainMessage(2));        // 首次访问服务器请求企业
                        }else {
                            // A new search result resets the selection to its first entry.
                            selectCompany = 0;
                            handler.handleMessage(handler.obtainMessage(8));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 调用此方法获取对应企业名下的库点名称
     * @param conpanyid 需要获取的企业id
     */
    protected void getDeport(final String conpanyid) {
        // Depots are loaded on a new thread each time a company is chosen or the first company
        // load completes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared at the start so that submit waits while depots for a new company are
                // loading.
                isDeportTrue = false;
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                UserManagerUtil userManagerUtil = new UserManagerUtil(mContext);

                // The depot query is filtered by the given company id only.
                params.add(new BasicNameValuePair("graindepot.companyid",conpanyid));
                // 取出sessionid
                SharedPreferences sp = mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
                String sessionid = sp.getString("sessionid","");
                GetServeInfo info = new GetServeInfo(mContext);
                String result = info.getDataFromServer2(sessionid, "/grainplat/graindepot_findGraindepotByCompanyIdforHL",params);
                Log.e("------------->>>", "run: "+result );
                // On timeout the ready flag stays false, so submit keeps asking the user to wait.
                if (result.equals("timeout")) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                // With no depots the old arrays are left unchanged, but the flag stays false, so
                // submit on the normal entry path is blocked.
                if (result.equals("noMore")) {
                    handler.sendEmptyMessage(7);
                    return;
                }

                    // Unlike getCompany, the field arrays are written directly on this worker
                    // thread before message 3 is sent.
                    JsonBean bean = new Gson().fromJson(result,JsonBean.class);
                    List<Rows> rows = bean.getRows();
                    grainDepotName = new String[rows.size()];        // 初始化库点数组
                    grainDepotId = new String[rows.size()];
                    for(int i = 0; i < rows.size(); i++){
                        grainDepotName[i] = rows.get(i).getKdmc();
                        grainDepotId[i] = rows.get(i).getGraindepotid();
                    }
                // Set only after both arrays are complete; message 3 then picks the default depot
                // and shows it.
                isDeportTrue = true;
                handler.sendEmptyMessage(3);

            }
        }).start();
    }

    /**
     * 获取粮油品种
     */

    private void getGrain() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
                String sessionid = sp.getString("sessionid","");
                GetServeInfo info = new GetServeInfo(mContext);
                // No parameters are sent; only the session id goes with the request.
                String result = info.getDataFromServer2(sessionid, "/grainplat/grain_findAllCommonGrain", null);
                if (result.equals("timeout")) {
                    handler.sendEmptyMessage(1);
                    return;
                }

                // The reply is read as a JSON array of objects that each carry grainname and
                // graincode; a parse failure is only printed, so isGrainTrue stays false and
                // submit stays blocked.
                try {
                    JSONArray array = new JSONArray(result);
                    grainName = new String[array.length()];
                    grainCode = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        grainName[i] = array.getJSONObject(i).getString("grainname");
                        grainCode[i] = array.getJSONObject(i).getString("graincode");
                    }
                    isGrainTrue = true;
                    handler.sendEmptyMessage(4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment; each message code selects one branch below.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after onDestroy has cleared the context are dropped.
            if (mContext == null) {
                return;
            }
            if (msg.what == 0) {
                progress.show();
            }else if (msg.what == 1) {
                progress.dismiss();
                Toast.makeText(mContext,"连接超时，请稍后再试！",Toast.LENGTH_SHORT).show();
            }else if (msg.what == 2) {              //首次访问企业
                // Linear search for the default company by exact name; for names ["A", "B", "C"]
                // and default "B", selectCompany becomes 1, "B" is shown and depots load for
                // companyId[1].
                for (int i = 0; i < companyName.length; i++) {
                    if (companyName[i].equals(mDefaultCompany)) {
                        selectCompany = i;
                        break;
                    }
                }
                tv_company.setText(companyName[selectCompany]);
                getDeport(companyId[selectCompany]);
                // Cleared only after the depot load has started, so search keystrokes are ignored
                // until the first company load has finished.
                isGetServe = false;
            }else if (msg.what == 3) {              //设置库点
                // Same default matching for depots; the index is not reset here, so it keeps the 0
                // set when the company dialog opened unless the default name matches.
                for (int i = 0; i < grainDepotName.length; i++) {
                    if (grainDepotName[i].equals(mDefaultKdmc)) {
                        selectGrainDepot = i;
                        break;
                    }
                }
                tv_deport.setText(grainDepotName[selectGrainDepot]);

            }else if (msg.what == 4) {              //获取并设置品种
                // Shows the grain at selectGrain, which is 0 until the user picks one.
                tv_grain.setText(grainName[selectGrain]);
            }else if (msg.what == 5) {              //提交预约失败
                progress.dismiss();
                Toast.makeText(mContext,"预约提交失败,请稍后再试",Toast.LENGTH_SHORT).show();
            }else if (msg.what == 6) {              //提交预约成功
                progress.dismiss();
                Toast.makeText(mContext,"您的预约已提交",Toast.LENGTH_SHORT).show();
            }else if(msg.what == 7){
                Toast.makeText(mContext,"该企业下没有库点，暂不支持提交",Toast.LENGTH_SHORT).show();
            }else if(msg.what == 8){                                //刷新搜索到的企业
                // Refreshes the open search dialog with the latest companyName and clears the busy
                // flag so the next keystroke can search.
                mAdapter.setName(companyName);
                mAdapter.notifyDataSetChanged();
                isGetServe = false;
            }else if(msg.what == 9){
                Toast.makeText(mContext,"无匹配信息，请重新输入!",Toast.LENGTH_SHORT).show();
                // Keeps the busy flag set for 5000 ms after a failed search, so non-empty
                // keystrokes in that window send no request; an empty query still does.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isGetServe = false;
                    }
                },5000);
            }

        }
    };

    /**
     * View点击事件
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each clickable row or button is told apart by its view id.
            switch (v.getId()) {
                case R.id.rel_grain:                    //选择品种
                    SearchViewDialog.Builder builder3 = new SearchViewDialog.Builder(mContext);
                    builder3.setTitle("请选择粮油品种");
                    builder3.setName(grainName);
                    builder3.setSelectedName(selectGrain);
                    // The grain dialog hides the search box, so the two search callbacks are left
                    // empty.
                    builder3.isShowSearch(false);
                    builder3.setOnClickListener(new SearchViewListener() {
                        @Override
                        public void onItemClick(DialogInterface dialog, int which) {
                            selectGrain = which;
                            tv_grain.setText(grainName[selectGrain]);
                            dialog.dismiss();
                        }

                        @Override
                        public void onSearchFor(String query, SearchViewDialogAdapter searchViewDialogAdapter) {

                        }

                        @Override
                        public void onQueryTextChange(String query, SearchViewDialogAdapter searchViewDialogAdapter) {

                        }
                    });
                    builder3.create().show();
                    break;
                case R.id.rel_time:                     //选择时间
                    // The current text of tv_time is split into numbers used, in order, as year,
                    // month, day, hour and minute at indexes 0 to 4.
                    int []time = CalenderUtil.timeToInt(tv_time.getText().toString());
                    DatePickerDialog.Builder builder5 = new DatePickerDialog.Builder(mContext);
                    builder5.setYear(time[0]);
                    builder5.setMonthOfYear(time[1]);
                    builder5.setDayOfMonth(time[2]);
                    builder5.setHourOfDay(time[3]);
                    builder5.setMinute(time[4]);
                    builder5.setOnPositiveClickListener(new DatePickerListener(){
                        @Override
                        public void onPositiveClick(DialogInterface dialog, int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
                            // The confirmed values are formatted into one date-and-time string
                            // that is both shown and kept for the submit check.
                            timestr = CalenderUtil.formatDate(year,monthOfYear,dayOfMonth)+" "+CalenderUtil.formatTime(hour,minute);
                            tv_time.setText(timestr);
                            dialog.dismiss();
                        }
                    });
                    builder5.create().show();
                    break;
                case R.id.rel_company:                  //选择企业
                    // Resetting before the dialog opens means that even a dismissed dialog leaves
                    // the depot index at the first entry.
                    selectGrainDepot = 0;
                    SearchViewDialog.Builder builder = new SearchViewDialog.Builder(mContext);
                    builder.setTitle("请选择企业类型");
                    builder.setName(companyName);
                    builder.setSelectedName(selectCompany);
                    builder.setSearchDefault(mDefaultQuery);
                    builder.setOnClickListener(new SearchViewListener() {
                        @Override
                        public void onItemClick(DialogInterface dialog, int i) {    //选择项
                            // Picking a company shows its name and reloads depots for its id,
                            // which clears isDeportTrue until they arrive.
                            selectCompany = i;
                            tv_company.setText(companyName[selectCompany]);     //选择项的名称设置为右边显示的名称
                            getDeport(companyId[selectCompany]);                //通过企业id获取库点
                            dialog.dismiss();                                   //选择结束之后取消dialog
                        }
                        @Override
                        public void onSearchFor(String s, SearchViewDialogAdapter adapter) {
                            // A submitted search always sends a request, whatever the busy flag
                            // says.
                            mAdapter = adapter;
                            mDefaultQuery = s;
                            getCompany(false,s);
                        }
                        @Override       //提示查找
                        public void onQueryTextChange(String newText, SearchViewDialogAdapter adapter) {
                            // Typing sends a request only when none is in flight, but an empty box
                            // always does so the full list comes back; typing "a" then "ab"
                            // quickly sends only "a".
                            if (!isGetServe) {
                                Log.d(TAG,"搜索:" + newText);
                                mDefaultQuery = newText;
                                mAdapter = adapter;
                                getCompany(false,newText);
                            }else if (newText.equals("")) {
                                Log.d(TAG,"搜索:" + newText);
                                mDefaultQuery = newText;
                                mAdapter = adapter;
                                getCompany(false,newText);
                            }
                        }
                    });
                    builder.create().show();
                    break;
                case R.id.rel_deport:                   //选择库点
                    SearchViewDialog.Builder builder2 = new SearchViewDialog.Builder(mContext);
                    builder2.setTitle("请选择粮库类型");
                    builder2.setName(grainDepotName);
                    builder2.setSelectedName(selectGrainDepot);
                    // The depot dialog has no search box either, so only item clicks matter.
                    builder2.isShowSearch(false);
                    builder2.setOnClickListener(new SearchViewListener() {
                        @Override
                        public void onItemClick(DialogInterface dialog, int which) {
                            selectGrainDepot = which;
                            tv_deport.setText(grainDepotName[selectGrainDepot]);
                            dialog.dismiss();
                        }

                        @Override
                        public void onSearchFor(String query, SearchViewDialogAdapter searchViewDialogAdapter) {

                        }

                        @Override
                        public void onQueryTextChange(String query, SearchViewDialogAdapter searchViewDialogAdapter) {

                        }
                    });
                    builder2.create().show();
                    break;
                case R.id.bt_submit:                    //提交预约
                    // Gate: grain must be loaded, and on the normal entry path depots must be
                    // loaded too; the inner if is the whole body of the else-if.
                    if (!isGrainTrue) {
                        Toast.makeText(mContext,"请等待品种加载完成!",Toast.LENGTH_SHORT).show();
                        break;
                    }else if(!mMap.get("from").equals("1"))
                        if (!isDeportTrue) {
                            Toast.makeText(mContext,"请等待库点加载完成!",Toast.LENGTH_SHORT).show();
                            break;
                        }
                    try {
                        JSONObject jb = new JSONObject();
                        // The appointment type is always sent as "1".
                        jb.put("apptype","1");
                        // On the "1" path the ids come straight from the map; otherwise they come
                        // from the selected array indexes.
                        if(mMap.get("from").equals("1")){                       //如果是由库点列表中的预约进入访问
                            jb.put("companyid",mMap.get("companyid"));
                            jb.put("graindepotid",mMap.get("kdid"));
                        }else{                                                  //普通登录进入的预约
                            jb.put("companyid",companyId[selectCompany]);
                            jb.put("graindepotid",grainDepotId[selectGrainDepot]);
                        }
                        jb.put("grainname",grainName[selectGrain]);
                        jb.put("graincode",grainCode[selectGrain]);

                        currentTime = CalenderUtil.getCurrentTime("yyyy-MM-dd HH:mm");

                        Long last = CalenderUtil.timeStrToSecond(currentTime);
                        Long first = CalenderUtil.timeStrToSecond(timestr);
                        // Long arithmetic truncates toward zero, and the divisor of 1000*60*60
                        // gives hours when both values are in milliseconds; a gap of 5 h 59 min
                        // gives 5 and is rejected, while 6 h gives 6 and 48 h 59 min gives 48,
                        // both accepted.
                        Long hour = (first - last) / (1000 * 60 * 60);
                        if (hour < 6|| hour > 48) {
                            Toast.makeText(mContext,"必须提前不少于6小时且不多于48小时预约",Toast.LENGTH_LONG).show();
                            break;
                        }
                        // The shown text is in "yyyy-MM-dd HH:mm" form, so ":00" adds the seconds
                        // part.
                        jb.put("appselltimestr",tv_time.getText().toString() + ":00");

                        // Each field is checked in order, and the first empty one shows the hint
                        // and stops the submit.
                        if (!DataUtil.messageIsFull(et_quantity.getText().toString(),mContext)) {
                            messageHint();
                            return;
                        }
                        // The weight sent is whatever zoomString returns for the quantity text
                        // with the factor 2.0.
                        jb.put("appweight", DataUtil.zoomString(et_quantity.getText().toString(),2.0));
                        if (!DataUtil.messageIsFull(et_seller.getText().toString(),mContext)) {
                            messageHint();
                            return;
                        }
                        jb.put("username",et_seller.getText().toString());
                        if (!DataUtil.messageIsFull(et_phone.getText().toString(),mContext)) {
                            messageHint();
                            return;
                        }
                        // A phone is accepted when it matches either the mobile pattern or the
                        // landline pattern.
                        if (!RegularUtil.matchMobilePhone(et_phone.getText().toString()) && !RegularUtil.matchTelephone(et_phone.getText().toString())) {
                            Toast.makeText(mContext,"请输入正确的联系电话！",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        jb.put("userphone",et_phone.getText().toString());

                        final List<NameValuePair> params = new ArrayList<NameValuePair>();
                        // The whole appointment object is serialized into the single "str"
                        // parameter.
                        params.add(new BasicNameValuePair("str", jb.toString()));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress dialog is shown through message 0 because this code
                                // runs off the handler's thread.
                                handler.sendEmptyMessage(0);        // 进度框
                                // 取出sessionid
                                SharedPreferences sp = mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
                                String sessionid = sp.getString("sessionid","");
                                GetServeInfo info = new GetServeInfo(mContext);
                                String result = info.getDataFromServer2(sessionid, "/grainplat/appointment_save", params);
                                // A timeout dismisses the progress dialog and shows the timeout
                                // toast through message 1.
                                if (result.equals("timeout")) {
                                    handler.sendEmptyMessage(1);
                                }else {
                                    try {
                                        // The save succeeds only if the response has an "item"
                                        // object; any other reply (a duplicate time too) fails.
                                        JSONObject object = new JSONObject(result).optJSONObject("item");
                                        Log.d(TAG,"卖粮预约成功数据：" + object);
                                        if (object == null) {
                                            handler.sendEmptyMessage(5);    // 提交预约失败
                                        }else {
                                            handler.sendEmptyMessage(6);    // 提交预约成功
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(5);    // 提交预约失败
                                    }
                                }
                            }
                        }).start();
                    } catch (JSONException e) {
                        // A JSONException while building the object is only printed, and no
                        // request is sent.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 设置当前时间
     */
    private void setTime() {
        // Uses the same "yyyy-MM-dd HH:mm" form that the date picker writes, so timeToInt can
        // parse either; the device's default time zone applies.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        tv_time.setText(sdf.format(new Date()));
    }

    /**
     * 用于提示信息填写不完整
     */
    public void messageHint() {
        // Shared by every empty-field check in submit.
        Toast.makeText(mContext,"请将信息补充完整！",Toast.LENGTH_SHORT).show();
    }
}
