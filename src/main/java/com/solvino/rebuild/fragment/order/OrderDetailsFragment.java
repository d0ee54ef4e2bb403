/*
 * Order-detail screen whose buttons forward to the hosting PlantingOrdersActivity or start other
 * activities. judgeShow picks the visible bottom panel from isMine and isAlready before setEvent
 * attaches the click listeners.
 */
package com.solvino.rebuild.fragment.order;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.activity.GenerateConsignActivity;
import com.solvino.rebuild.activity.PlantingOrdersActivity;
import com.solvino.rebuild.activity.TrackActivity;
import com.solvino.rebuild.base.BaseFragment;

public class OrderDetailsFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvUpdateOrder, tvMyConsign, tvStatus,tvMyContact;
    private ImageView ivAdd;
    private LinearLayout llBottom, llMine;
    /**
     * isMine chooses between the llMine panel and the llBottom panel. isAlready only matters in
     * the llBottom case, where it picks the tvStatus label and whether tapping it starts
     * GenerateConsignActivity. Both fields are set only by their initialisers in this class, so
     * llMine is the panel shown.
     */
    private boolean isMine = true;
    private boolean isAlready = false;

    @Override
    protected void initView() {
        // findViews must run first because judgeShow and setEvent use the views it binds, and
        // getView() has to be non-null by this point.
        findViews();
        judgeShow();
        setEvent();
    }

    private void judgeShow() {
        if (isMine) {
            llMine.setVisibility(View.VISIBLE);
            llBottom.setVisibility(View.GONE);
        } else {
            llMine.setVisibility(View.GONE);
            llBottom.setVisibility(View.VISIBLE);
            if (isAlready) {
                tvStatus.setText("我的委托");
            } else {
                tvStatus.setText("接单");
            }
        }
    }

    private void setEvent() {
        tvUpdateOrder.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        tvMyConsign.setOnClickListener(this);
        tvStatus.setOnClickListener(this);
        tvMyContact.setOnClickListener(this);
    }

    private void findViews() {
        tvUpdateOrder = (TextView) getView().findViewById(R.id.tv_update_order);
        tvMyConsign = (TextView) getView().findViewById(R.id.tv_my_consign);
        ivAdd = (ImageView) getView().findViewById(R.id.iv_add);
        llBottom = (LinearLayout) getView().findViewById(R.id.ll_bottom);
        llMine = (LinearLayout) getView().findViewById(R.id.ll_mine);
        tvStatus = (TextView) getView().findViewById(R.id.tv_status);
        tvMyContact = (TextView) getView().findViewById(R.id.tv_my_contact);
    }

    @Override
    public void onClick(View v) {
        // The first three cases cast getActivity() to PlantingOrdersActivity, so this fragment
        // must be hosted by that activity or those clicks throw ClassCastException.
        switch (v.getId()) {
            case R.id.tv_update_order:
                //信息修改
                ((PlantingOrdersActivity) getActivity()).toAddOrder(PlantingOrdersActivity.UPDATE);
                break;
            case R.id.iv_add:
                //新增
                ((PlantingOrdersActivity) getActivity()).toAddOrder(PlantingOrdersActivity.ADD);
                break;
            case R.id.tv_my_consign:
                //我的委托
                ((PlantingOrdersActivity) getActivity()).toConsign();
                break;
            // When isAlready is true this case has no action; otherwise it starts
            // GenerateConsignActivity with no extras.
            case R.id.tv_status:
                //底部 接单 或 我的委托
                if (isAlready) {
                    //( 我的委托)
                } else {
                    //接单
                    startActivity(new Intent(context, GenerateConsignActivity.class));
                }
                break;
            case R.id.tv_my_contact:
                startActivity(new Intent(context, TrackActivity.class));
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_order_details;
    }
}
