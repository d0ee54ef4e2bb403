package com.solvino.rebuild.activity;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.base.BaseActivity;
import com.solvino.rebuild.bean.ret.Result;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.fragment.order.ConsignFragment;
import com.solvino.rebuild.fragment.order.MessageFragment;
import com.solvino.rebuild.fragment.order.OrderDetailsFragment;
import com.solvino.rebuild.fragment.order.OrderFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts three tab fragments (orders, consign, message) in fl_content. Tabs are switched by
 * hide/show rather than replace, so a fragment keeps its state once it has been added.
 */
public class PlantingOrdersActivity extends BaseActivity implements View.OnClickListener {
    public static int PAGE = 0;
    public static final int ADD = 1;
    public static final int UPDATE = 2;
    /**
     * Set in initView to the most recently created instance, so other classes can reach this
     * activity's public navigation methods.
     */
    public static PlantingOrdersActivity plantingOrdersActivity;
    private LinearLayout llBack;
    private LinearLayout llMessage;
    private ImageView ivMessage;
    private TextView tvMessage;
    private LinearLayout llConsign;
    private ImageView ivConsign;
    private TextView tvConsign;
    private LinearLayout llOrder;
    private ImageView ivOrder;
    private TextView tvOrder;
    private FrameLayout flContent;
    private Fragment tempFragment;
    private List<Fragment> fragments;
    /**
     * Selected tab, 1 to 3. It defaults to 1 (orders) and is overwritten by the "page" intent
     * extra.
     */
    private int mFlag = 1;
    private TextView tv_number;
    private LinearLayout ll_number;

    private void findViews() {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llMessage = (LinearLayout) findViewById(R.id.ll_message);
        ivMessage = (ImageView) findViewById(R.id.iv_message);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        llConsign = (LinearLayout) findViewById(R.id.ll_consign);
        ivConsign = (ImageView) findViewById(R.id.iv_consign);
        tvConsign = (TextView) findViewById(R.id.tv_consign);
        llOrder = (LinearLayout) findViewById(R.id.ll_order);
        ivOrder = (ImageView) findViewById(R.id.iv_order);
        tvOrder = (TextView) findViewById(R.id.tv_order);
        flContent = (FrameLayout) findViewById(R.id.fl_content);

        ll_number = (LinearLayout) findViewById(R.id.ll_number);
        tv_number = (TextView) findViewById(R.id.tv_number);
    }

    private SharedPreferences sp_user;
    private String userlevel;

    /**
     * A missing key yields "", which is not "-1", so the consign and message tabs are not gated.
     */
    private void getUser_2() {
        sp_user = getSharedPreferences("user", MODE_PRIVATE);
        userlevel = sp_user.getString("userlevel", "");
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_planting_orders;
    }

    @Override
    protected void initView() {
        ((MyApplicantion) getApplication()).addActivity(this);
        // Order matters. userlevel must be loaded before any click. Views and the fragment list
        // must exist before nav(). mFlag must be read from the intent before nav(mFlag) uses it.
        plantingOrdersActivity = this;
        getUser_2();
        findViews();
        initFragment();
        getDataFromIntent();
        nav(mFlag);
        getNumber();
        setEvent();
    }

