/*
 * Settings menu with a back button and two rows. Both rows open UpdateMainActivity, pick the page
 * it shows through the integer "page" extra, and then close this screen, so going back from there
 * skips this menu.
 */
package com.solvino.rebuild.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solvino.R;
import com.solvino.rebuild.base.BaseActivity;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton pull_reback_btn;
    private RelativeLayout rlUpdateInfo;
    private RelativeLayout rlUpdatePassword;

    @Override
    protected int getLayout() {
        return R.layout.activity_update;
    }

    @Override
    protected void initView() {
        findViews();
        setEvent();
    }

    private void setEvent() {
        pull_reback_btn.setOnClickListener(this);
        rlUpdatePassword.setOnClickListener(this);
        rlUpdateInfo.setOnClickListener(this);
    }

    private void findViews() {
        pull_reback_btn = (ImageButton) findViewById(R.id.pull_reback_btn);
        rlUpdatePassword = (RelativeLayout) findViewById(R.id.rl_update_password);
        rlUpdateInfo = (RelativeLayout) findViewById(R.id.rl_update_info);
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the switch so both rows share it; only the extra differs, 1
        // for the password row and 2 for the info row.
        Intent intent = new Intent(context, UpdateMainActivity.class);
        switch (v.getId()) {
            case R.id.pull_reback_btn:
                finish();
                break;
            case R.id.rl_update_password:
                intent.putExtra("page", 1);
                startActivity(intent);
                finish();
                break;
            case R.id.rl_update_info:
                intent.putExtra("page", 2);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
