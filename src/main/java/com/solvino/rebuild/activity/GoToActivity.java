/*
 * Shows a three-column grid of six shortcut tiles and opens the screen for the tapped tile.
 * initView registers the activity with the application, sets up the back button, builds the tile
 * list and then gives it, with the "number" extra, to GoToAdapter. toMain maps a tile's zero-based
 * position to a target screen and closes this page.
 */
package com.solvino.rebuild.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.adapter.GoToAdapter;
import com.solvino.rebuild.base.BaseActivity;
import com.solvino.rebuild.bean.GoToBean;

import java.util.ArrayList;
import java.util.List;

/**
 *  快捷入口页面
 */
public class GoToActivity extends BaseActivity {

    private RecyclerView rvGo;
    private List<GoToBean> mList = new ArrayList<>();
    private ImageButton pull_reback_btn;
    /**
     * The initial empty string is replaced in setData, where getStringExtra yields null if the
     * launching Intent lacks the extra.
     */
    private String number = "";
    /**
     * 页面配置
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_go_to;
    }

    @Override
    protected void initView() {
        MyApplicantion application = (MyApplicantion) getApplication();
        application.addActivity(this);
        rvGo = (RecyclerView) findViewById(R.id.rv_go);
        pull_reback_btn = (ImageButton) findViewById(R.id.pull_reback_btn);
        pull_reback_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // setData must run before setRecyclerView, because the adapter is built from mList and
        // number.
        setData();
        setRecyclerView();
    }

    /**
     *  初始化列表数据
     */
    private void setData() {
        number = getIntent().getStringExtra("number");
        // Each bean carries a one-based id, while toMain switches on positions 0 to 5 in this same
        // order, so inserting or reordering entries needs a matching change in toMain.
        mList.add(new GoToBean(1, "我要卖粮", R.mipmap.icon_go_1));
        mList.add(new GoToBean(2, "我要买粮", R.mipmap.icon_go_2));
        mList.add(new GoToBean(3, "我的供需", R.mipmap.icon_go_3));
        mList.add(new GoToBean(4, "我的委托", R.mipmap.icon_go_4));
        mList.add(new GoToBean(5, "发布订单", R.mipmap.icon_go_5));
        mList.add(new GoToBean(6, "我的信箱", R.mipmap.icon_go_6));
    }

    /**
     *  设置列表布局和适配器
     */
    private void setRecyclerView() {
        // Three columns lay the six tiles out in two rows.
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        rvGo.setLayoutManager(manager);
        GoToAdapter goToAdapter = new GoToAdapter(context, mList, number);
        rvGo.setAdapter(goToAdapter);
    }
    /**
     *  根据点击位置跳转到对应页面
     */
    public void toMain(int id) {
        Intent intent = new Intent();
        // Every case starts its target and finishes this page, so back skips over it; any id
        // outside 0 to 5 does nothing. Positions 3 and 5 both open PlantingOrdersActivity, with
        // "page" 2 and 3 respectively.
        switch (id) {
            case 0:
                intent.setClass(context, InformationReleaseActivity.class);
                intent.putExtra("page", 1);
                startActivity(intent);
                finish();
                break;
            case 1:
                intent.setClass(context, InformationReleaseActivity.class);
                intent.putExtra("page", 2);
                startActivity(intent);
                finish();
                break;
            case 2:
                intent.setClass(context, SupplyAndDemandActivity.class);
                intent.putExtra("page", 2);
                startActivity(intent);
                finish();
                break;
            case 3:
                intent.setClass(context, PlantingOrdersActivity.class);
                intent.putExtra("page", 2);
                startActivity(intent);
                finish();
                break;
            case 4:
                // Position 4 is the only target started without a "page" extra.
                intent.setClass(context, OrderReleaseActivity.class);
                startActivity(intent);
                finish();
                break;
            case 5:
                intent.setClass(context, PlantingOrdersActivity.class);
                intent.putExtra("page", 3);
                startActivity(intent);
                finish();
                break;
        }
    }

}
