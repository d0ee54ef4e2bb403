/*
 * Hosts three tabs (service info, release, mine) in frame_content. A tab switch hides the visible
 * fragment and adds or shows the target. The intent extra pIndex picks the start tab: 1 opens
 * release, and anything else opens the info tab. Tab numbers 1, 3 and 5 choose which label and
 * icon setTabSelected highlights. mCurrentFragment tracks the visible fragment. Each tab's
 * fragment is created on first use and then reused.
 */
package com.solvino.rebuildthird.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuildthird.fragment.ServiceInfoFragment;
import com.solvino.rebuildthird.fragment.ServiceMineFragment;
import com.solvino.rebuildthird.fragment.ServiceReleaseFragment;

import qiu.niorgai.StatusBarCompat;

public class HongganServiceActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llhome;
    private LinearLayout llRelease;
    private LinearLayout llMine;
    private TextView tvHome;
    private TextView tvMine;
    private TextView tvRelease;
    private ImageView ivHome;
    private ImageView ivRelease;
    private ImageView ivMine;

    /**
     * This must already be set before the first tab tap, because switchFragment hides it.
     * setManager sets it during initView.
     */
    private Fragment mCurrentFragment;
    private FragmentTransaction mTransaction;
    private ServiceInfoFragment homeFragment;
    private ServiceReleaseFragment releaseFragment;
    private ServiceMineFragment mineFragment;

    private int pIndex;

    @Override
    protected int getLayout() {
        return R.layout.layout_honggan_service;
    }

    @Override
    protected void setEvent() {
        llhome.setOnClickListener(this);
        llRelease.setOnClickListener(this);
        llMine.setOnClickListener(this);
    }

    @Override
    protected void initView() {

        // getResources here is the font-scaled override in BaseActivity.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_green1),0);

        findViews();

        // getDataFromIntent must run after findViews, since it highlights a tab. It must run
        // before setManager, which reads pIndex.
        getDataFromIntent();

        setManager();
    }

    private void getDataFromIntent() {
        pIndex = getIntent().getIntExtra("pIndex",0);
        // For example, pIndex 1 highlights tab 3. A missing extra gives 0 and highlights tab 1.
        if(pIndex==1){// 直接进入（3）我要发布
            setTabSelected(3);
        }else{
            setTabSelected(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home:
                // setManager has already created one of homeFragment or releaseFragment, so the
                // null check reuses that fragment instead of adding a second copy.
                if (homeFragment == null) {
                    homeFragment = new ServiceInfoFragment();
                }
                switchFragment(homeFragment);
                setTabSelected(1);
                break;
            case R.id.ll_release:
                if (releaseFragment == null) {
                    releaseFragment = new ServiceReleaseFragment();
                }
                switchFragment(releaseFragment);
                setTabSelected(3);
                break;
            case R.id.ll_mine:
                if (mineFragment == null) {
                    mineFragment = new ServiceMineFragment();
                }
                switchFragment(mineFragment);
                setTabSelected(5);
                break;
        }
    }

    private void switchFragment(Fragment fragment) {
        // Tapping the tab that is already shown does nothing.
        if (mCurrentFragment != fragment) {
            mTransaction = getSupportFragmentManager().beginTransaction();
            // A new fragment is tagged with its class name. setManager uses that tag to find and
            // remove restored copies.
            if (fragment.isAdded() == false) {
                mTransaction.hide(mCurrentFragment).add(R.id.frame_content, fragment, fragment.getClass().getName()).commit();
            } else {
                mTransaction.hide(mCurrentFragment).show(fragment).commit();
            }
            // The field is updated right after commit is queued, so the next switch hides this
            // fragment.
            mCurrentFragment = fragment;
        }
    }

    private void setDefaultTab() {
        tvHome.setTextColor(getResources().getColor(R.color.gray_text));
        tvRelease.setTextColor(getResources().getColor(R.color.gray_text));
        tvMine.setTextColor(getResources().getColor(R.color.gray_text));
        ivHome.setImageResource(R.mipmap.unselect_home_icon);
        ivRelease.setImageResource(R.mipmap.publish_icon);
        ivMine.setImageResource(R.mipmap.unselect_mysl_icon);
    }

    /**
     * setDefaultTab greys out all three tabs first, so only one tab is highlighted. An index other
     * than 1, 3 or 5 leaves all of them grey.
     */
    private void setTabSelected(int index) {
        setDefaultTab();
        switch (index) {
            case 1:
                tvHome.setTextColor(getResources().getColor(R.color.color_green1));
                ivHome.setImageResource(R.mipmap.select_home_icon);
                break;
            case 3:
                tvRelease.setTextColor(getResources().getColor(R.color.color_green1));
                // The release icon is the same in both states, so only the text colour marks this
                // tab as selected.
                ivRelease.setImageResource(R.mipmap.publish_icon);
                break;
            case 5:
                tvMine.setTextColor(getResources().getColor(R.color.color_green1));
                ivMine.setImageResource(R.mipmap.select_mysl_icon);
                break;

        }
    }


    private void setManager() {
        // A single transaction removes the restored fragments and adds the start fragment, and
        // both branches below commit it.
        mTransaction = getSupportFragmentManager().beginTransaction();
        // Fragments restored after the activity is recreated are removed so only the new ones
        // remain in the frame.
        for (String tag : new String[]{ServiceInfoFragment.class.getName(),
                ServiceReleaseFragment.class.getName(), ServiceMineFragment.class.getName()}) {
            Fragment old = getSupportFragmentManager().findFragmentByTag(tag);
            if (old != null) {
                mTransaction.remove(old);
            }
        }
        if(pIndex==1){// 直接进入（3）我要发布
            releaseFragment = new ServiceReleaseFragment();
            mTransaction.add(R.id.frame_content, releaseFragment, ServiceReleaseFragment.class.getName()).commit();
            mCurrentFragment = releaseFragment;
        }else{
            homeFragment = new ServiceInfoFragment();
            mTransaction.add(R.id.frame_content, homeFragment, ServiceInfoFragment.class.getName()).commit();
            mCurrentFragment = homeFragment;
        }
    }

    private void findViews() {
        llhome = (LinearLayout) findViewById(R.id.ll_home);
        llRelease = (LinearLayout) findViewById(R.id.ll_release);
        llMine = (LinearLayout) findViewById(R.id.ll_mine);
        tvHome = (TextView) findViewById(R.id.tv_home);
        tvRelease = (TextView) findViewById(R.id.tv_release);
        tvMine = (TextView) findViewById(R.id.tv_mine);
        ivHome = (ImageView) findViewById(R.id.iv_home);
        ivRelease = (ImageView) findViewById(R.id.iv_release);
        ivMine = (ImageView) findViewById(R.id.iv_mine);
    }

}
