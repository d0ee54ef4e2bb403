/*
 * Shows an about screen. onCreate sets the layout, builds a text helper from this activity and
 * sets its spacing, adds the activity to the ExitApplication instance and colors the status bar.
 * history_back closes it.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.util.ChangeTextzjj;

import qiu.niorgai.StatusBarCompat;

public class AboutUsActivity extends Activity {
    private ChangeTextzjj chage;
    private String TAG = "AboutUsActivity";
    private String name = "";
    private String zong = "";
    private String mu = "";
    private TextView tv_name, tv_zong, tv_mu;
    private Context context;
    /**
     * context is set here, so it is ready when init uses it in onCreate.
     */
    public AboutUsActivity() {
        context = AboutUsActivity.this;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        init();
        initSettting();
        ExitApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
    }

    private void init() {
        chage = new ChangeTextzjj(context);
    }

    private void initSettting() {
        chage.setSpacing(1.5f);
    }

    /**
     * A public method with one View argument, the form Android needs for a layout onClick handler.
     */
    public void history_back(View v) {
        finish();
    }
}