    /**
     * Shows the unread badge only when the server returns a number other than "0". A null body, a
     * null number, "0" or a failed request all hide it.
     */
    private void getNumber() {
        DBManager.getMessageForNot(sessionid,new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (response.body() != null) {
                    String unreadNumber = response.body().getNumber();
                    if (unreadNumber != null) {
                        if ("0".equals(unreadNumber)) {
                            ll_number.setVisibility(View.GONE);
                        } else {
                            ll_number.setVisibility(View.VISIBLE);
                            tv_number.setText(unreadNumber);
                        }
                    } else {
                        ll_number.setVisibility(View.GONE);
                    }
                } else {
                    ll_number.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                ll_number.setVisibility(View.GONE);
            }
        });
    }


    private void getDataFromIntent() {
        // A value other than 1, 2 or 3 matches no case in nav, so no tab is highlighted and no
        // fragment is shown.
        mFlag = getIntent().getIntExtra("page", 1);
    }

    private void setEvent() {
        llOrder.setOnClickListener(this);
        llConsign.setOnClickListener(this);
        llMessage.setOnClickListener(this);
        llBack.setOnClickListener(this);
    }


    /**
     * List order fixes the indices nav passes to setFragment: 0 is orders, 1 is consign, 2 is
     * message.
     */
    private void initFragment() {
        fragments = new ArrayList<>();
        fragments.add(new OrderFragment());
        fragments.add(new ConsignFragment());
        fragments.add(new MessageFragment());
    }

    /**
     * Highlights the chosen tab with its _2 icon and title_bg colour, resets the others, then
     * shows fragment flag - 1.
     */
    private void nav(int flag) {
        switch (flag) {
            case 1:
                ivOrder.setImageResource(R.mipmap.icon_all_2);
                tvOrder.setTextColor(getResources().getColor(R.color.title_bg));
                ivConsign.setImageResource(R.mipmap.icon_mine_1);
                tvConsign.setTextColor(getResources().getColor(R.color.text_color));
                ivMessage.setImageResource(R.mipmap.icon_message_1);
                tvMessage.setTextColor(getResources().getColor(R.color.text_color));
                setFragment(0);
                break;
            case 2:
                ivOrder.setImageResource(R.mipmap.icon_all_1);
                tvOrder.setTextColor(getResources().getColor(R.color.text_color));
                ivConsign.setImageResource(R.mipmap.icon_mine_2);
                tvConsign.setTextColor(getResources().getColor(R.color.title_bg));
                ivMessage.setImageResource(R.mipmap.icon_message_1);
                tvMessage.setTextColor(getResources().getColor(R.color.text_color));
                setFragment(1);
                break;
            case 3:
                ivOrder.setImageResource(R.mipmap.icon_all_1);
                tvOrder.setTextColor(getResources().getColor(R.color.text_color));
                ivConsign.setImageResource(R.mipmap.icon_mine_1);
                tvConsign.setTextColor(getResources().getColor(R.color.text_color));
                ivMessage.setImageResource(R.mipmap.icon_message_2);
                tvMessage.setTextColor(getResources().getColor(R.color.title_bg));
                setFragment(2);
                break;
        }
    }

    /**
     * index must be 0 to 2, or fragments.get throws.
     */
    public void setFragment(int index) {
        Fragment fragment = getFragment(index);
        switchFragment(tempFragment, fragment);
    }

    //根据position获得相应的Fragment
    private Fragment getFragment(int position) {
        // Returns null only before initFragment has run.
        if (fragments != null && fragments.size() > 0) {
            return fragments.get(position);
        }
        return null;
    }

    /**
     * Does nothing when the target is already current. The first visit adds the fragment, later
     * visits show it, and the previous one is hidden. Fragments are never removed.
     */
    private void switchFragment(Fragment from, Fragment to) {
        if (tempFragment != to) {
            tempFragment = to;
            if (to != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                //判断是否添加
                if (!to.isAdded()) {
                    // 隐藏当前的fragment，添加下一个到Activity中
                    if (from != null) {
                        ft.hide(from);
                    }
                    // commit() only schedules the transaction; it runs later on the main thread.
                    ft.add(R.id.fl_content, to).commit();
                } else {
                    // 隐藏当前的fragment，显示下一个
                    if (from != null) {
                        ft.hide(from);
                    }
                    ft.show(to).commit();
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_order:
                nav(1);
                break;
            case R.id.ll_consign:
                // A userlevel of "-1" sends consign and message taps to the login dialog. The
                // orders tab is always reachable.
                if ("-1".equals(userlevel)) {
                    showLoginDialog();
                } else {
                    nav(2);
                }
                break;
            case R.id.ll_message:
                if ("-1".equals(userlevel)) {
                    showLoginDialog();
                } else {
                    nav(3);
                }

                break;
        }
    }

    public void toAddOrder(int type) {
    }

    /**
     * 跳转到我的订单详情
     */
    public void intoPlantingOrderDetails() {
        // A new instance is created on each call and is not part of the tab list. A later nav(1)
        // hides it and shows OrderFragment, because it has become tempFragment.
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        switchFragment(tempFragment, fragment);
    }

    /**
     * Unlike a tab tap, this does not check userlevel.
     */
    public void toConsign() {
        nav(2);
    }
}
