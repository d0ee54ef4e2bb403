/*
 * Hosts a bottom bar that switches among three fragments (all, own, attention) in one container,
 * plus a release button. On creation it reads the user level from the "user" preferences and reads
 * the start tab and two values from the intent; those two values go into static fields that other
 * code can read. It then reuses or creates the fragments and shows the start tab. Tabs switch by
 * hiding the current fragment and adding or showing the target, and tempFragment tracks the one on
 * screen. A user level of "-1" gets a login dialog instead of the own, attention and release
 * actions, and supplyAndDemandActivity points at the latest instance until it is destroyed.
 */
package com.solvino.rebuild.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.base.BaseActivity;
import com.solvino.rebuild.base.BaseFragment;
import com.solvino.rebuild.fragment.supply.AllFragment;
import com.solvino.rebuild.fragment.supply.AttentionFragment;
import com.solvino.rebuild.fragment.supply.OwnFragment;

import java.util.ArrayList;

public class SupplyAndDemandActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout llOwn, llMine, llRelease, llAttention, llBottom, llBack;
    private TextView tvOwn, tvMine, tvRelease, tvAttention;
    private ImageView ivOwn, ivMine, ivRelease, ivAttention;
    private ArrayList<BaseFragment> fragments;
    private Fragment tempFragment;
    /**
     * Set from the "p" extra, default 1. Being static, it is shared across instances and
     * overwritten each time one is created.
     */
    public static int PAGE = 1;
    private String userlevel;//用户类型
    private SharedPreferences sp_user;
    /**
     * Start tab from the "page" extra, default 1; nav acts only on 1, 2 or 3.
     */
    private int mPage;//跳转
    public static SupplyAndDemandActivity supplyAndDemandActivity;
    /**
     * Static, set from the "mid" extra; null when the extra is missing.
     */
    public static String MID = "";


    @Override
    protected void initView() {
        setView();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_supply_and_demand;
    }

    /**
     * 设置资源
     */
    private void setView() {
        // Registered with the application object, then stored as the static instance before
        // anything else runs.
        MyApplicantion myApplicantion = (MyApplicantion) getApplication();
        myApplicantion.addActivity(this);
        supplyAndDemandActivity = this;
        getUser_2();
        findViews();
        getDataFromIntent();
        initFragment();
        // Order matters here: nav sets icons on the found views, uses the fragment list, and reads
        // mPage, so all three must be ready first.
        nav(mPage);
        setEvent();
    }

    private void getUser_2() {
        sp_user = getSharedPreferences("user", MODE_PRIVATE);
        // Empty when nothing is stored; onClick treats only "-1" as needing login.
        userlevel = sp_user.getString("userlevel", "");
    }

    /**
     * 接收传过来的参数
     */
    private void getDataFromIntent() {
        mPage = getIntent().getIntExtra("page", 1);
        MID = getIntent().getStringExtra("mid");
        PAGE = getIntent().getIntExtra("p", 1);
    }


    /**
     * 初始化fragment
     */
    private void initFragment() {
        fragments = new ArrayList<>();
        FragmentManager fm = getSupportFragmentManager();
        // Fragments already attached under their class-name tag, the tag switchFragment adds them
        // with, are reused so a recreated activity does not add duplicates.
        Fragment all = fm.findFragmentByTag(AllFragment.class.getName());
        Fragment own = fm.findFragmentByTag(OwnFragment.class.getName());
        Fragment attention = fm.findFragmentByTag(AttentionFragment.class.getName());
        fragments.add(all != null ? (BaseFragment) all : new AllFragment());//全部信息
        fragments.add(own != null ? (BaseFragment) own : new OwnFragment());//我的主页
        fragments.add(attention != null ? (BaseFragment) attention : new AttentionFragment());//关注的信息
        // tempFragment becomes the visible fragment so that the first switch hides it. On a fresh
        // start none is added, so tempFragment stays null. If several are visible, the last in
        // list order wins.
        for (BaseFragment f : fragments) {
            if (f.isAdded() && !f.isHidden()) {
                tempFragment = f;
            }
        }
    }

    /**
     * 设置事件
     */
    private void setEvent() {
        llOwn.setOnClickListener(this);//全部
        llMine.setOnClickListener(this);//我的
        llAttention.setOnClickListener(this);//关注
        llBack.setOnClickListener(this);
        llRelease.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);//底部区域
        llBack = (LinearLayout) findViewById(R.id.ll_back);//返回
        llAttention = (LinearLayout) findViewById(R.id.ll_attention);//关注区域
        ivAttention = (ImageView) findViewById(R.id.iv_attention);//关注
        tvAttention = (TextView) findViewById(R.id.tv_attention);//关注
        llMine = (LinearLayout) findViewById(R.id.ll_mine);//我的区域
        ivMine = (ImageView) findViewById(R.id.iv_mine);//我的
        tvMine = (TextView) findViewById(R.id.tv_mine);//我的
        llOwn = (LinearLayout) findViewById(R.id.ll_own);//全部区域
        ivOwn = (ImageView) findViewById(R.id.iv_own);//全部
        tvOwn = (TextView) findViewById(R.id.tv_own);//全部
        llRelease = (LinearLayout) findViewById(R.id.ll_release);//发布信息区域
        ivRelease = (ImageView) findViewById(R.id.iv_release);//发布信息
        tvRelease = (TextView) findViewById(R.id.tv_release);//发布信息
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_own://全部
                // The all tab needs no login check.
                nav(1);
                break;
            case R.id.ll_mine://我的
                // A user level of "-1" shows the base class's login dialog instead of opening the
                // tab.
                if ("-1".equals(userlevel)) {
                    showLoginDialog();
                } else {
                    nav(2);
                }

                break;
            case R.id.ll_attention://关注
                if ("-1".equals(userlevel)) {
                    showLoginDialog();
                } else {
                    nav(3);
                }

                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_release:
                if ("-1".equals(userlevel)) {
                    showLoginDialog();
                } else {
                    // Opens the release screen with page 1.
                    Intent intent = new Intent(context, InformationReleaseActivity.class);
                    intent.putExtra("page", 1);
                    startActivity(intent);
                }

                break;
        }
    }

    /**
     * 导航切换
     */
    private void nav(int nav_id) {

        // Tabs 1, 2 and 3 map to list indices 0, 1 and 2. The chosen tab is highlighted with
        // title_bg and the other two are reset to text_color. Any other number changes nothing,
        // e.g. a "page" extra of 4 leaves the container empty on a fresh start.
        switch (nav_id) {
            case 1:
                ivOwn.setImageResource(R.mipmap.icon_all_2);
                tvOwn.setTextColor(getResources().getColor(R.color.title_bg));
                ivMine.setImageResource(R.mipmap.icon_mine_1);
                tvMine.setTextColor(getResources().getColor(R.color.text_color));
                ivAttention.setImageResource(R.mipmap.icon_attention_1);
                tvAttention.setTextColor(getResources().getColor(R.color.text_color));
                setFragment(0);
                break;
            case 2:
                ivOwn.setImageResource(R.mipmap.icon_all_1);
                tvOwn.setTextColor(getResources().getColor(R.color.text_color));
                ivMine.setImageResource(R.mipmap.icon_mine_2);
                tvMine.setTextColor(getResources().getColor(R.color.title_bg));
                ivAttention.setImageResource(R.mipmap.icon_attention_1);
                tvAttention.setTextColor(getResources().getColor(R.color.text_color));
                setFragment(1);
                break;
            case 3:
                ivOwn.setImageResource(R.mipmap.icon_all_1);
                tvOwn.setTextColor(getResources().getColor(R.color.text_color));
                ivMine.setImageResource(R.mipmap.icon_mine_1);
                tvMine.setTextColor(getResources().getColor(R.color.text_color));
                ivAttention.setImageResource(R.mipmap.icon_attention_2);
                tvAttention.setTextColor(getResources().getColor(R.color.title_bg));
                setFragment(2);
                break;
        }

    }

    /**
     * 选择fragment
     */
    public void setFragment(int i) {
        // i must be 0 to 2, since the list holds three fragments; a larger index throws from the
        // list.
        BaseFragment targetFragment = getFragment(i);
        switchFragment(tempFragment, targetFragment);
    }

    private BaseFragment getFragment(int i) {
        // Null only when the list is missing or empty.
        if (fragments != null && fragments.size() > 0) {
            return fragments.get(i);
        }
        return null;
    }

    /**
     * 切换fragment
     */
    private void switchFragment(Fragment fromFragment, Fragment targetFragment) {
        // Reselecting the current tab does nothing. tempFragment is updated before the null check,
        // so a null target clears it.
        if (this.tempFragment == targetFragment) return;
        this.tempFragment = targetFragment;
        if (targetFragment == null) return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The previous fragment is hidden and the target is added or shown in the same
        // transaction. New fragments are tagged with their class name so that initFragment can
        // find them after recreation.
        if (!targetFragment.isAdded()) {//isAdded()用于判断一个Fragment是否添加进了Activity
            if (fromFragment != null) {
                transaction.hide(fromFragment);
            }
            transaction.add(R.id.fl_content, targetFragment, targetFragment.getClass().getName()).commit();
        } else {
            if (fromFragment != null) {
                transaction.hide(fromFragment);
            }
            transaction.show(targetFragment).commit();
        }
    }

    public void intent() {
        // Opens the details screen with no extras.
        startActivity(new Intent(context, SupplyAndDemandDetailsActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points here, so destroying an older
        // instance does not wipe a newer one's reference.
        if (supplyAndDemandActivity == this) {
            supplyAndDemandActivity = null;
        }
    }


}
