/*
 * Shows server records grouped by date in an ExpandableListView and lets the user export one
 * record to a spreadsheet. getInfo runs the request on a worker thread. It builds the parameters
 * from the level, the stored ids and name, and the filter set by setExtrParams. It parses the JSON
 * into group maps appended to data, then posts message codes that handler acts on by showing or
 * hiding the progress dialog, rebinding the adapter or showing a toast. Tapping a child opens a
 * DailyDialog with that record's figures, whose export writes them through ExcelUtil and then
 * offers to open the file. mContext and mUserlevel are static and shared by all instances, and
 * handler does nothing once mContext is null.
 */
package com.solvino.fragement;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.FatherAdapter;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.DailyDialog;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.TextViewDialog;
import com.solvino.util.ExcelUtil;
import com.solvino.util.GetServeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReallyOtherListFragment extends Fragment {
    /**
     * Shared by all instances; set by newInstace or onCreateView and cleared in onDestroy.
     */
    private static Context mContext;
    private static String mUserlevel;
    private String TAG = "DailyHighFragment";
    /**
     * Becomes true after the first filtered query, and handler case 3 passes it back to getInfo,
     * so later reloads keep sending the filter.
     */
    private boolean mIsFiltrate = false;
    private ExpandableListView lv_daily;
    private View view;
    private SharedPreferences sp_user;
    private FatherAdapter adapter;
    private List<Map<String, Object>> data, childData;
    private ProgressDialog progress;
    /**
     * unitflag is recomputed on each getInfo call. mState, mStartTime and mEndTime are only set by
     * setExtrParams, and a query with isQuery true dereferences mState, so setExtrParams must run
     * first.
     */
    private String countyid, cityid, unitflag = "0", mState, mStartTime, mEndTime;
    private String style = "4";
    private int childIndex;

    /**
     * Context and level are static, so each call overwrites them for every instance. The level is
     * also kept in the arguments, so onCreateView can restore both when the system recreates the
     * fragment without this call.
     */
    public static ReallyOtherListFragment newInstace(Context context, String level) {
        mContext = context;
        mUserlevel = level;
        ReallyOtherListFragment fragment = new ReallyOtherListFragment();
        Bundle args = new Bundle();
        args.putString("level", level);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context passed to newInstace is kept when present; after recreation without
        // newInstace, the host activity is used instead.
        if (mContext == null) {
            mContext = getActivity();
        }
        if (mUserlevel == null) {
            mUserlevel = getArguments().getString("level");
        }
        view = inflater.inflate(R.layout.fragment_daily_high, null);
        init();
        initSetting();
        initListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared context is cleared only if it belongs to this fragment's activity, so an
        // instance in another live activity keeps its context.
        if (mContext == getActivity()) {
            mContext = null;
        }
    }

    //初始化widget
    private void init() {
        sp_user = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        progress = new ProgressDialog.Builder(mContext).create();

        data = new ArrayList<Map<String, Object>>();

        lv_daily = (ExpandableListView) view.findViewById(R.id.lv_daily);

        // Only one id is loaded: cityid for level "3", countyid for every other level; getInfo
        // sends the matching one.
        if (mUserlevel.equals("3")) {
            cityid = sp_user.getString("cityid", "");
        } else {
            countyid = sp_user.getString("countyid", "");
        }
    }

    //初始化数据
    private void initSetting() {
        // The first load runs unfiltered because mIsFiltrate is still false when the view is
        // created.
        getInfo(true, "", mIsFiltrate);
    }

    //初始化listView 监听事件
    private void initListener() {
        lv_daily.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Each group's "list" entry is the row's list of child maps, taken straight from
                // the parsed server rows.
                childData = (List<Map<String, Object>>) data.get(groupPosition).get("list");
                childIndex = childPosition;
                showDailyDialog(childData, childIndex);
                return false;
            }
        });
    }

    //绑定适配器
    private void bindAdapter() {
        // A new adapter is built over the current data list each time, so rebinding shows whatever
        // data holds at that moment.
        adapter = new FatherAdapter(data, mContext, style, false);
        lv_daily.setAdapter(adapter);
    }

    //从服务器获取数据
    public void getInfo(final boolean isDialog, final String version, final boolean isQuery) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isDialog) {
                    // UI work goes through handler because this code runs on the worker thread.
                    handler.sendEmptyMessage(1);//显示dialog
                }

                List<NameValuePair> params = new ArrayList<>();
                // Level "3" always starts with unitflag "3"; level "4" starts with "3" for the
                // name "市直属" and "0" otherwise; other levels keep the previous value.
                if (mUserlevel.equals("3")) {
                    params.add(new BasicNameValuePair("cityids", cityid));
                    unitflag = "3";
                } else if (mUserlevel.equals("4")) {
                    params.add(new BasicNameValuePair("countyids", countyid));
                    String name = sp_user.getString("name", "");
                    if (name.equals("市直属")) {
                        unitflag = "3";
                    } else {
                        unitflag = "0";
                    }
                }

                //查询 isQuery是true 更多 是false
                if (isQuery) {
                    mIsFiltrate = true;
                    // A filter overrides the starting flag. For example, level "4" with an
                    // ordinary name starts at "0", and a base of "本区市粮食局库点" turns it into "4",
                    // "本区省粮食集团库点" into "3", while "全部" leaves it at "0".
                    if (!mState.equals("全部")) {
                        if (mState.equals("本区市粮食局库点")) {
                            unitflag = "4";
                        } else if (mState.equals("本区省粮食集团库点")) {
                            unitflag = "3";
                        }
                    }

                    params.add(new BasicNameValuePair("begindate", mStartTime));
                    params.add(new BasicNameValuePair("enddate", mEndTime));
                }
                params.add(new BasicNameValuePair("unitflag", unitflag));

                GetServeInfo getServerInfo = new GetServeInfo(mContext);
                String result = getServerInfo.getDataFromServer("/grainplat/handleSaving_findGraindepotHandlelistforApp", params);//调用网络接口

                Log.d(TAG, "result:" + result);

                // GetServeInfo signals a timeout with the string "timeout"; code 101 hides the
                // dialog and shows the timeout toast.
                if (result.equals("timeout")) {
                    handler.sendEmptyMessage(101);//说明连接超时
                    return;
                }

                // The list is rebound so it shows the current, possibly empty, data.
                if (result.equals("noMore")) {
                    handler.sendEmptyMessage(0);//隐藏dialog
                    handler.sendEmptyMessage(2);//绑定适配器
                    handler.sendEmptyMessage(102);
                    return;
                }

                try {
                    JsonBean jb = new Gson().fromJson(result, JsonBean.class);
                    // Each row becomes one group map with date, list and spflag. Rows are
                    // appended, so data keeps growing across calls until setExtrParams or handler
                    // case 3 replaces the list.
                    for (Rows row : jb.getRows()) {
                        Map<String, Object> map = new HashMap();
                        map.put("date", row.getCreatetimestr());
                        map.put("list", row.getList());
                        map.put("spflag", row.getSpflag());
                        data.add(map);
                    }

                    Log.d(TAG, "ss" + data);

                    handler.sendEmptyMessage(0);//隐藏dialog
                    handler.sendEmptyMessage(2);//绑定适配器
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);//隐藏dialog
                    handler.sendEmptyMessage(103);
                }
            }
        }).start();

    }

    //显示每日详细信息dialog
    private void showDailyDialog(final List<Map<String, Object>> mList, int position) {
        // Holds the record's values as strings for export, separate from the map the dialog text
        // is built from.
        final Map<String, Object> saveMap = new HashMap<>();

        DailyDialog.Builder builder = new DailyDialog.Builder(mContext, "");
        // The title joins the kdmc and createtimedaystr values. Of the record's keys, only the
        // four price fields are null-checked below; the others are converted with toString
        // directly.
        builder.setTitle(mList.get(position).get("kdmc").toString() + mList.get(position).get("createtimedaystr").toString());

        // Each line is a string resource label followed by the raw value, e.g. the total label
        // plus the socialtotal value.
        builder.setAllNum(getResources().getString(R.string.total) + mList.get(position).get("socialtotal"));
        builder.setAllAn(getResources().getString(R.string.basis));
        builder.setAllJing(getResources().getString(R.string.total_jing) + mList.get(position).get("socialgengdao"));
        builder.setAllXian(getResources().getString(R.string.total_xian) + mList.get(position).get("socialshandao"));

        builder.setCountryNum(getResources().getString(R.string.total) + mList.get(position).get("nationaltotal"));
        builder.setCountryAn(getResources().getString(R.string.basis));
        builder.setCountryJing(getResources().getString(R.string.total_jing) + mList.get(position).get("nationalgengdao"));
        builder.setCountryXian(getResources().getString(R.string.total_xian) + mList.get(position).get("nationalshandao"));

        builder.setLocalNum(getResources().getString(R.string.total) + mList.get(position).get("dfgyqyshangpin"));
        builder.setLocalAn(getResources().getString(R.string.basis));
        builder.setLocalJing(getResources().getString(R.string.total_jing) + mList.get(position).get("dfgyqygengdao"));
        builder.setLocalXian(getResources().getString(R.string.total_xian) + mList.get(position).get("dfgyqyshandao"));

        builder.setJingMin(getResources().getString(R.string.jing_min) + mList.get(position).get("gengdaominprice"));
        builder.setJingMax(getResources().getString(R.string.jing_max) + mList.get(position).get("gengdaomaxprice"));
        builder.setXianMin(getResources().getString(R.string.xian_min) + mList.get(position).get("shandaominprice"));
        builder.setXianMax(getResources().getString(R.string.xian_max) + mList.get(position).get("shandaomaxprice"));

        saveMap.put("name", mList.get(position).get("kdmc").toString());
        saveMap.put("date", mList.get(position).get("createtimedaystr").toString());

        saveMap.put("allnum", mList.get(position).get("socialtotal").toString());
        saveMap.put("alljing", mList.get(position).get("socialgengdao").toString());
        saveMap.put("allxian", mList.get(position).get("socialshandao").toString());

        saveMap.put("countrynum", mList.get(position).get("nationaltotal").toString());
        saveMap.put("countryjing", mList.get(position).get("nationalgengdao").toString());
        saveMap.put("countryxian", mList.get(position).get("nationalshandao").toString());

        saveMap.put("localnum", mList.get(position).get("dfgyqyshangpin").toString());
        saveMap.put("localjing", mList.get(position).get("dfgyqygengdao").toString());
        saveMap.put("localxian", mList.get(position).get("dfgyqyshandao").toString());

        saveMap.put("jingmin", mList.get(position).get("gengdaominprice") != null ? mList.get(position).get("gengdaominprice").toString() : "");
        saveMap.put("jingmax", mList.get(position).get("gengdaomaxprice") != null ? mList.get(position).get("gengdaomaxprice") : "");
        saveMap.put("xianmin", mList.get(position).get("shandaominprice") != null ? mList.get(position).get("shandaominprice").toString() : "");
        saveMap.put("xianmax", mList.get(position).get("shandaomaxprice") != null ? mList.get(position).get("shandaomaxprice").toString() : "");

        builder.setExportButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExcelUtil excelUtil = new ExcelUtil();
                // When exportLow returns false, the dialog stays open and nothing is shown.
                boolean success = excelUtil.exportLow(saveMap, mContext);
                if (success) {
                    dialog.dismiss();
                    // The same name and date are passed on so showExport can find the file, e.g.
                    // name "K1" and date "D" lead to inspection/K1_D.xls.
                    showExport(saveMap.get("name").toString(), saveMap.get("date").toString());
                    Toast.makeText(mContext, "导出成功，存于inspection文件夹下！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Stores the filter and swaps in an empty data list, so the next getInfo starts from nothing
     * rather than appending to the old results.
     */
    public void setExtrParams(String base, String start, String end) {
        mState = base;
        mStartTime = start;
        mEndTime = end;
        data = new ArrayList<Map<String, Object>>();
    }

    //显示导出框
    private void showExport(final String name, final String date) {
        final String fileName = name + "_" + date;

        TextViewDialog.Builder builder = new TextViewDialog.Builder(mContext);
        builder.setTitle("友情提示");
        builder.setMessage("导出成功，存于系统目录inspection文件夹下！");

        builder.setNegativiButton("打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The path is built under the external storage root in the inspection folder,
                // named name_date.xls.
                File mFile = new File(Environment.getExternalStorageDirectory() + "/inspection/" + fileName + ".xls");
                File file = new File(mFile.getParent());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A file Uri with the Excel MIME type lets the system pick a viewer; when none is
                // installed, the catch below shows a toast instead.
                intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.ms-excel");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "未找到可打开该文件的应用！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Created with no looper argument, so it uses the looper of the thread that constructs the
     * fragment. Codes 0 and 1 hide and show the progress dialog, 2 rebinds, 3 reloads, and the
     * codes from 101 up show toasts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after onDestroy cleared the shared context are dropped, so no
            // dialog or toast uses a dead context.
            if (mContext == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    progress.dismiss();
                    break;
                case 1:
                    progress.show();
                    break;
                case 2:
                    bindAdapter();
                    break;
                case 3:
                    // Reloads from an empty list with the progress dialog shown, keeping whatever
                    // filter state mIsFiltrate holds.
                    data = new ArrayList<Map<String, Object>>();
                    getInfo(true, "", mIsFiltrate);
                    break;
                case 101:
                    progress.dismiss();
                    Toast.makeText(mContext, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    Toast.makeText(mContext, "暂无更多信息！", Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    Toast.makeText(mContext, "数据解析异常！", Toast.LENGTH_SHORT).show();
                    break;
                case 104:
                    Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
