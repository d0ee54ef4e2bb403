/*
 * Lists appointment records in a RefreshListView with pull-down refresh and pull-up paging of 10
 * rows. getInfo and cancelOrder run on new threads: they build request parameters, call
 * GetServeInfo.getDataFromServer2 and post numeric codes to a Handler. The Handler then updates
 * the progress dialog, the adapter and the list's header and footer. data and currentPage are
 * shared between those threads and the Handler. A successful cancel makes the Handler clear data
 * and reload it with the "CANCEL" state.
 */
package com.solvino.fragement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.solvino.adapter.QueryAdapter;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.RefreshListView;
import com.solvino.listener.OnRefreshListener;
import com.solvino.util.DataUtil;
import com.solvino.util.GetServeInfo;
import com.solvino.util.UserManagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理预约
 */
public class QueryFragment extends Fragment implements OnRefreshListener {

    private View view;
    private RefreshListView lv;
    private ProgressDialog progress;
    /**
     * Static, so shared across instances; newInstance sets it, onCreateView fills it only when it
     * is null, and onDestroy may clear it.
     */
    private static Context mContext;
    private SharedPreferences sp_user;
    private QueryAdapter adapter;
    private String TAG = "QueryFragment";
    /**
     * Each row is a map with short keys ("one" to "ele", plus "formid"). It is replaced by a new
     * list on pull-down and cancel reloads, and appended to on other loads.
     */
    private List<Map<String, Object>> data;
    private int PAGE_SIZE = 10;
    /**
     * One-based page counter: onLoadingMore raises it before a pull-up, and getInfo lowers it
     * again when that request times out or returns "noMore".
     */
    private int currentPage = 1;

