/*
 * Shows the user's consignment list. Each time the fragment resumes, it looks up its views, builds
 * a fresh adapter over the shared mList and asks DBManager for the rows matching mType and
 * mOrderId. The Retrofit callback refills mList in place and notifies the adapter, so the adapter
 * must exist before the request is sent.
 */
package com.solvino.rebuild.fragment.order;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.adapter.ConsignAdapter;
import com.solvino.rebuild.base.BaseFragment;
import com.solvino.rebuild.bean.ret.ConsignRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述：我的委托
 */
public class ConsignFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvTitle;
    private SmartRefreshLayout smartRefresh;
    private RecyclerView rvInfo;
    /**
     * Backing list owned by this fragment and handed to ConsignAdapter. It is only ever cleared
     * and refilled, never reassigned, so the adapter keeps seeing the current rows.
     */
    private List<ConsignRet.Consign> mList = new ArrayList<>();
    private ConsignAdapter mAdapter;
    /**
     * These two values are sent unchanged as the type and order-id arguments of every list
     * request; nothing in this class reassigns them.
     */
    private String mType = "1";
    private String mOrderId = "";

    @Override
    protected void initView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order matters. Views are bound first, then the adapter is attached to rvInfo, and
        // only then is data requested, because the response handler calls
        // mAdapter.notifyDataSetChanged(). This runs on every resume, so each return to the
        // fragment creates a new adapter and reloads the list.
        findViews();
        setEvent();
        setRecyclerView();
        getDataFromServer();
    }

    /*
     *
     * 获取数据
     * */
    private void getDataFromServer() {
        // The list is cleared before the request so rows from an earlier load are not kept. The
        // response replaces the contents of this same list object.
        mList.clear();
        Log.e("---->>", "onResponse: " + mType + "-" + mOrderId);
        DBManager.getConsignList(sessionid, mType, mOrderId, new Callback<ConsignRet>() {
            @Override
            public void onResponse(Call<ConsignRet> call, Response<ConsignRet> response) {
                // A null body makes the toString call below throw. The exception is caught here,
                // which leaves mList empty from the earlier clear and skips the adapter notify.
                try {
                    Log.e("---->>", "onResponse: " + response.body().toString());
                    List<ConsignRet.Consign> list = response.body().getRows();
                    mList.clear();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            mList.add(list.get(i));
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ConsignRet> call, Throwable t) {

            }
        });
    }

    private void setRecyclerView() {
        rvInfo.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new ConsignAdapter(context, mList);
        rvInfo.setAdapter(mAdapter);
    }

    private void setEvent() {

    }

    private void findViews() {
        tvTitle = (TextView) getView().findViewById(R.id.tv_title);
        smartRefresh = (SmartRefreshLayout) getView().findViewById(R.id.smart_refresh);
        rvInfo = (RecyclerView) getView().findViewById(R.id.rv_info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_consign;
    }
}
