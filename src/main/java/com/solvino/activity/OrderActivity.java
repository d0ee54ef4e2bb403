/*
 * Hosts two tabs in one container, an order fragment and a query fragment, switched by the b_order
 * and b_query buttons. onCreate reads intent extras into a shared map, shows the order tab, then
 * wires the listeners. loadFragment queues add, show, hide and remove steps on one transaction and
 * commits them together. The order fragment is created once and afterwards only shown, while the
 * query fragment is rebuilt on each query tap as long as the static flag is false. cancelOrder
 * lets outside callers reach the current query fragment.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.custom.ProgressDialog;
import com.solvino.fragement.OrderFragment;
import com.solvino.fragement.QueryFragment;
import com.solvino.util.RequestFocusListener;

import java.util.HashMap;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

public class OrderActivity extends FragmentActivity {

    private String TAG = "OrderActivity";

    private SharedPreferences sp_user;

    private LinearLayout lin_box;
    private Button b_order, b_query;

    private OrderFragment orderFragment;
    private QueryFragment queryFragment;

    public static final int ORDER_FRAGMENT_TYPE = 1;
    public static final int QUERY_FRAGMENT_TYPE = 2;

    private Context context = this;

    /**
     * Static, so its value is shared by every instance and outlives this activity. In this class
     * only newQuery writes it, setting it false, so each later query tap rebuilds the query
     * fragment; the order case of loadFragment ignores it.
     */
    public static boolean flag = true;

    /**
     * Filled in initSetting and handed to OrderFragment.newInstance, so it must hold all five keys
     * before the first loadFragment call.
     */
    private Map<String, Object> map;
    /**
     * The company and kd fields default to empty strings and are read from the intent only when
     * from is "1"; in every other case the map carries empty values for them.
     */
    private String from, companyname = "", companyid = "", kdmc = "", kdid = "";
    private ProgressDialog progress;//进度框


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        init();
        // Must run before loadFragment, because the order fragment is built from map and map is
        // only filled here.
        initSetting();
        loadFragment(ORDER_FRAGMENT_TYPE, flag);
        initListener();
        //添加activity实现销毁所有的activity效果
        ExitApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
    }


    /**
     * 控件初始化
     */
    private void init() {

        sp_user = getSharedPreferences("user", MODE_PRIVATE);

        map = new HashMap<>();

        lin_box = (LinearLayout) findViewById(R.id.lin_box);
        b_order = (Button) findViewById(R.id.b_order);
        b_query = (Button) findViewById(R.id.b_query);

        progress = new ProgressDialog.Builder(context).create();
    }


    /**
     * 数据初始化
     */
    private void initSetting() {
        from = getIntent().getStringExtra("from");

        // Example: from "2" skips these reads, so companyname, companyid, kdmc and kdid all go
        // into the map as empty strings.
        if (from.equals("1")) {
            companyname = getIntent().getStringExtra("companyname");
            companyid = getIntent().getStringExtra("companyid");
            kdmc = getIntent().getStringExtra("kdmc");
            kdid = getIntent().getStringExtra("kdid");
        }

        map.put("from", from);
        map.put("companyname", companyname);
        map.put("companyid", companyid);
        map.put("kdmc", kdmc);
        map.put("kdid", kdid);
    }

    /**
     * 监听器初始化
     */
    private void initListener() {

        lin_box.setOnTouchListener(new RequestFocusListener(context, lin_box));

        b_order.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                b_order.setTextColor(Color.parseColor("#df3031"));
                b_query.setTextColor(Color.parseColor("#ffffff"));
                b_order.setBackgroundResource(R.mipmap.baike_btn_pink_left_f_96);
                b_query.setBackgroundResource(R.mipmap.baike_btn_trans_right_f_96);
                // The order case reads no flag. It shows the existing order fragment, or creates
                // it on first use, and hides the query fragment.
                loadFragment(ORDER_FRAGMENT_TYPE, flag);
            }
        });

        b_query.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                newQuery();
            }
        });
    }

    private void newQuery() {
        b_order.setTextColor(Color.parseColor("#ffffff"));
        b_query.setTextColor(Color.parseColor("#df3031"));
        b_order.setBackgroundResource(R.mipmap.baike_btn_trans_left_f_96);
        b_query.setBackgroundResource(R.mipmap.baike_btn_pink_right_f_96);
        // Set before loading so the query case sees false and builds a new QueryFragment,
        // replacing any earlier one.
        flag = false;
        loadFragment(QUERY_FRAGMENT_TYPE, flag);
    }
    /**
     * 加载orderFragment
     *
     * @param fragmentType
     */
    private void loadFragment(int fragmentType, boolean from) {
        // All steps share this one transaction and are committed at the end, so hiding one tab and
        // showing the other take effect together. The from parameter shadows the field of the same
        // name and is only read in the query case.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (fragmentType) {
            case ORDER_FRAGMENT_TYPE://显示预约

                if (orderFragment == null) {
                    // Fragments restored after a recreation are dropped; fresh ones replace them.
                    removeRestored(ft, "order");
                    removeRestored(ft, "query");
                    orderFragment = OrderFragment.newInstance(context, map);
                    // The default company and kd name come straight from the extras whenever they
                    // are present, regardless of the from check in initSetting.
                    if (getIntent() != null) {
                        if (getIntent().getStringExtra("companyname") != null) {
                            orderFragment.setDefaultCompany(
                                    getIntent().getStringExtra("companyname"));
                        }
                        if (getIntent().getStringExtra("kdmc") != null) {
                            orderFragment.setDefaultKdmc(getIntent().getStringExtra("kdmc"));
                        }
                    }
                    ft.add(R.id.fl_content, orderFragment, "order");
                } else {
                    ft.show(orderFragment);
                }
                try {
                    // Hiding is skipped until the query tab has been opened once.
                    if (queryFragment != null) {
                        ft.hide(queryFragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG,"queryFragment 异常");
                }

                break;
            case QUERY_FRAGMENT_TYPE://显示查询

                // With from true nothing is added here, and the case only hides the order
                // fragment. With false, any old query fragment is removed and a new one is added
                // under the same "query" tag, so the tab starts fresh each time.
                if (!from) {
                    if (queryFragment == null) {
                        queryFragment = QueryFragment.newInstance(context);
                        ft.add(R.id.fl_content, queryFragment, "query");
                    } else {
                        ft.remove(queryFragment);
                        queryFragment = QueryFragment.newInstance(context);
                        ft.add(R.id.fl_content, queryFragment, "query");
                    }
                }


                if (orderFragment != null) {
                    ft.hide(orderFragment);
                }
                break;
            default:
                break;
        }
        ft.commit();
    }

    /**
     * Looks up a fragment by tag and queues its removal on the caller's transaction, so it leaves
     * in the same commit that adds the replacement. When no fragment has that tag it does nothing.
     */
    private void removeRestored(FragmentTransaction ft, String tag) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
        if (restored != null) {
            ft.remove(restored);
        }
    }

    /**
     * 取消订单
     */
    public void cancelOrder(String orderId) {
        try {
            // Forwards to the current query fragment. If none exists yet, the call throws, the
            // catch only logs it, and nothing is cancelled.
            queryFragment.cancelOrder(orderId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "xxx");
        }
    }

    /**
     * Takes a View so it can act as an android:onClick handler. It only finishes the activity.
     */
    public void history_back(View v) {
        finish();
    }
}
