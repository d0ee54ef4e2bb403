/*
 * Shows the message thread for one order. It reads the message id and order id from the launching
 * intent and requests the thread through DBManager.getMessageDetails. Each returned row becomes a
 * MessageInfoBean in mList, which TrackItemAdapter renders. The adapter is built over the same
 * mList object, so the response callback fills that list and then calls notifyDataSetChanged.
 * initView fixes the order of steps: views first, then intent data, then the adapter, then the
 * request, then click listeners.
 */
package com.solvino.rebuild.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.adapter.TrackItemAdapter;
import com.solvino.rebuild.base.BaseActivity;
import com.solvino.rebuild.bean.MessageInfoBean;
import com.solvino.rebuild.bean.ret.MessageInfoRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 订单详细交流页
 */

public class TrackActivity extends BaseActivity implements View.OnClickListener {

    private SmartRefreshLayout smartRefresh;
    private TextView tvReport;
    private ImageButton pullRebackBtn;
    private TextView tvTitle;
    private RecyclerView rvInfo;

    /**
     * Shared with TrackItemAdapter by reference and emptied at the start of each load, so the
     * adapter has to be notified after every change to it.
     */
    private List<MessageInfoBean> mList = new ArrayList<>();
    private TrackItemAdapter mAdapter;
    private int mPage;
    private String mType = "";
    private String mId = "";
    private String mOrderId = "";
    /**
     * Filled from realname1 of rows written by someone other than the current user; when there are
     * several such rows, the last one wins. It is handed to MessageBoardActivity as the "name"
     * extra.
     */
    private String mPersonId = "";

    @Override
    protected int getLayout() {
        return R.layout.activity_track;
    }

    private void findViews() {
        tvReport = (TextView) findViewById(R.id.tv_report);
        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rvInfo = (RecyclerView) findViewById(R.id.rv_info);
    }

    @Override
    protected void initView() {
        // findViews must run before getDataFromIntent, which writes to tvTitle. setRecyclerView
        // must run before getDataFromServer, whose callback calls mAdapter.
        findViews();
        getDataFromIntent();
        setRecyclerView();
        getDataFromServer();
        setEvent();
    }

    private void getDataFromIntent() {
        tvTitle.setText("订单详细交流");
        tvReport.setVisibility(View.GONE);
        // Both extras go unchanged into the server request and into intentToMessage.
        mId = getIntent().getStringExtra("id");
        mOrderId = getIntent().getStringExtra("orderId");
        Log.e("--->", "getDataFromIntent: " + mId + "-" + mOrderId);
    }

    private void getDataFromServer() {
        // The list is emptied up front so each load rebuilds the thread from scratch instead of
        // appending to it.
        mList.clear();
        // sessionid and userId are inherited from BaseActivity, and the literal "1" is passed as
        // the second request argument.
        DBManager.getMessageDetails(sessionid, "1", mId, mOrderId, new Callback<MessageInfoRet>() {
            @Override
            public void onResponse(Call<MessageInfoRet> call, Response<MessageInfoRet> response) {
                if (response.body() != null) {
                    Log.e("---->>", "onResponse: " + response.body().toString());
                    List<MessageInfoRet.MessageInfo> messageInfos = response.body().getRows();
                    // When either the rows or userId is null, nothing is added and the adapter is
                    // not notified.
                    if (messageInfos != null && userId != null) {
                        if (messageInfos.size() > 0) {
                            for (int i = 0; i < messageInfos.size(); i++) {
                                // Rows whose userid equals the current userId become type 2 beans,
                                // and all others become type 1. For example, with userId "u1",
                                // rows from "u1" and then "u2" yield beans of type 2 and then type
                                // 1.
                                if (userId.equals(messageInfos.get(i).getUserid())) {
                                    MessageInfoBean messageInfoBean = new MessageInfoBean();
                                    messageInfoBean.setType(2);
                                    // Content is picked in priority order. A non-empty recordtitle
                                    // gives style 1 with that text; otherwise a non-empty
                                    // gx_picturename1 gives style 2; otherwise a non-empty
                                    // videoname gives style 3. A row with none of these is still
                                    // added, with only its time set.
                                    if (messageInfos.get(i).getRecordtitle() != null && !"".equals(messageInfos.get(i).getRecordtitle())) {
                                        messageInfoBean.setContent(messageInfos.get(i).getRecordtitle());
                                        messageInfoBean.setStyle(1);
                                    } else if (messageInfos.get(i).getGx_picturename1() != null && !"".equals(messageInfos.get(i).getGx_picturename1())) {
                                        messageInfoBean.setContent(messageInfos.get(i).getGx_picturename1());
                                        messageInfoBean.setStyle(2);
                                    } else if (messageInfos.get(i).getVideoname() != null && !"".equals(messageInfos.get(i).getVideoname())) {
                                        messageInfoBean.setContent(messageInfos.get(i).getVideoname());
                                        messageInfoBean.setStyle(3);
                                    }
                                    messageInfoBean.setTime(messageInfos.get(i).getCreatetime());
                                    mList.add(messageInfoBean);
                                } else {
                                    // Uses the same content selection as the branch above; the
                                    // only differences are type 1 and copying realname1 into
                                    // mPersonId.
                                    MessageInfoBean messageInfoBean = new MessageInfoBean();
                                    messageInfoBean.setType(1);
                                    mPersonId = messageInfos.get(i).getRealname1();
                                    if (messageInfos.get(i).getRecordtitle() != null && !"".equals(messageInfos.get(i).getRecordtitle())) {
                                        messageInfoBean.setContent(messageInfos.get(i).getRecordtitle());
                                        messageInfoBean.setStyle(1);
                                    } else if (messageInfos.get(i).getGx_picturename1() != null && !"".equals(messageInfos.get(i).getGx_picturename1())) {
                                        messageInfoBean.setContent(messageInfos.get(i).getGx_picturename1());
                                        messageInfoBean.setStyle(2);
                                    } else if (messageInfos.get(i).getVideoname() != null && !"".equals(messageInfos.get(i).getVideoname())) {
                                        messageInfoBean.setContent(messageInfos.get(i).getVideoname());
                                        messageInfoBean.setStyle(3);
                                    }
                                    messageInfoBean.setTime(messageInfos.get(i).getCreatetime());
                                    mList.add(messageInfoBean);
                                }
                            }
                        }
                        // Runs once after the loop, then scrolls to the last position so the final
                        // row of the response is in view.
                        mAdapter.notifyDataSetChanged();
                        rvInfo.scrollToPosition(mList.size() - 1);
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageInfoRet> call, Throwable t) {
                // Failures are only logged; the list stays as it was cleared above and no refresh
                // is triggered.
                Log.e("--->>", "onFailure: " + t.toString());
            }
        });
    }

    private void setRecyclerView() {
        rvInfo.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new TrackItemAdapter(context, mList);
        rvInfo.setAdapter(mAdapter);
    }

    private void setEvent() {
        pullRebackBtn.setOnClickListener(this);
        tvReport.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled. tvReport is hidden in getDataFromIntent, and its clicks
        // fall to the default branch.
        switch (v.getId()) {
            case R.id.pull_reback_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Opens MessageBoardActivity for the same message and order with type "2". mPersonId carries a
     * name only after a response containing another user's row has arrived; before that it keeps
     * its initial value.
     */
    public void intentToMessage() {
        Intent intent = new Intent(context, MessageBoardActivity.class);
        intent.putExtra("id", mId);
        intent.putExtra("orderId", mOrderId);
        intent.putExtra("type", "2");
        intent.putExtra("name", mPersonId);
        startActivity(intent);
    }
}
