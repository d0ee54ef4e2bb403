/*
 * Lists the units that report data to this office and lets the user narrow them with a filter
 * panel that slides over the list. onCreate builds the views, then loadFrament adds the list
 * fragment and a hidden OtherFiltrateFragment, and only then are the listeners attached, since one
 * is registered on the filter fragment. Applying a filter closes the panel, passes name, date and
 * the third value to the list fragment and reloads it. A result code of 2 from any started screen
 * also reloads the list. isShow records whether the next toggle shows or hides the panel.
 */
package com.solvino.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.fragement.DailyOtherFragment;
import com.solvino.fragement.OtherFiltrateFragment;
import com.solvino.listener.DailyListener;

import qiu.niorgai.StatusBarCompat;

/**
 * @function ：本所上报数据单位
 * @module ：日报
 */

public class DailyOtherActivity extends FragmentActivity {

    /**
     * Opens SetBranchStyle, which is started without a request code being checked afterwards.
     */
    private Button btn_zero;// 全零单位上报
    private SharedPreferences sp_user;
    private String userlevel;// 用户级别

    // Fragment 类型
    public static final int LIST_FRAGMENT_TYPE = 1;
    public static final int FILTRATE_FRAGMENT_TYPE = 2;
    private DailyOtherFragment doFragment;
    private Context context = this;
    /**
     * True means the next toggle shows the panel; it is reset from the restored panel's hidden
     * state in loadFrament.
     */
    private boolean isShow = true;
    private LinearLayout lin_filtrate; // 筛选
    private ImageView iv_filtrate;
    private TextView tv_filtrate;
    private OtherFiltrateFragment filtrateFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_other);
        init();
        initSetting();
        // Must come after initSetting, which makes filtrateFragment non-null.
        initListener();
        ExitApplication.getInstance().addActivity(this);
        // 设置状态栏颜色
        StatusBarCompat.setStatusBarColor(DailyOtherActivity.this,
                getResources().getColor(R.color.color_status_bar));
    }

    /**
     * 初始化
     */
    private void init() {
        sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
        userlevel = sp_user.getString("userlevel", "");
        btn_zero = (Button) findViewById(R.id.btn_zero);
        lin_filtrate = (LinearLayout) findViewById(R.id.lin_filtrate);
        iv_filtrate = (ImageView) findViewById(R.id.iv_filtrate);
        tv_filtrate = (TextView) findViewById(R.id.tv_filtrate);
    }

    /**
     * 设置
     */
    private void initSetting() {
        // Creates or reattaches both fragments; the filter toggle later uses
        // FILTRATE_FRAGMENT_TYPE.
        loadFrament(LIST_FRAGMENT_TYPE);
    }

    /**
     * 绑定事件
     */
    private void initListener() {

        // 全零单位上报
        btn_zero.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SetBranchStyle.class);
                startActivity(intent);
            }
        });
        // 筛选
        lin_filtrate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeFitrateState();
            }
        });
        filtrateFragment.setOnPositiveClickListener(new DailyListener() {

            @Override
            public void onPositiveClickListenerTwo(String type,
                                                   String orgCode, String date, String depar) {
            }

            @Override
            public void onPositiveClickListener(String name, String date,
                                                String xian) {
                // Closes the panel before the list reloads with the new parameters.
                changeFitrateState();
                doFragment.setExtrParams(name, date, xian);
                doFragment.getInfo(false, "", true);
            }
        });
    }

    /**
     * 更改筛选状态
     */
    private void changeFitrateState() {
        // The icon and text colour mark the state being entered; red for opening.
        if (isShow) {
            iv_filtrate.setBackgroundResource(R.mipmap.icon_filter_p);
            tv_filtrate.setTextColor(context.getResources().getColor(
                    R.color.red));
        } else {
            iv_filtrate.setBackgroundResource(R.mipmap.icon_filter);
            tv_filtrate.setTextColor(Color.parseColor("#777777"));
        }
        // loadFrament reads isShow before the flip, so it shows the panel when isShow is true.
        loadFrament(FILTRATE_FRAGMENT_TYPE);
        isShow = !isShow;
    }

    /**
     * 加载Fragment
     *
     * @param fragmentType
     */
    private void loadFrament(int fragmentType) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        switch (fragmentType) {
            case LIST_FRAGMENT_TYPE:
                if (doFragment == null) {
                    // newInstace also points the fragment's static context and level at this
                    // activity, so it runs for a restored fragment too.
                    DailyOtherFragment created = DailyOtherFragment
                            .newInstace(context, userlevel);
                    // A fragment restored under this tag after recreation is reused, and the new
                    // instance is then never added; only when none exists is the new one attached.
                    doFragment = (DailyOtherFragment) getSupportFragmentManager()
                            .findFragmentByTag("daily_other_list");
                    if (doFragment == null) {
                        doFragment = created;
                        fragmentTransaction.add(R.id.fl_content, doFragment, "daily_other_list");
                    }
                }
                if (filtrateFragment == null) {
                    filtrateFragment = (OtherFiltrateFragment) getSupportFragmentManager()
                            .findFragmentByTag("daily_other_filtrate");
                    if (filtrateFragment != null) {
                        // A restored hidden panel gives true here, so the next toggle shows it
                        // rather than hiding it again.
                        isShow = filtrateFragment.isHidden();
                    }
                }
                // Checked again because the lookup above may have found nothing; a fresh panel is
                // added hidden under its own tag.
                if (filtrateFragment == null) {
                    filtrateFragment = OtherFiltrateFragment.newInstace(this);
                    fragmentTransaction.add(R.id.fl_content, filtrateFragment, "daily_other_filtrate");
                    fragmentTransaction.hide(filtrateFragment);
                }
                break;

            case FILTRATE_FRAGMENT_TYPE:
                // The slide animations apply only to this show or hide step.
                fragmentTransaction.setCustomAnimations(R.anim.push_top_in,
                        R.anim.push_top_out);
                if (isShow) {
                    fragmentTransaction.show(filtrateFragment);
                } else {
                    fragmentTransaction.hide(filtrateFragment);
                }
                break;

            default:
                break;
        }
        // Every call commits its own transaction, even when nothing was added.
        fragmentTransaction.commit();
    }

    /**
     * @function ：日报上报回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 本所上报数据
        if (resultCode == 2) {
            // Only resultCode 2 is handled, whatever the requestCode; setData resets the list
            // before getInfo reloads it.
            Toast.makeText(context, "日报提交成功！", Toast.LENGTH_SHORT).show();
            doFragment.setData();
            doFragment.getInfo(true, "", false);

        }
    }

    /**
     * @param v 返回
     */
    public void history_back(View v) {
        this.finish();
    }
}
