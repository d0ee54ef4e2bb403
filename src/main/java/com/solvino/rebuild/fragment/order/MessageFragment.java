/*
 * Two-tab message screen. One tab lists the user's message-board entries in mList through
 * MessageAdapter, and the other lists system notices in mList2 through SystemMessageAdapter; both
 * share the single RecyclerView rvInfo. Switching tabs goes from selected to setRecyclerView to
 * getDataFromServer, which restyles the tab headers, installs a fresh adapter for that tab and
 * requests its rows. Each Retrofit callback refills the matching list in place and notifies its
 * adapter. Search results are also written into mList, and an EventBus subscription held between
 * initView and onDestroy reloads the message-board tab.
 */
package com.solvino.rebuild.fragment.order;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.custom.WebviewDialog;
import com.solvino.rebuild.adapter.MessageAdapter;
import com.solvino.rebuild.adapter.SystemMessageAdapter;
import com.solvino.rebuild.base.BaseFragment;
import com.solvino.rebuild.bean.ret.MessageBoardRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageFragment extends BaseFragment implements View.OnClickListener {
    private SmartRefreshLayout smartRefresh;
    private RecyclerView rvInfo;
    private TextView tvLeaveMessage, tvSystemMessage, tvRule;
    private LinearLayout llSearch;
    private MessageAdapter mAdapter;
    private SystemMessageAdapter mSystemMessageAdapter;
    /**
     * mList feeds the message-board adapter and also receives search results, while mList2 feeds
     * the system-notice adapter. The adapters hold these exact list objects, so the lists are
     * cleared and refilled rather than reassigned.
     */
    private List<MessageBoardRet.MessageBoard> mList = new ArrayList<>();
    private List<MessageBoardRet.MessageBoard> mList2 = new ArrayList<>();
    /**
     * Counter bumped on each search submission. A search response is applied only if the number it
     * captured still equals this value, so only the latest search fills the list.
     */
    private int mSearchSeq;

    @Override
    protected void initView() {
        // Registering here pairs with the unregister in onDestroy; until then this fragment
        // receives MessageEvent posts on the main thread.
        EventBus.getDefault().register(this);
        findViews();
        setRecyclerView(1);
        setEvent();
    }

    private void setEvent() {
        tvLeaveMessage.setOnClickListener(this);
        tvSystemMessage.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        tvRule.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        // Only events with code 7 act here. They reload mList and notify mAdapter even when the
        // system-notice tab is the one on screen.
        if (event.getCode() == 7) {
            getDataFromServer(1);
        }
    }

    /**
     * A type of 1 requests the user's message-board rows, and any other value requests system
     * notices. The two branches write to separate lists and notify separate adapters, so one tab's
     * callback never touches the other tab's data.
     */
    private void getDataFromServer(int type) {
        if (type == 1) {
            //留言板
            try {
                //我的消息
                mList.clear();
                DBManager.getMessageList(sessionid, new Callback<MessageBoardRet>() {
                    @Override
                    public void onResponse(Call<MessageBoardRet> call, Response<MessageBoardRet> response) {
                        // With no body the method returns before notifying, so the list stays
                        // empty from the clear made before the request.
                        if (response.body() == null) {
                            return;
                        }
                        List<MessageBoardRet.MessageBoard> list = response.body().getRows();
                        // A null rows list leaves mList as it was (already cleared) and skips the
                        // notify. An empty list still clears and notifies, so the view updates to
                        // show no rows.
                        if (list != null) {
                            mList.clear();
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    mList.add(list.get(i));
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<MessageBoardRet> call, Throwable t) {

                    }
                });
            } catch (Exception e) {
                Log.e("---->>", "getDataFromServer: " + e.toString());
                e.printStackTrace();
            }
        } else {
            //系统公告
            try {
                mList2.clear();
                Log.e("--->>>", "getDataFromServer");
                DBManager.getSysMsg(sessionid, "1", "-1", new Callback<MessageBoardRet>() {
                    @Override
                    public void onResponse(Call<MessageBoardRet> call, Response<MessageBoardRet> response) {
                        if (response.body() == null) {
                            return;
                        }
                        Log.e("------------->>>", "onResponse: " + response.body().toString());
                        List<MessageBoardRet.MessageBoard> list = response.body().getRows();
                        if (list != null) {
                            mList2.clear();
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    mList2.add(list.get(i));
                                }
                            }
                            mSystemMessageAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<MessageBoardRet> call, Throwable t) {

                    }
                });
            } catch (Exception e) {
                Log.e("---->>", "getDataFromServer: " + e.toString());
                e.printStackTrace();
            }

        }
    }

    /**
     * Each call builds a new layout manager and a new adapter over the same list, replaces
     * whatever adapter rvInfo held, and then loads that tab's data. The adapter has to be set
     * before the request because the callback notifies it.
     */
    private void setRecyclerView(int type) {
        if (type == 1) {
            rvInfo.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new MessageAdapter(context, mList);
            rvInfo.setAdapter(mAdapter);
            getDataFromServer(1);
        } else {
            rvInfo.setLayoutManager(new LinearLayoutManager(context));
            mSystemMessageAdapter = new SystemMessageAdapter(context, mList2);
            rvInfo.setAdapter(mSystemMessageAdapter);
            getDataFromServer(2);
        }

    }

    private void findViews() {
        smartRefresh = (SmartRefreshLayout) getView().findViewById(R.id.smart_refresh);
        rvInfo = (RecyclerView) getView().findViewById(R.id.rv_info);
        tvLeaveMessage = (TextView) getView().findViewById(R.id.tv_leave_message);
        tvSystemMessage = (TextView) getView().findViewById(R.id.tv_system_message);
        llSearch = (LinearLayout) getView().findViewById(R.id.ll_search);
        tvRule = (TextView) getView().findViewById(R.id.tvRule);
    }

    /**
     * Highlights the chosen tab header, dims the other and shows the search bar only on the
     * message-board tab, so the search entry is reachable only from the tab whose adapter the
     * search notifies. Values other than 1 and 2 do nothing.
     */
    private void selected(int type) {
        switch (type) {
            case 1:
                //留言板
                tvLeaveMessage.setTextColor(getResources().getColor(R.color.title_bg));
                tvLeaveMessage.setBackgroundResource(R.drawable.bg_supply_1);
                tvSystemMessage.setTextColor(getResources().getColor(R.color.color_white));
                tvSystemMessage.setBackgroundResource(R.drawable.bg_supply_2);
                llSearch.setVisibility(View.VISIBLE);
                setRecyclerView(1);
                break;
            case 2:
                //系统公告
                tvSystemMessage.setTextColor(getResources().getColor(R.color.title_bg));
                tvSystemMessage.setBackgroundResource(R.drawable.bg_supply_1);
                tvLeaveMessage.setTextColor(getResources().getColor(R.color.color_white));
                tvLeaveMessage.setBackgroundResource(R.drawable.bg_supply_2);
                llSearch.setVisibility(View.GONE);
                setRecyclerView(2);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_leave_message:
                //留言板
                selected(1);
                break;
            case R.id.tv_system_message:
                //系统公告
                selected(2);
                break;
            case R.id.ll_search:
                //搜索
                showSearchDialog();
                break;
            case R.id.tvRule:
                //规则说明
                new WebviewDialog.Builder(getContext()).create().show();
                break;
        }
    }

    /**
     * Opens a dialog with a name field. An empty name only shows a toast and keeps the dialog
     * open. A non-empty name clears mList and sends a search whose rows are appended to mList and
     * shown through mAdapter.
     */
    private void showSearchDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_search, null);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).show();
        EditText etName = (EditText) dialogView.findViewById(R.id.et_name);
        Button btnSearch = (Button) dialogView.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString();
                if ("".equals(name)) {
                    ToastUtil.toast(context, "请输入查询名称！");
                } else {
                    // Example: submitting twice gives seq 1 and then seq 2. If the first response
                    // arrives after the second submission, 1 != 2, so it is dropped without
                    // touching mList or closing the dialog.
                    final int seq = ++mSearchSeq;
                    // Cleared before the request because the response handler only appends rows.
                    mList.clear();
                    DBManager.searchMessage(sessionid, name, new Callback<MessageBoardRet>() {
                        @Override
                        public void onResponse(Call<MessageBoardRet> call, Response<MessageBoardRet> response) {
                            if (seq != mSearchSeq) {
                                return;
                            }
                            try {
                                if (response.body() != null) {
                                    List<MessageBoardRet.MessageBoard> list = response.body().getRows();
                                    if (list != null) {
                                        if (list.size() > 0) {
                                            for (int i = 0; i < list.size(); i++) {
                                                mList.add(list.get(i));
                                            }
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A current response dismisses the dialog whatever its body held, and
                            // so does a failure below, so a failed search leaves mList empty.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Call<MessageBoardRet> call, Throwable t) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_message;
    }
}
