/*
 * Shows a query list and a slide-in filter panel in the same container, plus a totals dialog.
 * onCreate builds both fragments through loadFrament before it wires the listeners, because the
 * filter's confirm listener is attached to the filter fragment created there. Tapping the filter
 * bar, or confirming the filter, toggles the panel through changeFitrateState, and its isShow flag
 * decides whether the panel is shown or hidden. Confirmed filter values go to the query fragment,
 * which then reloads. getTotal stores totals parsed from a JSON string and enables the totals
 * button the first time it completes without a JSON error.
 */
package com.solvino.activity;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.custom.TextViewDialog;
import com.solvino.fragement.HighFiltrateFragment;
import com.solvino.fragement.HighQueryFragment;
import com.solvino.listener.HighFiltrateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class OrderHighActivity extends FragmentActivity {

    private String TAG = "OrderHighActivity";

    private SharedPreferences sp_user;

    public static final int QUERY_FRAGMENT_TYPE = 1;
    public static final int FILTRATE_FRAGMENT_TYPE = 2;

    private HighQueryFragment queryFragment;
    private HighFiltrateFragment filtrateFragment;

    private List<Map<String, Object>> data;

    private TextView tv_title, tv_filtrate;
    private LinearLayout lin_filtrate;
    private ImageView iv_filtrate;
    private Button btn_all;

    private Context context = this;

    private String userlevel;
    /**
     * True means the next toggle opens the panel. changeFitrateState flips it after each load.
     */
    private boolean isShow = true;

    /**
     * Hold the totals shown in the btn_all dialog. They stay empty strings until getTotal runs.
     */
    private String xiandao = "", daogu = "", xiaomai = "", jingdao = "";



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_high);
        init();
        initSetting();
        // Must come after initSetting, because it attaches a listener to filtrateFragment, which
        // is created there.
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
        userlevel = sp_user.getString("userlevel", "");
        data = new ArrayList<>();
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_all = (Button) findViewById(R.id.btn_all);
        lin_filtrate = (LinearLayout) findViewById(R.id.lin_filtrate);
        iv_filtrate = (ImageView) findViewById(R.id.iv_filtrate);
        tv_filtrate = (TextView) findViewById(R.id.tv_filtrate);
    }


    /**
     * 初始化数据
     */
    private void initSetting() {
        tv_title.setText("在线预约");
        loadFrament(QUERY_FRAGMENT_TYPE);
        // Stays disabled until getTotal first completes without a JSON error, so the dialog cannot
        // open before any totals arrive.
        btn_all.setEnabled(false);
    }

    /**
     * 监听器初始化
     */
    private boolean isFirst = true;
    private void initListener() {
        lin_filtrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFitrateState();
            }
        });

        filtrateFragment.setOnPositiveClickListener(new HighFiltrateListener() {
            @Override public void onPositiveClikListener(String state, String startTime,
                    String endTime, String grawlity, String grawlity2, String safe, String warm) {
                Log.d(TAG, "state:" + state + " startTime:" + startTime + " endTime:" + endTime);
                // Runs first so the open panel closes: isShow is false while the panel is open, so
                // this call hides it and restores the grey icon and text.
                changeFitrateState();
                queryFragment.setExtrParams(state, startTime, endTime, grawlity, grawlity2, safe,
                        warm);
                queryFragment.getInfo(true, "", true);
            }
        });

        btn_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextViewDialog.Builder builder = new TextViewDialog.Builder(OrderHighActivity.this);
                builder.setTitle("汇总");
                Log.d(TAG, "totalmap：" + xiandao + ":" + xiaomai + ":" + jingdao);
                builder.setOne("籼稻：" + xiandao + "吨");
                builder.setTwo("小麦：" + xiaomai + "吨");
                builder.setThr("粳稻：" + jingdao + "吨");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Example: with isShow true the icon and label take the red style, loadFrament shows the
     * panel, and isShow becomes false. The next call greys them, hides the panel and sets isShow
     * back to true. The flip must follow loadFrament, because that method reads isShow.
     */
    private void changeFitrateState() {
        if (isShow) {
            iv_filtrate.setBackgroundResource(R.mipmap.icon_filter_p);
            tv_filtrate.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            iv_filtrate.setBackgroundResource(R.mipmap.icon_filter);
            tv_filtrate.setTextColor(Color.parseColor("#777777"));
        }
        loadFrament(FILTRATE_FRAGMENT_TYPE);
        isShow = !isShow;
    }



    /**
     * 加载各类fragment
     *
     * @param flag
     */
    private void loadFrament(int flag) {

        // The query case builds both fragments on its first call, adding the filter panel hidden
        // into fl_content beside the list, and later calls add nothing. The filter case only shows
        // or hides that panel.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (flag) {
            case QUERY_FRAGMENT_TYPE:

                if (queryFragment == null) {
                    removeRestored(ft, "query");
                    queryFragment = HighQueryFragment.newInstace(context, userlevel);
                    ft.add(R.id.fl_content, queryFragment, "query");
                }

                if (filtrateFragment == null) {
                    removeRestored(ft, "filtrate");
                    filtrateFragment = HighFiltrateFragment.newInstace(context);
                    ft.add(R.id.fl_content, filtrateFragment, "filtrate");
                    // Hidden in the same transaction that adds it, so the panel starts closed,
                    // which matches the starting value isShow true.
                    ft.hide(filtrateFragment);
                }

                break;
            case FILTRATE_FRAGMENT_TYPE:
                // The animations apply only to the show or hide steps queued after this call, so
                // it must come first.
                ft.setCustomAnimations(R.anim.push_top_in,
                        R.anim.push_top_out);
                if (isShow) {
                    ft.show(filtrateFragment);
                } else {
                    ft.hide(filtrateFragment);
                }
                break;
            default:
                break;
        }

        ft.commit();
    }

    private void removeRestored(FragmentTransaction ft, String tag) {
        // Removes a fragment with this tag in the caller's transaction, so it is gone by the time
        // the fresh one is added. When none is found it does nothing.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
        if (restored != null) {
            ft.remove(restored);
        }
    }

    public void getTotal(String total_json) {
        try {
            // An empty string sets every total, daogu included, to "0".
            if (total_json.equals("")) {
                xiandao = "0";
                daogu = "0";
                xiaomai = "0";
                jingdao = "0";
            } else {
                JSONObject totals = new JSONObject(total_json);

                // A missing key throws. Fields assigned earlier keep their new values and the
                // button state does not change: for example, if only the second key is missing,
                // xiandao is updated while xiaomai and jingdao keep their old values.
                xiandao = totals.getString("籼稻");
                xiaomai = totals.getString("小麦");
                jingdao = totals.getString("粳稻");
            }
            // isFirst makes enabling a one-time step. Later calls only refresh the values.
            if (isFirst) {
                btn_all.setEnabled(true);
                isFirst = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void history_back(View v) {
        finish();
    }
}
