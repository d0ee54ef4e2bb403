/*
 * Lists the questions and suggestions returned for the current session in a RecyclerView, with a
 * button that opens AddAdviceActivity for a new entry. mList is shared with the adapter, so it is
 * refilled in place and the adapter is told to refresh instead of being replaced. The list is
 * reloaded from the server in every onResume, which also picks up an entry just added on the other
 * screen.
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
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.adapter.AdviceAdapter;
import com.solvino.rebuild.base.BaseActivity;
import com.solvino.rebuild.bean.AdviceBean;
import com.solvino.rebuild.dbmanager.DBManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdviceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AdviceActivity";
    private ImageButton pullRebackBtn;
    private TextView tvTitle;
    private ImageButton ibAdd;
    private RecyclerView rvAdvice;
    private AdviceAdapter mAdapter;
    /**
     * Backing list handed to the adapter in setRecyclerView; it must be changed in place and never
     * reassigned, or the adapter stops seeing the changes.
     */
    private List<AdviceBean.Advice> mList = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_advice;
    }

    @Override
    protected void initView() {
        MyApplicantion application = (MyApplicantion) getApplication();
        MyApplicantion.addActivity(this);
        findViews();
        // setRecyclerView creates mAdapter, which getDataFromServer needs.
        setRecyclerView();
        setEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDataFromServer();
    }

    private void getDataFromServer() {
        // Clearing first keeps rows from being duplicated on each resume, and notifying right away
        // empties the visible list while the request runs.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        DBManager.findAdviceList(sessionid, new Callback<AdviceBean>() {
            @Override
            public void onResponse(Call<AdviceBean> call, Response<AdviceBean> response) {
                try {
                    // A missing body or null rows leaves the list empty, while an empty rows list
                    // still refreshes the adapter.
                    if (response.body() != null && response.body().getRows() != null) {
                        List<AdviceBean.Advice> rows = response.body().getRows();
                        if (rows.size() > 0) {
                            for (int i = 0; i < rows.size(); i++) {
                                Log.e(TAG, "onResponse: "+rows.get(i).getGx_picturename1());
                                mList.add(rows.get(i));
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AdviceBean> call, Throwable t) {
                // On failure the list stays empty, because it was cleared before the request.
                Log.e("--->>>", "onFailure: " + t.toString());
            }
        });
    }

    private void setRecyclerView() {
        rvAdvice.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new AdviceAdapter(context, mList);
        rvAdvice.setAdapter(mAdapter);
    }

    private void setEvent() {
        pullRebackBtn.setOnClickListener(this);
        ibAdd.setOnClickListener(this);
    }

    /**
     * findViewsById
     */
    private void findViews() {
        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ibAdd = (ImageButton) findViewById(R.id.ib_add);
        rvAdvice = (RecyclerView) findViewById(R.id.rv_advice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pull_reback_btn:
                finish();
                break;
            case R.id.ib_add:
                // Returning from the add screen triggers onResume, which reloads the list.
                startActivity(new Intent(context, AddAdviceActivity.class));
                break;
        }
    }
}
