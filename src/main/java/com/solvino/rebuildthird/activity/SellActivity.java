/*
 * Hosts a four-entry bottom bar over a frame: two entries swap fragments in the frame and two open
 * other screens. initView looks up the views, reads the stored user level and the Intent's pIndex,
 * builds the starting fragment and wires the clicks. pIndex 3 starts on SellYuyueFragment with the
 * fourth tab highlighted, and any other value starts on SellMarketFragment with the first.
 * Fragments are created on first use, added to the frame once, then hidden and shown, so each
 * keeps its state while another is on screen.
 */
package com.solvino.rebuildthird.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.solvino.R;
import com.solvino.activity.OrderHighActivity;
import com.solvino.activity.PriceCalculateActivity;
import com.solvino.rebuildthird.fragment.SellMarketFragment;
import com.solvino.rebuildthird.fragment.SellPriceCalculationFragment;
import com.solvino.rebuildthird.fragment.SellPriceTrendFragment;
import com.solvino.rebuildthird.fragment.SellYuyueFragment;

import qiu.niorgai.StatusBarCompat;

public class SellActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llhome;
    private LinearLayout llYellowPage;
    private LinearLayout llMessage;
    private LinearLayout llMine;

    private TextView tvHome;
    private TextView tvYellowPage;
    private TextView tvMessage;
    private TextView tvMine;

    private ImageView ivHome;
    private ImageView ivYellowPage;
    private ImageView ivMessage;
    private ImageView ivMine;

    /**
     * A new transaction is begun each time, because a committed FragmentTransaction cannot be
     * committed again.
     */
    private FragmentTransaction mTransaction;
    private SellMarketFragment sellMarketFragment;
    /**
     * Fragment now visible in frame_content; switchFragment hides it before showing another, so
     * setManager must set it before any tab click.
     */
    private Fragment mCurrentFragment;
    private SellYuyueFragment sellYuyueFragment;
    private SellPriceTrendFragment sellPriceTrendFragment;
    private SellPriceCalculationFragment sellPriceCalculationFragment;
    /**
     * Stored user level; "6" sends the fourth tab to OrderHighActivity instead of its fragment.
     */
    private String userlevel;

    /**
     * Starting tab from the Intent; 3 selects the fourth tab, and a missing or other value selects
     * the first.
     */
    private int pIndex;

    @Override
    protected void setEvent() {
        llhome.setOnClickListener(this);
        llYellowPage.setOnClickListener(this);
        llMessage.setOnClickListener(this);
        llMine.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_green1), 0);
        findViews();
        // Order matters: setTabSelected inside getBaseData needs the views from findViews, and
        // setManager reads the pIndex that getBaseData sets.
        getBaseData();
        setManager();
        setEvent();
    }

    private void getBaseData() {
        userlevel = sp_user.getString("userlevel", "");
        pIndex = getIntent().getIntExtra("pIndex", 0);
        if (pIndex == 3) setTabSelected(4);
        else setTabSelected(1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_home:
                if (sellMarketFragment == null) {
                    sellMarketFragment = new SellMarketFragment();
                }
                switchFragment(sellMarketFragment);
                setTabSelected(1);
                break;

            // This entry and the next open new screens and leave both the tab highlight and the
            // frame unchanged.
            case R.id.ll_yellow_page:
                startActivity(new Intent(context, PriceTrendActivity.class));
                break;

            case R.id.ll_message:
                Intent it = new Intent(context, PriceCalculateActivity.class);
                it.putExtra("flag", "1");
                startActivity(it);
                break;

            case R.id.ll_mine:
                // For level "6" the frame and highlight stay as they are and only
                // OrderHighActivity opens.
                if (userlevel.equals("6")) {
                    startActivity(new Intent(context, OrderHighActivity.class));
                    break;
                }
                if (sellYuyueFragment == null) {
                    sellYuyueFragment = new SellYuyueFragment();
                }
                switchFragment(sellYuyueFragment);
                setTabSelected(4);
                break;
        }
    }

    /**
     * Does nothing when the target is already shown. Otherwise it hides the current fragment and
     * either adds the target to frame_content on first use or shows the existing instance; going
     * from SellMarketFragment to SellYuyueFragment adds it the first time and only shows it later.
     */
    private void switchFragment(Fragment fragment) {
        if (mCurrentFragment != fragment) {
            mTransaction = getSupportFragmentManager().beginTransaction();
            if (!fragment.isAdded()) {
                mTransaction.hide(mCurrentFragment).add(R.id.frame_content, fragment).commit();
            } else {
                mTransaction.hide(mCurrentFragment).show(fragment).commit();
            }
            mCurrentFragment = fragment;
        }
    }

    private void setDefaultTab() {
        tvHome.setTextColor(getResources().getColor(R.color.gray_text));
        tvYellowPage.setTextColor(getResources().getColor(R.color.gray_text));
        tvMessage.setTextColor(getResources().getColor(R.color.gray_text));
        tvMine.setTextColor(getResources().getColor(R.color.gray_text));

        ivHome.setImageResource(R.mipmap.unselect_home_icon);
        ivYellowPage.setImageResource(R.mipmap.unselect_company_icon);
        ivMessage.setImageResource(R.mipmap.unselect_message_icon);
        ivMine.setImageResource(R.mipmap.unselect_mysl_icon);
    }

    /**
     * All four tabs are reset to gray first, so at most one is highlighted; an index outside 1 to
     * 4 leaves all of them gray.
     */
    private void setTabSelected(int index) {
        setDefaultTab();
        switch (index) {
            case 1:
                tvHome.setTextColor(getResources().getColor(R.color.color_green1));
                ivHome.setImageResource(R.mipmap.select_home_icon);
                break;
            case 2:
                tvYellowPage.setTextColor(getResources().getColor(R.color.color_green1));
                ivYellowPage.setImageResource(R.mipmap.select_company_icon);
                break;
            case 3:
                tvMessage.setTextColor(getResources().getColor(R.color.color_green1));
                ivMessage.setImageResource(R.mipmap.select_message_icon);
                break;
            case 4:
                tvMine.setTextColor(getResources().getColor(R.color.color_green1));
                ivMine.setImageResource(R.mipmap.select_mysl_icon);
                break;
        }
    }

    private void setManager() {
        // The removals and the add below share this one transaction and a single commit.
        mTransaction = getSupportFragmentManager().beginTransaction();
        // Fragments restored into the frame after recreation are dropped, so only one starting
        // fragment is shown.
        List<Fragment> restored = getSupportFragmentManager().getFragments();
        if (restored != null) {
            for (Fragment f : restored) {
                if (f != null && f.getId() == R.id.frame_content) mTransaction.remove(f);
            }
        }
        // Only the starting fragment is created here; the other one is created on its first tab
        // click.
        if (pIndex == 3) {
            sellYuyueFragment = new SellYuyueFragment();
            mTransaction.add(R.id.frame_content, sellYuyueFragment).commit();
            mCurrentFragment = sellYuyueFragment;
        } else {
            sellMarketFragment = new SellMarketFragment();
            mTransaction.add(R.id.frame_content, sellMarketFragment).commit();
            mCurrentFragment = sellMarketFragment;
        }
    }

    private void findViews() {
        llhome = (LinearLayout) findViewById(R.id.ll_home);
        llYellowPage = (LinearLayout) findViewById(R.id.ll_yellow_page);
        llMessage = (LinearLayout) findViewById(R.id.ll_message);
        llMine = (LinearLayout) findViewById(R.id.ll_mine);

        tvHome = (TextView) findViewById(R.id.tv_home);
        tvYellowPage = (TextView) findViewById(R.id.tv_yellow_page);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvMine = (TextView) findViewById(R.id.tv_mine);

        ivHome = (ImageView) findViewById(R.id.iv_home);
        ivYellowPage = (ImageView) findViewById(R.id.iv_yellow_page);
        ivMessage = (ImageView) findViewById(R.id.iv_message);
        ivMine = (ImageView) findViewById(R.id.iv_mine);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_sell;
    }
}
