/*
 * Shows a pull-to-refresh, pageable list of daily records for the id kept in the user preferences,
 * and lets the user view, export or edit one record. getInfo runs each request on a new thread,
 * builds paging and optional filter parameters, and turns the server reply into row maps. It never
 * touches views or the data list itself; it posts runnables and numbered messages to the handler,
 * which applies them in queue order. The list's pull-down and load-more callbacks both route
 * through getInfo with the current page and filter flag. Tapping a row opens a detail dialog whose
 * buttons export a spreadsheet or launch the edit screen.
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
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.activity.DailyEditActivity;
import com.solvino.adapter.DailyAdapter;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.DailyDialog;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.RefreshListView;
import com.solvino.custom.TextViewDialog;
import com.solvino.listener.OnRefreshListener;
import com.solvino.util.ExcelUtil;
import com.solvino.util.GetServeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DailyCountyFragment extends Fragment implements OnRefreshListener {

    private Context mContext;

    private String TAG = "DailyCountyFragment";
    private View view;
    // 自定义刷新ListView
    private RefreshListView lv_daily;
    // 加载动画
    private ProgressDialog progress;

    /**
     * Created on the first list refresh; later refreshes hand it the current list instead of
     * rebinding.
     */
    private DailyAdapter adapter;

    //保存第一条数据的日期
    private String time;

    // 数据源
    private List<Map<String, Object>> data;

    // 用于本地存储的字段
    private SharedPreferences sp_user;

    // 是否按条件筛选
    private boolean mIsFiltrate = false;
    // 页码
    private int currentPage = 1;
    // 每页大小
    private int PAGE_SIZE;


    // 查询参数
    private String mState, mStartTime, mEndTime;

    /**
     * Read from the user preferences in init and sent as graindepotids with every request.
     */
    private String graindepotid = "";
    /**
     * Holds the state filter code between requests; it keeps its previous value when mState
     * matches none of the known labels.
     */
    private String spflag = "";


    /**
     * The context stored here is replaced by getActivity() in init once the view is created.
     */
    public static DailyCountyFragment newInstace(Context context) {
        DailyCountyFragment fragment = new DailyCountyFragment();
        fragment.mContext = context;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_daily_county, null);
        // init must run first because the initial request reads the preferences id, context and
        // progress dialog it sets up.
        init();
        initSetting();
        initListener();
        return view;
    }

    private void init() {
        mContext = getActivity();
        sp_user = (mContext).getSharedPreferences("user", mContext.MODE_PRIVATE);
        progress = new ProgressDialog.Builder(mContext).create();
        graindepotid = sp_user.getString("id", "");
        data = new ArrayList<>();
        lv_daily = (RefreshListView) view.findViewById(R.id.lv_daily);
        // Also reset to 12 by setExtrParams and setDataParams; onLoadingMore compares the list
        // length against it.
        PAGE_SIZE = 12;
    }

    private void initSetting() {
        // First load shows the progress dialog and passes an empty state, so the reply is appended
        // with no clearing and no header or footer handling.
        getInfo(true, "", mIsFiltrate);
    }

    private void initListener() {
        lv_daily.setOnRefreshListener(this);
        lv_daily.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Shifts the list position down by one, so list position 1 opens data index 0.
                showDailyDialog(position - 1);
            }
        });
    }

    private void showDailyDialog(final int position) {

        // Copies the row's values as strings for the spreadsheet export; the user name from
        // preferences also feeds the export file name.
        final Map excelMap = new HashMap();
        DailyDialog.Builder builder = new DailyDialog.Builder(mContext,"");
        builder.setTitle(data.get(position).get("date").toString());
        builder.setAllNum(getResources().getString(R.string.total) + data.get(position).get("allnum"));
        builder.setAllJing(getResources().getString(R.string.total_jing) + data.get(position).get("alljing"));
        builder.setAllXian(getResources().getString(R.string.total_xian) + data.get(position).get("allxian"));
        builder.setCountryNum(getResources().getString(R.string.total) + data.get(position).get("countrynum"));
        builder.setCountryJing(getResources().getString(R.string.total_jing) + data.get(position).get("countryjing"));
        builder.setCountryXian(getResources().getString(R.string.total_xian) + data.get(position).get("countryxian"));
        builder.setLocalNum(getResources().getString(R.string.total) + data.get(position).get("localnum"));
        builder.setLocalJing(getResources().getString(R.string.total_jing) + data.get(position).get("localjing"));
        builder.setLocalXian(getResources().getString(R.string.total_xian) + data.get(position).get("localxian"));

        builder.setJingMin(getResources().getString(R.string.jing_min) + data.get(position).get("jingmin"));
        builder.setJingMax(getResources().getString(R.string.jing_max) + data.get(position).get("jingmax"));
        builder.setXianMin(getResources().getString(R.string.xian_min) + data.get(position).get("xianmin"));
        builder.setXianMax(getResources().getString(R.string.xian_max) + data.get(position).get("xianmax"));
        excelMap.put("name", sp_user.getString("username", ""));
        excelMap.put("date", data.get(position).get("date").toString());
        // The count fields are read with toString() directly, so the row must hold them; only the
        // four price fields may be null.
        excelMap.put("allnum", data.get(position).get("allnum").toString());
        excelMap.put("alljing", data.get(position).get("alljing").toString());
        excelMap.put("allxian", data.get(position).get("allxian").toString());
        excelMap.put("countrynum", data.get(position).get("countrynum").toString());
        excelMap.put("countryjing", data.get(position).get("countryjing").toString());
        excelMap.put("countryxian", data.get(position).get("countryxian").toString());
        excelMap.put("localnum", data.get(position).get("localnum").toString());
        excelMap.put("localjing", data.get(position).get("localjing").toString());
        excelMap.put("localxian", data.get(position).get("localxian").toString());
        // A missing price becomes an empty string in the export rather than the text null.
        if (data.get(position).get("jingmin") != null){
            excelMap.put("jingmin", data.get(position).get("jingmin").toString());
        } else {
            excelMap.put("jingmin", "");
        }
        if (data.get(position).get("jingmax") != null) {
            excelMap.put("jingmax", data.get(position).get("jingmax").toString());
        } else {
            excelMap.put("jingmax", "");
        }
        if (data.get(position).get("xianmin") != null) {
            excelMap.put("xianmin", data.get(position).get("xianmin").toString());
        } else {
            excelMap.put("xianmin", "");
        }
        if (data.get(position).get("xianmax") != null) {
            excelMap.put("xianmax", data.get(position).get("xianmax").toString());
        } else {
            excelMap.put("xianmax", "");
        }

        builder.setExportButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean result;
                ExcelUtil excelUtil = new ExcelUtil();
                // exportLow reports success as a boolean; on failure the dialog stays open and
                // nothing else is shown.
                result = excelUtil.exportLow(excelMap, mContext);
                if (result) {
                    dialog.dismiss();
                    // Passes the same name and date the export map was built from, so showExport
                    // can rebuild the file name.
                    showExport(excelMap.get("name").toString(), excelMap.get("date").toString());
                    Toast.makeText(mContext, "导出成功，存于inspection文件夹下！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 审核通过的不能编辑
        if (data.get(position).get("spflagcounty") != null) {
            // A value of 1 gets only a close button; any other non-null value also gets an edit
            // button. When spflagcounty is null, neither button is added.
            if (!data.get(position).get("spflagcounty").equals("1")) {
                builder.setNegativeButton("编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Every field goes across as a string extra, with missing prices sent
                            // as empty strings, as in the export map.
                            Intent intent = new Intent(mContext, DailyEditActivity.class);
                            intent.putExtra("allnum", data.get(position).get("allnum").toString());
                            intent.putExtra("alljing", data.get(position).get("alljing").toString());
                            intent.putExtra("allxian", data.get(position).get("allxian").toString());
                            intent.putExtra("countrynum", data.get(position).get("countrynum").toString());
                            intent.putExtra("countryjing", data.get(position).get("countryjing").toString());
                            intent.putExtra("countryxian", data.get(position).get("countryxian").toString());
                            intent.putExtra("localnum", data.get(position).get("localnum").toString());
                            intent.putExtra("localjing", data.get(position).get("localjing").toString());
                            intent.putExtra("localxian", data.get(position).get("localxian").toString());
                            if (data.get(position).get("jingmin") != null) {
                                intent.putExtra("jingmin", data.get(position).get("jingmin").toString());
                            } else {
                                intent.putExtra("jingmin", "");
                            }
                            if (data.get(position).get("jingmax") != null) {
                                intent.putExtra("jingmax", data.get(position).get("jingmax").toString());
                            } else {
                                intent.putExtra("jingmax", "");
                            }
                            if (data.get(position).get("xianmin") != null) {
                                intent.putExtra("xianmin", data.get(position).get("xianmin").toString());
                            } else {
                                intent.putExtra("xianmin", "");
                            }
                            if (data.get(position).get("xianmax") != null) {
                                intent.putExtra("xianmax", data.get(position).get("xianmax").toString());
                            } else {
                                intent.putExtra("xianmax", "");
                            }
                            intent.putExtra("keyid", data.get(position).get("keyid").toString());
                            intent.putExtra("date", data.get(position).get("date").toString());

                            intent.putExtra("isNew", "0");


                            // Started through the host activity, so the result for request code 2
                            // arrives in the activity's onActivityResult, not this fragment's.
                            getActivity().startActivityForResult(intent, 2);
                            dialog.dismiss();
                        } catch (Exception e) {
                            // Any failure while building the intent, such as a missing count
                            // field, is only logged and the dialog stays open.
                            e.printStackTrace();
                        }

                    }
                });

                builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
        builder.create().show();

    }

    private void bindAdapter() {
        // The adapter receives the current list object; because data is later replaced by new
        // lists, case 2 of the handler passes it again with setData.
        adapter = new DailyAdapter(mContext, data);
        lv_daily.setAdapter(adapter);

    }

    /**
     * Created at field initialisation, so it runs on the looper of the thread that constructs the
     * fragment; every view change and data mutation from the worker thread goes through it. Codes:
     * 0 hides progress, 1 shows progress, 2 refreshes the list, 3 hides the footer, 5 hides the
     * header, 101 timeout, 102 no more data, 103 parse error.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 关闭进度框
                case 0:
                    progress.dismiss();
                    break;
                // 显示进度框
                case 1:
                    progress.show();
                    break;
                // 绑定适配器
                case 2:
                    // Binds on the first refresh; after that the adapter is pointed at whatever
                    // list data currently refers to.
                    if (adapter != null) {
                        adapter.setData(data);
                        adapter.notifyDataSetChanged();
                    } else {
                        bindAdapter();
                    }
                    break;
                // 关闭HeaderView
                case 5:
                    lv_daily.hideHeaderView();
                    break;
                // 关闭FooterView
                case 3:
                    lv_daily.hideFooterView();
                    break;
                // Toast：超时
                case 101:
                    // The timeout case closes the progress dialog itself because the timeout
                    // branch in getInfo sends no separate 0.
                    progress.dismiss();
                    Toast.makeText(mContext, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                // Toast：已经是最后一页
                case 102:
                    Toast.makeText(mContext, "暂无更多信息！", Toast.LENGTH_SHORT).show();
                    break;
                // Toast：数据解析出错
                case 103:
                    Toast.makeText(mContext, "数据解析异常！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Undoes the page increment made in onLoadingMore; posted so the change happens on the
     * handler's thread, in order with the other queued work.
     */
    private void rollBackPage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                currentPage--;
            }
        });
    }

    /**
     * Posted so data changes only on the handler's thread; each caller queues this before message
     * 2, so the adapter refresh sees the new rows. With clear true, a new list replaces the old
     * one.
     */
    private void replaceData(final List<Map<String, Object>> rows, final boolean clear) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (clear) {
                    data = new ArrayList<>();
                }
                data.addAll(rows);
            }
        });
    }

    /**
     * flag shows the progress dialog; state is pullDown, pullUp or anything else for a plain load;
     * isFilter adds the filter parameters.
     */
    public void getInfo(final boolean flag, final String state, final boolean isFilter) {

        new Thread(new Runnable() {

            public void run() {
                if (flag == true) {
                    // 进度提示开始
                    handler.sendEmptyMessage(1);
                }

                List<NameValuePair> params = new ArrayList<>();
                List<Map<String, Object>> rowsData = new ArrayList<>();

                params.add(new BasicNameValuePair("graindepotids", graindepotid));
                // 过滤
                if (isFilter == true) {
                    // Remembered so later refreshes and load-more requests send the filter again;
                    // nothing in this class sets it back to false.
                    mIsFiltrate = true;
                    // mState must be set through setExtrParams before a filtered request, or this
                    // call throws on null. The all-states label sends no spflagcounty; the three
                    // other known labels map to 0, 1 and 2.
                    if (!mState.equals("全部")) {
                        if (mState.equals("未审核")) {
                            spflag = "0";
                        } else if (mState.equals("审核通过")) {
                            spflag = "1";
                        } else if (mState.equals("审核驳回")) {
                            spflag = "2";
                        }
                        params.add(new BasicNameValuePair("spflagcounty", spflag));
                    }
                    params.add(new BasicNameValuePair("begindate", mStartTime));
                    params.add(new BasicNameValuePair("enddate", mEndTime));


                }

                // 如果是下拉刷新
                if (state.equals("pullDown")) {
                    // 重新加载已显示的全部数据，数据源在主线程中清空
                    params.add(new BasicNameValuePair("page", "1"));
                    // Example: after two load-mores currentPage is 3, so this asks for page 1 with
                    // 36 rows and reloads everything shown in one reply.
                    params.add(new BasicNameValuePair("rows", String.valueOf((currentPage) * PAGE_SIZE)));
                } else {
                    // 分页数据=页码+每页大小
                    params.add(new BasicNameValuePair("page", String.valueOf(currentPage)));
                    // Example: onLoadingMore has already raised currentPage to 2, so this asks for
                    // page 2 with 12 rows.
                    params.add(new BasicNameValuePair("rows", String.valueOf(PAGE_SIZE)));
                }
                // 链接服务器
                String result = new GetServeInfo(mContext).getDataFromServer("/grainplat/handleSaving_findGraindepotHandlelist", params);

                Log.d(TAG, "result:" + result);
                // 获取超时
                if (result.equals("timeout")) {
                    // On timeout a load-more page is rolled back and the footer or header hidden;
                    // message 101 then closes progress and shows the toast.
                    if (state.equals("pullUp")) {
                        rollBackPage();
                        handler.sendEmptyMessage(3);
                    } else if (state.equals("pullDown")) {
                        handler.sendEmptyMessage(5);
                    }
                    handler.sendEmptyMessage(101);
                }
                // 没有更多数据
                else if (result.equals("noMore")) {
                    if (state.equals("pullUp")) {
                        // 回退当前页面
                        rollBackPage();
                        // 进度提示结束
                        handler.sendEmptyMessage(0);
                        // header/footer是为了让用户感觉到自己操作的反馈 向上 还是向下
                        handler.sendEmptyMessage(3);
                        // 弹出提示信息
                        handler.sendEmptyMessage(102);
                    } else if (state.equals("pullDown")) {

                        // 状态恢复
                        replaceData(rowsData, true);
                        // With the list just cleared, this refresh empties the display when a
                        // pull-down finds no rows.
                        handler.sendEmptyMessage(2);
                        // 隐藏头部View
                        handler.sendEmptyMessage(5);
                    } else {
                        // A plain load that finds nothing only closes progress and shows the
                        // no-more toast; data keeps whatever it held.
                        handler.sendEmptyMessage(0);
                        handler.sendEmptyMessage(102);
                    }
                }
                // 获取数据
                else {
                    try {
                        Rows row;
                        // 解析JSON数据
                        Gson gson = new Gson();
                        // A parse failure, a null rows list or a creation time shorter than ten
                        // characters all land in the catch block below.
                        JsonBean jsonRoot = gson.fromJson(result, JsonBean.class);
                        List<Rows> rows = jsonRoot.getRows();
                        Iterator<Rows> iterator = rows.iterator();
                        Map<String, Object> map;
                        int i = 0;
                        while (iterator.hasNext()) {
                            row = iterator.next();
                            // 封装数据
                            map = new HashMap<>();
                            // Keeps the first ten characters of the creation time as the displayed
                            // date.
                            String date = row.getCreatetimestr().substring(0, 10);
                            map.put("date", date);
                            // time takes the date of the first row of each parsed reply, so after
                            // a load-more it holds that page's first date.
                            if (i == 0) {
                                time = date;
                            }
                            i++;
                            map.put("allnum", row.getSocialtotal());
                            map.put("alljing", row.getSocialgengdao());
                            map.put("allxian", row.getSocialshandao());
                            map.put("countrynum", row.getNationaltotal());
                            map.put("countryjing", row.getNationalgengdao());
                            map.put("countryxian", row.getNationalshandao());
                            map.put("localnum", row.getDfgyqyshangpin());
                            map.put("localjing", row.getDfgyqygengdao());
                            map.put("localxian", row.getDfgyqyshandao());
                            map.put("jingmin", row.getGengdaominprice());
                            map.put("jingmax", row.getGengdaomaxprice());
                            map.put("xianmin", row.getShandaominprice());
                            map.put("xianmax", row.getShandaomaxprice());
                            map.put("keyid", row.getKeyid());
                            map.put("spflagcounty", row.getSpflagcounty());

                            // 存入数据源
                            rowsData.add(map);
                        }
                        // Only a pull-down clears the list, because its reply already carries
                        // every displayed row; a plain load or load-more appends.
                        replaceData(rowsData, state.equals("pullDown"));
                        // 进度提示结束
                        handler.sendEmptyMessage(0);
                        // 更新数据
                        handler.sendEmptyMessage(2);

                        // 状态恢复
                        if (state.equals("pullUp")) {
                            handler.sendEmptyMessage(3);
                        } else if (state.equals("pullDown")) {
                            handler.sendEmptyMessage(5);
                        }
                    } catch (Exception e) {
                        // Handled like a timeout: a load-more is rolled back, the header or footer
                        // is hidden, progress closes and the parse-error toast shows.
                        e.printStackTrace();
                        if (state.equals("pullUp")) {
                            rollBackPage();
                            handler.sendEmptyMessage(3);
                        } else if (state.equals("pullDown")) {
                            handler.sendEmptyMessage(5);
                        }
                        handler.sendEmptyMessage(0);
                        handler.sendEmptyMessage(103);
                    }
                }
            }
        }).start();
    }

    // 下拉刷新
    @Override
    public void onDownPullRefresh() {
        // Reuses the current filter flag so a refresh keeps any active filter; no progress dialog
        // is shown.
        getInfo(false, "pullDown", mIsFiltrate);
    }

    // 加载更多
    @Override
    public void onLoadingMore() {

        // Fewer rows than one page means there is nothing further to fetch, so no request is made.
        // Example: 7 rows with a page size of 12 only hide the footer.
        if (data.size() < PAGE_SIZE) {
            lv_daily.hideFooterView();
        } else {
            // Raised before the request; getInfo rolls it back if the page times out, is empty or
            // fails to parse.
            currentPage++;
            getInfo(false, "pullUp", mIsFiltrate);
        }
    }

    // 用于查询时向Fragment传值
    public void setExtrParams(String state,String startTime,String endTime){
        // Only stores the filter and resets paging; it does not fetch, so getInfo with isFilter
        // true must follow. The new empty list reaches the adapter on the next message 2.
        this.mState = state;
        mStartTime = startTime;
        mEndTime = endTime;
        data = new ArrayList<>();
        currentPage = 1;
        PAGE_SIZE = 12;

    }
    /**
     * Resets paging and the list like setExtrParams but leaves the filter fields and mIsFiltrate
     * unchanged.
     */
    public void setDataParams(){
        data = new ArrayList<>();
        currentPage = 1;
        PAGE_SIZE = 12;
    }
    /**
     * Returns the first row map, or null when nothing is loaded.
     */
    public Map<String,Object> getNewData(){
        if (data == null || data.size() == 0) {
            return null;
        } else {
            return data.get(0);
        }
    }
    /**
     * Null until a reply has been parsed.
     */
    public String getFirstDate(){
        return time;
    }

    private void showExport(final String name, final String date) {
        // Joins the user name and the row date with an underscore.
        final String fileName = name + "_" + date;
        TextViewDialog.Builder builder = new TextViewDialog.Builder(mContext);
        builder.setTitle("友情提示");
        builder.setMessage("导出成功，存于系统目录inspection文件夹下！");
        builder.setNegativiButton("打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Looks for the file in the inspection folder under the external storage root,
                // with an .xls extension.
                File file = new File(Environment.getExternalStorageDirectory() + "/inspection/" + fileName + ".xls");
                File fileParent = new File(file.getParent());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
                intent.addCategory(intent.CATEGORY_DEFAULT);

                try {
                    // If no app handles the spreadsheet type, startActivity throws
                    // ActivityNotFoundException, which is caught below to show a toast.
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
}
