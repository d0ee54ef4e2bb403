/*
 * Shows the header of the order release form and handles leaving it. The title and the release
 * button text depend on the static PlantingOrdersActivity.PAGE. Both the cancel button and the
 * back image button open a confirmation dialog whose OK sends the host activity to its order
 * details.
 */
package com.solvino.rebuild.fragment.order;

import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.activity.PlantingOrdersActivity;
import com.solvino.rebuild.base.BaseFragment;

public class OrderReleaseFragment extends BaseFragment implements View.OnClickListener {

    private Button btnCancel;
    private Button btnRelease;
    private TextView tvTitle;
    private ImageButton pullRebackBtn;

    @Override
    protected int getLayout() {
        return R.layout.fragment_order_release;
    }

    @Override
    protected void initView() {
        // 获得控件
        findViews();

        // 设置事件
        setEvent();

        // PAGE 1 shows the release title; any other value switches to edit mode and relabels the
        // release button for re-publishing.
        if (PlantingOrdersActivity.PAGE == 1) {

            tvTitle.setText("订单发布");
        } else {

            tvTitle.setText("订单修改");
            btnRelease.setText("重新发布");
        }
    }

    private void setEvent() {
        btnCancel.setOnClickListener(this);
        pullRebackBtn.setOnClickListener(this);
    }

    private void findViews() {
        tvTitle = (TextView) getView().findViewById(R.id.tv_title);
        btnCancel = (Button) getView().findViewById(R.id.btn_cancel);
        btnRelease = (Button) getView().findViewById(R.id.btn_release);
        pullRebackBtn = (ImageButton) getView().findViewById(R.id.pull_reback_btn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and cancel fall through to the same confirmation.
            case R.id.pull_reback_btn:
            case R.id.btn_cancel:
                showCancelDialog();
                break;
        }
    }

    private void showCancelDialog() {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_order_release_cancel, null);
        // Not cancelable, so the user must choose OK or cancel; cancel only closes it and stays on
        // the form.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).show();
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        // The cast requires the host activity to be PlantingOrdersActivity; OK navigates there
        // first, then dismisses the dialog.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               
                ((PlantingOrdersActivity)getActivity()).intoPlantingOrderDetails();
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
