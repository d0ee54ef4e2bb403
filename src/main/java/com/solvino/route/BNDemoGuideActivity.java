package com.solvino.route;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.solvino.R;
import com.solvino.application.ExitApplication;

import qiu.niorgai.StatusBarCompat;

/**
 * 导航界面。
 * The navigation renderer of the Baidu SDK is not available, so the screen shows the route node
 * that the caller passed under "routePlanNode" as plain text (name, description, coordinates) and
 * a button that ends navigation. The callers in the app pass the start node of the route.
 */
public class BNDemoGuideActivity extends Activity {
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    private TextView tv_name;
    private TextView tv_description;
    private TextView tv_longitude;
    private TextView tv_latitude;
    private Button btn_end;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bn_demo_guide);
        init();
        initSetting();
        initListener();
        ExitApplication.getInstance().addActivity(this);
        // 修改状态栏颜色
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
    }

    private void init() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_description = (TextView) findViewById(R.id.tv_description);
        tv_longitude = (TextView) findViewById(R.id.tv_longitude);
        tv_latitude = (TextView) findViewById(R.id.tv_latitude);
        btn_end = (Button) findViewById(R.id.btn_end);
    }

    private void initSetting() {
        BNRoutePlanNode node = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            node = (BNRoutePlanNode) bundle.getSerializable(ROUTE_PLAN_NODE);
        }
        // Without a node only the hint and the end button are shown.
        if (node == null) {
            return;
        }
        tv_name.setText(getString(R.string.guide_name, node.getName() == null ? "" : node.getName()));
        // The callers pass no description, so the line is shown only when there is one.
        if (node.getDescription() != null && !node.getDescription().equals("")) {
            tv_description.setText(getString(R.string.guide_description, node.getDescription()));
            tv_description.setVisibility(View.VISIBLE);
        }
        tv_longitude.setText(getString(R.string.guide_longitude, String.valueOf(node.getLongitude())));
        tv_latitude.setText(getString(R.string.guide_latitude, String.valueOf(node.getLatitude())));
    }

    private void initListener() {
        // 结束导航
        btn_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
