/*
 * Shows one supply or demand entry passed in through Intent extras and lists the entries the
 * server matches against it. initView wires the views, reads the extras and the device location
 * kept by the application object, then asks for the first batch. Every reload (rematch text,
 * attention click in the adapter, pull-to-refresh) empties the shared mList and then calls
 * getDataFromServer, whose callback appends the returned rows to that list and redraws the adapter
 * built on it. A progress dialog is shown for each request and dismissed on every outcome.
 */
package com.solvino.rebuild.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.custom.ProgressDialog;
import com.solvino.rebuild.adapter.SupplyAndDemandAdapter;
import com.solvino.rebuild.base.BaseActivity;
import com.solvino.rebuild.bean.ret.SupplyAndDemandRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton pullRebackBtn;
    private TextView tvTitle;
    private LinearLayout llAll;
    private TextView tvName;
    private TextView tvRequest;
    private EditText etKey;
    private TextView tvType;
    private TextView tvNumber;
    private TextView tvPrice;
    private TextView tvRematch;
    private TextView tvDistance;
    private SmartRefreshLayout smartRefresh;
    private RecyclerView rvInfo;

    private String name;
    private String request;
    private String type;
    private String number;
    private String price;
    private String id1;
    private String id2;
    private String gx;
    private double lat;
    private double lon;


    private SupplyAndDemandAdapter mAdapter;
    /**
     * The adapter is built on this list and notified after each change; the callback only appends,
     * so callers must clear it first or rows repeat.
     */
    private List<SupplyAndDemandRet.SupplyAndDemand> mList = new ArrayList<>();
    private ProgressDialog dialog;
    private Handler mHandler = new Handler();

    /**
     * INIT and REFRESH reset page to 1 before a request; LOAD_MORE keeps the current value, and
     * only REFRESH needs extra work when the reply arrives.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    /**
     * Goes up by one only after a reply whose rows were read, e.g. INIT sets 1 and a good reply
     * leaves 2.
     */
    private int page = 1;//当前的页码

    @Override
    protected int getLayout() {
        return R.layout.activity_match;
    }


    private void findViews() {
        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llAll = (LinearLayout) findViewById(R.id.ll_all);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvRequest = (TextView) findViewById(R.id.tv_request);
        etKey = (EditText) findViewById(R.id.et_key);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvRematch = (TextView) findViewById(R.id.tv_rematch);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        smartRefresh = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
        rvInfo = (RecyclerView) findViewById(R.id.rv_info);
    }

    @Override
    protected void initView() {
        // Order matters: extras must be read before setView fills the labels, and the dialog and
        // adapter must exist before getDataFromServer shows one and notifies the other.
        findViews();
        createDialog();
        getDataFromIntent();
        setView();
        setEvent();
        setRecyclerView();
        getDataFromServer(INIT);
        setRefresh();
    }


    private void createDialog() {
        dialog = new ProgressDialog.Builder(context).create();
    }

    private void setRecyclerView() {
        rvInfo.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new SupplyAndDemandAdapter(context, mList, 1);
        rvInfo.setAdapter(mAdapter);
        mAdapter.setOnAttentionClickListener(new SupplyAndDemandAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick() {
                // Clearing first stops the new rows from being added after the old ones.
                mList.clear();
                getDataFromServer(INIT);
            }
        });
    }

    private void setEvent() {
        tvRematch.setOnClickListener(this);
        pullRebackBtn.setOnClickListener(this);
        tvDistance.setOnClickListener(this);
    }

    private void setView() {
        // Concatenating with an empty string means a missing extra shows as the text null instead
        // of an empty label.
        tvName.setText("" + name);
        tvRequest.setText("" + request);
        tvType.setText("" + type);
        // Units are appended to the raw strings, so a number extra of 5 reads as 5吨.
        tvNumber.setText(number + "吨");
        tvPrice.setText(price + "元/斤");
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        // Each missing extra comes back null; id1, id2 and gx are only kept for the match request,
        // which takes id2 before id1.
        name = intent.getStringExtra("name");
        request = intent.getStringExtra("request");
        type = intent.getStringExtra("type");
        number = intent.getStringExtra("number");
        price = intent.getStringExtra("price");
        id1 = intent.getStringExtra("id1");
        id2 = intent.getStringExtra("id2");
        gx = intent.getStringExtra("gx");
        // The cast holds only while the app's Application class is MyApplicantion; the location
        // used for matching comes from it, not from the Intent.
        MyApplicantion application = (MyApplicantion) getApplication();
        lat = application.getLat();
        lon = application.getLon();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pull_reback_btn:
                finish();
                break;
            case R.id.tv_rematch:
                mList.clear();
                getDataFromServer(INIT);
                break;
            case R.id.tv_distance:
                // Explains how the match score is made up; the close button adds nothing beyond
                // dismissing the dialog.
                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("品种匹配：40分；距离远近：20分；\n价格误差：20分，关键字匹配：20分。\n" + "\n" +
                                "距离：匹配的两条供需信息发布时位置间的距离。\n")
                        .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                break;

        }
    }

    private void setRefresh() {
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The reload starts 1.5 seconds after the pull; onDestroy removes it if the screen
                // closes first.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mList.clear();
                        getDataFromServer(REFRESH);
                    }
                }, 1500);
            }
        });
        smartRefresh.setEnableFooterTranslationContent(false);//上拉加载时是否向上平移列表内容
        smartRefresh.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的内容滚动
        smartRefresh.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的内容滚动
        smartRefresh.setEnableAutoLoadmore(true);//是否启用列表惯性滑动到底部时自动加载更多

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A refresh still waiting when the screen closes is dropped.
        mHandler.removeCallbacksAndMessages(null);
    }


    private void getDataFromServer(final int type) {
        // Every path of both callbacks dismisses this dialog again.
        dialog.show();
        // A caller may just have cleared mList, so the list is redrawn before the request.
        mAdapter.notifyDataSetChanged();
        //判断来源，如果为刷新或者初始化
        if (type == INIT || type == REFRESH) {
            page = 1;
        }
        // The trimmed keyword is empty when nothing is typed, and it is read afresh on each
        // request, so editing it and pressing rematch changes the match.
        String choose = etKey.getText().toString().trim();
        // Location is sent as text, e.g. a latitude of 31.2 becomes "31.2".
        DBManager.match(sessionid, gx, id2, id1, choose, price, "" + lat, "" + lon, new Callback<SupplyAndDemandRet>() {

            @Override
            public void onResponse(Call<SupplyAndDemandRet> call, Response<SupplyAndDemandRet> response) {


                try {
                    // A reply without a body, or without rows, throws here; the catch below then
                    // dismisses the dialog and ends the refresh, leaving the list as it was and
                    // page unchanged.
                    List<SupplyAndDemandRet.SupplyAndDemand> rows = response.body().getRows();

                    // Rows are appended in server order after whatever the list already holds.
                    for (int i = 0; i < rows.size(); i++) {
                        mList.add(rows.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                    if (smartRefresh.isRefreshing()) {
                        smartRefresh.finishRefresh();
                    }

                    dialog.dismiss();
                    // Reached only when every row was read, so a failed parse keeps the page
                    // number for the next try.
                    page++;
                } catch (Exception e) {
                    dialog.dismiss();
                    e.printStackTrace();
                    if (smartRefresh.isRefreshing()) {
                        smartRefresh.finishRefresh();
                    }

                }

                if (type == INIT) {

                } else if (type == LOAD_MORE) {


                } else if (type == REFRESH) {
                    // Runs even if the try block already finished the refresh, so a REFRESH always
                    // ends its animation.
                    smartRefresh.finishRefresh();
                }
            }

            @Override
            public void onFailure(Call<SupplyAndDemandRet> call, Throwable t) {
                // On a network failure the list is redrawn with what it holds, which after a
                // caller's clear is empty.
                Log.e("---->>>", "onFailure: " + t.toString());
                dialog.dismiss();
                mAdapter.notifyDataSetChanged();
                if (smartRefresh.isRefreshing()) {
                    smartRefresh.finishRefresh();
                }
            }
        });
    }

}
