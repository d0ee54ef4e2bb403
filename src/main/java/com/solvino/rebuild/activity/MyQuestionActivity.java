/*
 * Lists the questions the current user has asked, fetched through DBManager.getQuestionList and
 * shown in a RecyclerView via QuestionAdapter. Setup happens in onResume rather than initView.
 * Each return to the screen therefore rebinds the views, builds a fresh adapter over the same
 * mList and reloads. refreshData reloads by the same path, and each response replaces the list
 * contents.
 */
package com.solvino.rebuild.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.rebuild.adapter.QuestionAdapter;
import com.solvino.rebuild.base.QuestionDialogActivity;
import com.solvino.rebuild.bean.QuestionBean;
import com.solvino.rebuild.bean.ret.QuestionRet;
import com.solvino.rebuild.dbmanager.DBManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyQuestionActivity extends QuestionDialogActivity implements View.OnClickListener {

    private TextView tvTitle;
    private ImageButton pullRebackBtn;

    private RecyclerView rvQuestion;
    /**
     * Backing list shared with the adapter; only the network callback changes it.
     */
    private List<QuestionBean> mList = new ArrayList<>();
    private QuestionAdapter mAdapter;

    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);
        rvQuestion = (RecyclerView) findViewById(R.id.rv_question);
    }

    /**
     * Left empty because all setup runs in onResume, which also covers the first time the screen
     * is shown.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        findViews();
        // setRecyclerView must come before getDataFromServer, because the response callback calls
        // notifyDataSetChanged on mAdapter.
        setRecyclerView();
        getDataFromServer();
        setEvent();
    }

    private void setEvent() {
        pullRebackBtn.setOnClickListener(this);
    }

    /**
     * 查询提出的问题
     */
    private void getDataFromServer() {
        // The adapter holds mList itself. Each response clears it before refilling, so repeat
        // loads do not duplicate rows.
        DBManager.getQuestionList(sessionid, new Callback<QuestionRet>() {
            @Override
            public void onResponse(Call<QuestionRet> call, Response<QuestionRet> response) {
                // Cleared before the body is checked, so a response with no body or no rows leaves
                // the screen empty instead of showing old items.
                mList.clear();
                if (response.body() != null) {
                    if (response.body().getRows() != null) {
                        Log.e("--------->>>", "onResponse: " + response.body().toString());
                        List<QuestionBean> rows = response.body().getRows();
                        if (rows.size() > 0) {
                            for (int i = 0; i < rows.size(); i++) {
                                mList.add(rows.get(i));
                            }
                        }
                    }
                }
                // Runs on every response, including empty ones, so the cleared list is always
                // redrawn.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<QuestionRet> call, Throwable t) {
                Log.e("--------->>>", "onFailure: ", t);
                Toast.makeText(context, "获取数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setRecyclerView() {
        rvQuestion.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new QuestionAdapter(context, mList);
        rvQuestion.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pull_reback_btn:
                //返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_my_question;
    }

    /**
     * Override of the QuestionDialogActivity hook; it reloads through the same request that
     * onResume uses.
     */
    @Override
    protected void refreshData() {
        getDataFromServer();
    }

}
