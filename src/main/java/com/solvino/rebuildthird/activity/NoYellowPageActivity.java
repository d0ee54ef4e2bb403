/*
 * Screen for a user with no yellow page, offering to create one. The create button opens an
 * agreement dialog whose next button only works while its checkbox is ticked. Next opens
 * UpdateYellowPageActivity with "page" set to 1, then closes both the dialog and this screen.
 */
package com.solvino.rebuildthird.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvino.R;

import qiu.niorgai.StatusBarCompat;

public class NoYellowPageActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvCreate;
    /**
     * Built on the first create click and reused after that, so the checkbox keeps its ticked
     * state between showings.
     */
    private AlertDialog mDialog;

    @Override
    protected void setEvent() {
        ivBack.setOnClickListener(this);
        tvCreate.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.color_green1), 0);
        findViews();
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvCreate = (TextView) findViewById(R.id.tv_create);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_create:
                createPageDialog();
                break;

        }
    }


    /**
     * The inflate and the listener setup run only while mDialog is null. Later clicks only call
     * show().
     */
    private void createPageDialog() {
        if (mDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_agree, null);
            mDialog = new AlertDialog.Builder(context).setView(view).create();
            CheckBox cbAgree = (CheckBox) view.findViewById(R.id.cb_agree);
            final TextView tvNext = (TextView) view.findViewById(R.id.tv_next);
            cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The listener fires only on a change, so before the first tick tvNext keeps
                    // the enabled state and background the dialog layout gives it.
                    if (isChecked) {
                        tvNext.setEnabled(true);
                        tvNext.setBackgroundResource(R.drawable.bg_green_2);
                    } else {
                        tvNext.setEnabled(false);
                        tvNext.setBackgroundResource(R.drawable.grey_solid);
                    }
                }
            });
            tvNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UpdateYellowPageActivity.class);
                    intent.putExtra("page", 1);
                    startActivity(intent);
                    mDialog.dismiss();
                    finish();
                }
            });
        }
        mDialog.show();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_no_yellow_page;
    }

}
