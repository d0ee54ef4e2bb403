/*
 * Fetches enterprise-type counts and capacity figures from the server and shows them in a list.
 * onCreateView inflates the layout, builds the dialog and list references, then starts getText,
 * whose worker thread posts status codes to handler: 3 shows the progress dialog, 2 attaches an
 * ElecAdapter over the built rows, and 1 dismisses it with a timeout toast. Tapping a row toggles
 * the adapter's show-item-menu position.
 */
package com.solvino.fragement;

import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.ElecAdapter;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.ProgressDialog;
import com.solvino.util.GetServeInfo;
import com.solvino.util.UserManagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EnterpriseFragment extends Fragment {

    private String TAG = "EnterpriseFragment";
    private Context mContext;
    private View view;
    private ProgressDialog progress;
    private ListView lv_elec;
    /**
     * One map per server row, keyed "one" through "sev" plus "comptypeid"; it is filled on the
     * worker thread and only handed to the adapter after message 2. It is appended to and never
     * cleared, so a second fetch would add the rows again.
     */
    private List<Map<String,Object>> data;
    private ElecAdapter adapter;
    /**
     * Holds the row list from the last parsed reply.
     */
    private ArrayList<Rows> infos;
    private SharedPreferences sp_user;

    public EnterpriseFragment() {
    }

    /**
     * Stores the context in the new instance; onCreateView() replaces it with the fragment's host,
     * which init() and the worker thread then read.
     */
    public static EnterpriseFragment newInstace(Context mContext) {
        EnterpriseFragment fragment = new EnterpriseFragment();
        fragment.mContext = mContext;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_enterprise, null);
        // The host activity replaces any context passed to newInstace, and init needs it for the
        // dialog and preferences.
        mContext = getActivity();
        // Order matters: init creates progress and lv_elec, getText posts message 3, which shows
        // progress, and initListener registers on lv_elec.
        init();
        initSetting();
        initListener();
        return view;
    }

    private void init() {
        progress = new ProgressDialog.Builder(mContext).create();
        sp_user = mContext.getSharedPreferences("user", Context.MODE_APPEND);
        data = new ArrayList<Map<String, Object>>();
        lv_elec = (ListView) view.findViewById(R.id.lv_elec);
    }

    private void initSetting() {
        getText();
    }

    private void initListener() {
        lv_elec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG,"position:"+position);
                // Tapping the open row again closes it. For example, tapping row 2 sets 2, tapping
                // 2 again sets -1, and tapping 5 then moves it to 5.
                if(adapter.getShowItemMenu()==position){
                    adapter.setShowItemMenu(-1);
                }else{
                    adapter.setShowItemMenu(position);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void getText() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posted first, so the dialog is shown on the main thread before the blocking
                // server call.
                handler.sendEmptyMessage(3);
                List<NameValuePair> params = new ArrayList<>();
                UserManagerUtil userManagerUtil = new UserManagerUtil(mContext);
                // The user's city ids are added first, then the two fixed filters isccpc=1 and
                // comptypeids=1.
                userManagerUtil.addCityids(params);

                params.add(new BasicNameValuePair("isccpc","1"));
                params.add(new BasicNameValuePair("comptypeids","1"));
                GetServeInfo getServeInfo = new GetServeInfo(mContext);
                String info = getServeInfo.getDataFromServer("/grainplat/company_findCompTypeCount", params);
                // The exact reply "timeout" skips parsing. Any other reply goes to
                // Gson.
                if(info.equals("timeout")){
                    handler.sendEmptyMessage(1);
                }else{
                    try {
                    Gson gson = new Gson();
                    JsonBean bean = gson.fromJson(info, JsonBean.class);
                    infos = bean.getRows();
                    // Each row becomes one map. A null or empty field keeps only its label, so
                    // zdmj "1200" gives "占地面积：1200㎡", while null gives "占地面积：".
                    for(Rows row:infos){
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("one", row.getComptypename());
                            map.put("two", row.getCount());
                            if(row.getZdmj()!=null&&!row.getZdmj().equals("")){
                                map.put("thr", "占地面积：" + row.getZdmj() + "㎡");
                            }else{
                                map.put("thr", "占地面积：" );
                            }
                            if(row.getSjcr()!=null&&!row.getSjcr().equals("")){
                                map.put("fou", "规划仓容：" + row.getSjcr()+"吨");
                            }else{
                                map.put("fou", "规划仓容：" );
                            }
                            if(row.getShjcr()!=null&&!row.getShjcr().equals("")){
                                map.put("fiv", "实际容量：" + row.getShjcr()+"吨");
                            }else{
                                map.put("fiv", "实际容量：");
                            }
                            if(row.getYxcr()!=null&&!row.getYxcr().equals("")){
                                map.put("six", "有效容量：" + row.getYxcr()+"吨");
                            }else{
                                map.put("six", "有效容量：");
                            }
                            if(row.getQuantity()!=null&&!row.getQuantity().equals("")){
                                map.put("sev", "粮食库存：" + row.getQuantity()+"吨");
                            }else{
                                map.put("sev", "粮食库存：" );
                            }

                            // The raw type id is stored alongside the display strings for the
                            // adapter's use.
                            map.put("comptypeid", row.getComptypeid());
                            data.add(map);
                    }
                        handler.sendEmptyMessage(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG,"解析异常");
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }).start();
    }
    /**
     * A Handler made with no arguments binds to the Looper of the thread that constructs the
     * fragment, here the main thread. This lets the worker thread change views only through these
     * messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                //连接错误
                progress.dismiss();
                Toast.makeText(mContext, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                //正确
                progress.dismiss();
                // The adapter exists only from this point, once data is complete.
                adapter = new ElecAdapter(data,mContext);
                lv_elec.setAdapter(adapter);
            } else if (msg.what == 3) {
                progress.show();
            }
        }
    };
}
