/*
 * Shows the data this office has imported, as a list with a filter panel that slides over it and a
 * fixed footer text. onCreate builds the views, then loadFrament adds the list fragment and a
 * hidden ReallyOtherFiltrateFragment, and the listeners are attached last because one is
 * registered on the filter fragment. Applying a filter closes the panel, passes name, code and the
 * third value to the list fragment and reloads it. isShow tracks whether the next toggle shows or
 * hides the panel.
 */
package com.solvino.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.fragement.ReallyOtherFiltrateFragment;
import com.solvino.fragement.ReallyOtherListFragment;
import com.solvino.listener.DailyListener;

import qiu.niorgai.StatusBarCompat;

/*
 * @function ：本所导入数据
 * @module ：日报管理
 */
public class DailyReallyOtherActivity extends FragmentActivity {

    private TextView tv_bottom; // 底部
    // Fragment 类型
    public static final int LIST_FRAGMENT_TYPE = 1;
    public static final int FILTRATE_FRAGMENT_TYPE = 2;
    private ReallyOtherListFragment doFragment;
    private ReallyOtherFiltrateFragment filtrateFragment;
    private Context context = this;
    /**
     * True means the next toggle shows the panel, which starts hidden.
     */
    private boolean isShow = true;
    private LinearLayout lin_filtrate; // 筛选
    private ImageView iv_filtrate;
    private TextView tv_filtrate;
    private SharedPreferences sp_user;
    /**
     * Read from the "user" preferences and passed to both fragments when they are created.
     */
    private String userlevel;// 用户级别

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_really_other);
        init();
        initSetting();
        // Must follow initSetting, which creates filtrateFragment before a listener is set on it.
        initListener();
        ExitApplication.getInstance().addActivity(this);
        // 设置状态栏颜色
        StatusBarCompat.setStatusBarColor(DailyReallyOtherActivity.this,
                getResources().getColor(R.color.color_status_bar));
    }

    /**
     * 初始化
     */
    private void init() {
        sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
        userlevel = sp_user.getString("userlevel", "");
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);
        lin_filtrate = (LinearLayout) findViewById(R.id.lin_filtrate);
        iv_filtrate = (ImageView) findViewById(R.id.iv_filtrate);
        tv_filtrate = (TextView) findViewById(R.id.tv_filtrate);
    }

    /**
     * 设置
     */
    private void initSetting() {
        // The footer text comes from the string resource "bottom".
        tv_bottom.setText(getResources().getString(R.string.bottom));
        loadFrament(LIST_FRAGMENT_TYPE);
    }

    /**
     * 绑定事件
     */
    private void initListener() {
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
            public void onPositiveClickListener(String name, String code,
                                                String xian) {
                // Hides the panel first, then the list reloads with the chosen name, code and
                // third value.
                changeFitrateState();
                doFragment.setExtrParams(name, code, xian);
                doFragment.getInfo(false, "", true);
            }
        });
    }

    /**
     * 更改筛选状态
     */
    private void changeFitrateState() {
        // Pressed icon and red text when opening the panel, plain icon and grey when closing it.
        if (isShow) {
            iv_filtrate.setBackgroundResource(R.mipmap.icon_filter_p);
            tv_filtrate.setTextColor(context.getResources().getColor(
                    R.color.red));
        } else {
            iv_filtrate.setBackgroundResource(R.mipmap.icon_filter);
            tv_filtrate.setTextColor(Color.parseColor("#777777"));
        }
        // Runs before isShow flips, since loadFrament picks show or hide from its current value.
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
                    // After recreation the fragment manager may still hold a fragment under "list"
                    // while this field is null; removing it in the same transaction prevents two
                    // stacked lists.
                    removeRestored(fragmentTransaction, "list");
                    doFragment = ReallyOtherListFragment.newInstace(context,
                            userlevel);
                    fragmentTransaction.add(R.id.fl_content, doFragment, "list");
                }
                if (filtrateFragment == null) {
                    removeRestored(fragmentTransaction, "filtrate");
                    filtrateFragment = ReallyOtherFiltrateFragment.newInstace(
                            this, userlevel);
                    fragmentTransaction.add(R.id.fl_content, filtrateFragment, "filtrate");
                    // Added hidden so only the list is visible until the first toggle.
                    fragmentTransaction.hide(filtrateFragment);
                }
                break;

            case FILTRATE_FRAGMENT_TYPE:
                // The slide animations apply only to this show or hide.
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
        fragmentTransaction.commit();
    }

    /**
     * Removes any fragment already held under the tag, inside the caller's transaction; the
     * removal takes effect on commit.
     */
    private void removeRestored(FragmentTransaction fragmentTransaction, String tag) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
        if (restored != null) {
            fragmentTransaction.remove(restored);
        }
    }

    /**
     * @param v 返回
     */
    public void history_back(View v) {
        this.finish();
    }
}