    public static QueryFragment newInstance(Context context) {
        mContext = context;
        return new QueryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContext == null) {
            mContext = getActivity();
        }
        view = inflater.inflate(R.layout.fragment_query, null);
        init();
        // First load: isFirst is true and pullState is empty, so page currentPage with 10 rows is
        // requested and code 0 binds the adapter.
        getInfo(true, "");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mContext == getActivity()) {
            mContext = null;
        }
    }

    private void init() {
        progress = new ProgressDialog.Builder(mContext).create();
        sp_user = mContext.getSharedPreferences("user", mContext.MODE_PRIVATE);
        lv = (RefreshListView) view.findViewById(R.id.lv_options);
        data = new ArrayList<>();
        lv.setOnRefreshListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is shifted down by one before it is used as the adapter
                // index; for example, tapping position 3 toggles the menu of item 2.
                position = position - 1;
                Log.d(TAG, "position:" + position);
                // Tapping the row whose menu is open closes it (-1); tapping any other row moves
                // the menu there.
                if (adapter.getShowItemMenu() == position)
                    adapter.setShowItemMenu(-1);
                else
                    adapter.setShowItemMenu(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取预约信息
     */
    public void getInfo(final boolean isFirst, final String pullState) {
        new Thread(new Runnable() {

            public void run() {
                /**封装请求参数**/
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                // The user-identifying parameters come from UserManagerUtil, ahead of the
                // request-specific ones below.
                UserManagerUtil userManager = new UserManagerUtil(mContext);
                userManager.addParams(params);

                params.add(new BasicNameValuePair("apptype", "1"));
                // Pull-down and the reload after a cancel refetch everything loaded so far in one
                // page. For example, currentPage 3 requests page 1 with 30 rows, replacing data.
                if (pullState.equals("pullDown") || pullState.equals("CANCEL")) {
                    data = new ArrayList<>();
                    params.add(new BasicNameValuePair("page", "1"));
                    params.add(new BasicNameValuePair("Rows", String.valueOf(currentPage * PAGE_SIZE)));
                } else {
                    // Any other state requests only the current page of 10 rows and appends to
                    // data.
                    params.add(new BasicNameValuePair("page", String.valueOf(currentPage)));
                    params.add(new BasicNameValuePair("Rows", String.valueOf(PAGE_SIZE)));
                }
                // Posted before the blocking server call so the progress dialog appears while the
                // thread waits.
                handler.sendEmptyMessage(1);
                String sessionid = mContext.getSharedPreferences("user", mContext.MODE_PRIVATE).getString("sessionid", "");
                String result = new GetServeInfo(mContext).getDataFromServer2(sessionid, "/grainplat/appointment_findAll", params);
                // The server helper reports some outcomes as sentinel strings; only a pull-up
                // rolls back the page that onLoadingMore had already advanced.
                if (result.equals("timeout")) {    //连接超时
                    if (pullState.equals("pullUp"))
                        currentPage = currentPage - 1;
                    handler.sendEmptyMessage(2);
                    return;
                }
                if (result.equals("noMore")) {    //无更多数据
                    if (pullState.equals("pullUp"))
                        currentPage = currentPage - 1;
                    handler.sendEmptyMessage(4);
                    return;
                }
                Map<String, Object> map;

                try {
                    Gson gson = new Gson();
                    JsonBean bean = gson.fromJson(result, JsonBean.class);
                    List<Rows> rows = bean.getRows();
                    // Each row becomes one map; "thr" falls back to the company name when kdmc is
                    // null, and "six" passes appweight through DataUtil.zoomString with 0.5, then
                    // formats it with pattern "0.##".
                    for (Rows row : rows) {

                        map = new HashMap<String, Object>();
                        map.put("one", row.getCompanyname());
                        if(row.getKdmc() != null) {
                            map.put("thr", "目标库点：" + row.getKdmc());
                        }else {
                            map.put("thr", "目标库点：" +row.getCompanyname());
                        }

                        map.put("fou", "粮食品种：" + row.getGrainname());
                        map.put("fiv", "卖  粮  人：" + row.getUsername());
                        map.put("six", "预约数量：" + DataUtil.formatString(DataUtil.zoomString(row.getAppweight(),0.5),"0.##") + "斤");
                        map.put("sev", "预约时间：" + row.getAppselltimestr());
                        map.put("eig", "手机号码：" + row.getUserphone());
                        map.put("nin","退回原因:"+row.getReason());
                        map.put("ten", row.getAppstatus());
                        map.put("ele", row.getAppselltimestr());
                        map.put("formid", row.getAppointmentid());

                        data.add(map);
                    }
                    // isFirst takes priority over pullState; a call with isFirst false and an
                    // unrecognised pullState parses rows but posts nothing.
                    if (isFirst) {
                        handler.sendEmptyMessage(0);
                    }else if(pullState.equals("pullUp")) {
                        handler.sendEmptyMessage(3);
                    }else if(pullState.equals("pullDown")){
                        handler.sendEmptyMessage(5);
                    }else if (pullState.equals("CANCEL")) {
                        handler.sendEmptyMessage(6);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "数据解析异常");
                    Message.obtain(handler, 8, pullState).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Message codes: 0 first load, 1 show progress, 2 timeout, 3 page appended, 4 no more data, 5
     * pull-down done, 6 reload after cancel, 7 cancel succeeded, 8 request failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After onDestroy has cleared mContext, late messages from worker threads are dropped.
            if (mContext == null) {
                return;
            }
            if (msg.what == 0) {    //第一次数据请求
                progress.dismiss();
                // bindAdapter builds a fresh QueryAdapter over the current data list.
                bindAdapter();
            } else if (msg.what == 1) {
                progress.show();
            } else if (msg.what == 2) {
                progress.dismiss();
                Toast.makeText(mContext, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
            }else if(msg.what==3){
                progress.dismiss();
                // Needed because data may be a different list from the one the adapter was built
                // with.
                adapter.setData(data);
                adapter.notifyDataSetChanged();
                lv.hideFooterView();
            }else if (msg.what == 4) {    //加载下一页无更多
                progress.dismiss();
                lv.hideFooterView();
                Toast.makeText(mContext, "暂无更多信息！", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5) {
                progress.dismiss();
                // The adapter can still be null here if the first load never reached code 0, for
                // example after a timeout.
                if(adapter == null) {
                    bindAdapter();
                }else {
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                }
                lv.hideHeaderView();
            }else if(msg.what == 6){
                progress.dismiss();
                bindAdapter();
            } else if (msg.what == 7) {
                progress.dismiss();
                // Cleared here and again inside the CANCEL branch of getInfo, which then refetches
                // every page loaded so far.
                data = new ArrayList<>();
                getInfo(false, "CANCEL");
            } else if (msg.what == 8) {
                progress.dismiss();
                if ("pullDown".equals(msg.obj)) {
                    lv.hideHeaderView();
                } else if ("pullUp".equals(msg.obj)) {
                    lv.hideFooterView();
                }
                Toast.makeText(mContext, "请求失败，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    protected void bindAdapter() {
        // The adapter holds the list reference it is given, so when getInfo replaces data it must
        // be handed the new list through setData or a rebind.
        adapter = new QueryAdapter(data, mContext);
        lv.setAdapter(adapter);
    }

    @Override
    public void onDownPullRefresh() {
        getInfo(false, "pullDown");
    }

    @Override
    public void onLoadingMore() {
        // Fewer than 10 loaded rows means the first page was not full, so the footer is hidden
        // without a request; for example, with 7 rows no page 2 is asked for.
        if (data.size() < PAGE_SIZE) {
            lv.hideFooterView();
        } else {
            currentPage = currentPage + 1;
            getInfo(false, "pullUp");
        }
    }

    /**
     * 取消预约
     */
    public void cancelOrder(final String formId) {
        new Thread(new Runnable() {

            public void run() {
                // Gives this worker thread its own Looper before the network call.
                Looper.prepare();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Unlike getInfo, the user id is read straight from the "user" preferences instead
                // of through UserManagerUtil.
                params.add(new BasicNameValuePair("userid", sp_user.getString("userid", "")));
                params.add(new BasicNameValuePair("apptype", "1"));
                params.add(new BasicNameValuePair("ids", formId));
                handler.sendEmptyMessage(1);
                String sessionid = mContext.getSharedPreferences("user", mContext.MODE_PRIVATE).getString("sessionid", "");
                String result = new GetServeInfo(mContext).getDataFromServer2(sessionid, "/grainplat/appointment_cancel", params);
                if (result.equals("timeout")) {    //连接超时
                    handler.sendEmptyMessage(2);
                    return;
                }
                // A "noMore" reply to a cancel reuses code 4, which hides the footer and shows the
                // no-more-data toast.
                if (result.equals("noMore")) {    //无数据
                    handler.sendEmptyMessage(4);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // "message" must be a string; only "1" counts as cancelled, and any other
                    // value reports a failure.
                    String message = (String) json.get("message");
                    Log.d(TAG, message);
                    // 1取消成功
                    if (message.equals("1")) {
                        handler.sendEmptyMessage(7);
                    } else {
                        handler.sendEmptyMessage(8);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Posted without an obj, so code 8 shows only the failure toast and hides
                    // neither the header nor the footer.
                    handler.sendEmptyMessage(8);
                }
            }
        }).start();
    }
}
