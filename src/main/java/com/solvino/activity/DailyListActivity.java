/*
 * Shows the daily report list, and the stored user level decides which list fragment fills the
 * content frame. Levels "2", "3" and "4" get a DailyHighFragment, and any other level gets a
 * DailyCountyFragment; both share a DailyFiltrateFragment that starts hidden and is slid over
 * them. onCreate must run init, initSetting and initListener in that order, because the listeners
 * use fragments that initSetting creates. Button clicks, filter results and returns from the
 * editor reload the list fragment that the level selected, while the fields flag and isShow
 * remember the current data view and filter visibility between clicks.
 */
package com.solvino.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.solvino.fragement.DailyCountyFragment;
import com.solvino.fragement.DailyFiltrateFragment;
import com.solvino.fragement.DailyHighFragment;
import com.solvino.listener.DailyListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

/**
 * @function ：区县和市地日报列表
 * @module ：日报
 */

public class DailyListActivity extends FragmentActivity {

    private Button btn_new;// 新建
    private Button btn_other;// 本期本所导入
    private Button btn_really;// 本所数据生成

    /**
     * 查极查线
     */
    private Button btn_seekd;

    /**
     * 日报下载
     */
    private Button btn_report;
    /**
     * Preferences file "user": "userlevel" is read once in init, but "id" is read again at each
     * check that needs it.
     */
    private SharedPreferences sp_user;
    /**
     * Empty when nothing is stored; every value other than "2", "3" or "4", including empty, takes
     * the county path everywhere in this class.
     */
    private String userlevel;// 用户级别
    private String TAG = "DailyListActivity";

    /**
     * The activity itself, kept in a field so the anonymous listeners can pass it without writing
     * DailyListActivity.this.
     */
    private Context context = this;
    /**
     * True pairs with style "2" and getHighInfo, false with style "1" and getInfo; the seekd
     * button flips it and the filter callback reads it for level-3 users.
     */
    private boolean flag = true; // 标识区县库点

    // Fragment 类型
    public static final int LIST_FRAGMENT_TYPE = 1;
    public static final int FILTRATE_FRAGMENT_TYPE = 2;
    public static final int HIGH_FRAGMENT_TYPE = 3;
    public static final int SUPER_FRAGMENT_TYPE = 4;
    /**
     * Created only on the county path, so it stays null for levels "2", "3" and "4"; the handlers
     * that use it are reached only for other levels or from county-only buttons.
     */
    private DailyCountyFragment countyFragment;
    /**
     * Created only for levels "2", "3" and "4".
     */
    private DailyHighFragment highFragment; // 查极查线
    /**
     * Created on both paths, so it is non-null once initSetting has run, which initListener relies
     * on.
     */
    private DailyFiltrateFragment filtrateFragment;
    /**
     * True means the next toggle will show the filter panel; it starts true because the panel is
     * added hidden.
     */
    private boolean isShow = true;
    private LinearLayout lin_filtrate; // 筛选
    private ImageView iv_filtrate;
    private TextView tv_filtrate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_list);
        // init must come first because initSetting reads userlevel and the views it looks up.
        init();
        initSetting();
        // Must follow initSetting: it registers a callback on filtrateFragment, which loadFrament
        // creates there.
        initListener();
        ExitApplication.getInstance().addActivity(this);
        // 设置状态栏颜色
        StatusBarCompat.setStatusBarColor(DailyListActivity.this,
                getResources().getColor(R.color.color_status_bar));
    }

    /**
     * 初始化
     */
    private void init() {
        sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
        userlevel = sp_user.getString("userlevel", "");
        btn_report = (Button) findViewById(R.id.btn_report);
        btn_seekd = (Button) findViewById(R.id.btn_seekd);
        btn_new = (Button) findViewById(R.id.btn_new);
        btn_other = (Button) findViewById(R.id.btn_other);
        btn_really = (Button) findViewById(R.id.btn_really);
        lin_filtrate = (LinearLayout) findViewById(R.id.lin_filtrate);
        iv_filtrate = (ImageView) findViewById(R.id.iv_filtrate);
        tv_filtrate = (TextView) findViewById(R.id.tv_filtrate);
    }

    /**
     * 设置
     */
    private void initSetting() {
        // 判断用户级别 省或者市级显示隐藏
        if (userlevel.equals("2") || userlevel.equals("3")
                || userlevel.equals("4")) {
            // For these levels new reports are not created here, so the new button is removed and
            // the import button shown.
            btn_new.setVisibility(View.GONE);
            btn_other.setVisibility(View.VISIBLE);
            // 用户级别和ID判断
            if ((!userlevel.equals("3")
                    || !sp_user.getString("id", "").equals("372"))
                    && !userlevel.equals("2")) {
                // Traced per level: "4" shows it; "2" never; "3" shows it unless the stored id is
                // "372".
                btn_really.setVisibility(View.VISIBLE);
            }

            // 用户级别和ID判断查极查线
            if (userlevel.equals("3")
                    && !sp_user.getString("id", "").equals("372")) {
                // Only level "3" users whose id is not "372" get the view switch.
                btn_seekd.setVisibility(View.VISIBLE);
            }
            // The high fragment replaces the county list for these levels; the shared filter is
            // added here too.
            loadFrament(HIGH_FRAGMENT_TYPE);

        } else {
            // 显示区县
            loadFrament(LIST_FRAGMENT_TYPE);
        }

    }

    /**
     * 绑定事件
     */
    private void initListener() {

        // 新建
        btn_new.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Latest record from the county list, or null when there is none.
                Map map = countyFragment.getNewData();
                // Today's date is compared as text with the record's "date", so both must use the
                // yyyy-MM-dd pattern.
                String sysDate = new SimpleDateFormat("yyyy-MM-dd")
                        .format(new Date());
                Intent intent = new Intent(context, DailyEditActivity.class);
                // Null map: isNew "1", nothing carried over. Record already dated today: toast and
                // return without opening the editor. Otherwise the counts are copied forward with
                // isNew "0".
                if (map != null) {
                    // 判断当天日期是否存在
                    if (sysDate.equals(map.get("date"))) {
                        Toast.makeText(context, "当日数据已存在无法新建！", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {
                        // 判断当天日期不存在
                        intent.putExtra("allnum", map.get("allnum").toString());
                        intent.putExtra("alljing",
                                map.get("alljing").toString());
                        intent.putExtra("allxian",
                                map.get("allxian").toString());
                        intent.putExtra("countrynum",
                                map.get("countrynum").toString());
                        intent.putExtra("countryjing",
                                map.get("countryjing").toString());
                        intent.putExtra("countryxian",
                                map.get("countryxian").toString());
                        intent.putExtra("localnum",
                                map.get("localnum").toString());
                        intent.putExtra("localjing",
                                map.get("localjing").toString());
                        intent.putExtra("localxian",
                                map.get("localxian").toString());
                        // Only these four min/max values may be missing and then become empty
                        // strings; the count keys and "keyid" are read with toString, so they must
                        // be present in the map.
                        if (map.get("jingmin") != null) {
                            intent.putExtra("jingmin",
                                    map.get("jingmin").toString());
                        } else {
                            intent.putExtra("jingmin", "");
                        }
                        if (map.get("jingmax") != null) {
                            intent.putExtra("jingmax",
                                    map.get("jingmax").toString());
                        } else {
                            intent.putExtra("jingmax", "");
                        }
                        if (map.get("xianmin") != null) {
                            intent.putExtra("xianmin",
                                    map.get("xianmin").toString());
                        } else {
                            intent.putExtra("xianmin", "");
                        }
                        if (map.get("xianmax") != null) {
                            intent.putExtra("xianmax",
                                    map.get("xianmax").toString());
                        } else {
                            intent.putExtra("xianmax", "");
                        }
                        intent.putExtra("keyid", map.get("keyid").toString());
                        intent.putExtra("date", "");
                        intent.putExtra("isNew", "0");
                    }
                } else {
                    intent.putExtra("isNew", "1");
                }
                intent.putExtra("keyid", "");
                // Request code 1 is matched in onActivityResult, which refreshes the county list
                // when the editor returns result 1.
                startActivityForResult(intent, 1);
            }
        });
        // 本期本所导入
        btn_other.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DailyOtherActivity.class);
                startActivity(intent);
            }
        });
        // 本所数据生成
        btn_really.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        DailyReallyOtherActivity.class);
                startActivity(intent);
            }
        });
        /**
         * 查极查线 我的数据
         */
        btn_seekd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 重置数据后切换区县数据和库点数据
                highFragment.setData();
                // setData runs before either branch so the switch starts from reset data. Example:
                // at first click flag is true, so style "1" and getInfo load and the label becomes
                // "区县数据"; the next click restores style "2" and "库点数据".
                if (flag) {
                    highFragment.setStyle("1");
                    highFragment.getInfo(true, "", false);
                    btn_seekd.setBackground(getResources().getDrawable(
                            R.drawable.login_code));
                    btn_seekd.setTextColor(getResources().getColor(
                            R.color.color_white));
                    btn_seekd.setText("区县数据");
                    flag = false;
                } else {
                    highFragment.setStyle("2");
                    highFragment.getHighInfo(true, "", false);
                    btn_seekd.setBackground(getResources().getDrawable(
                            R.drawable.login_style));
                    btn_seekd.setTextColor(getResources().getColor(
                            R.color.color_red1));
                    btn_seekd.setText("库点数据");
                    flag = true;
                }
            }
        });
        // 日报下载
        btn_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String minDate = "";
                // Levels other than "2", "3" and "4" take their earliest date from the county
                // list; those three read it from highFragment.
                if (!userlevel.equals("2") && !userlevel.equals("3")
                        && !userlevel.equals("4")) {
                    // The fragment read matches the one initSetting loaded for the same level, so
                    // minDate comes from whichever list is on screen.
                    minDate = countyFragment.getFirstDate();
                } else {
                    minDate = highFragment.getFirstDate();
                }
                Intent intent = new Intent(context, DailyReportActivity.class);
                // Passed on unchanged; an empty string arrives if the fragment returns one.
                intent.putExtra("date", minDate);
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
        // 筛选结果
        filtrateFragment.setOnPositiveClickListenerTwo(new DailyListener() {

            @Override
            public void onPositiveClickListenerTwo(String type,
                                                   String orgCode, String date, String depar) {
                // Runs first so the panel closes; after opening it isShow is false, so this call
                // hides it and resets the icon.
                changeFitrateState();
                // 调用查询接口
                if (!userlevel.equals("2") && !userlevel.equals("3")
                        && !userlevel.equals("4")) {
                    // The county list takes no department, so depar is dropped here.
                    countyFragment.setExtrParams(type, orgCode, date);
                    countyFragment.getInfo(true, "", true);
                } else {
                    highFragment.setExtrParams(type, orgCode, date, depar);
                    // Checked in order: level "4" or id "372" (any level) gets style "1"; then
                    // level "2" gets style "3"; remaining level-3 users follow flag, matching the
                    // view the seekd button last chose.
                    if (userlevel.equals("4")
                            || sp_user.getString("id", "").equals("372")) {
                        highFragment.setStyle("1");
                        highFragment.getInfo(true, "", true);
                    } else if (userlevel.equals("2")) {
                        highFragment.setStyle("3");
                        highFragment.getHighInfo(true, "", true);
                    } else {
                        if (flag) {
                            highFragment.setStyle("2");
                            highFragment.getHighInfo(true, "", true);
                        } else {
                            highFragment.setStyle("1");
                            highFragment.getInfo(true, "", true);
                        }
                    }
                }
            }

            @Override
            public void onPositiveClickListener(String s, String s1, String s2) {

            }
        });
    }

    /**
     * 更改筛选状态
     */
    private void changeFitrateState() {
        // The icon and colour show the state being entered: pressed and red when opening, plain
        // grey when closing.
        if (isShow) {
            iv_filtrate.setBackgroundResource(R.mipmap.icon_filter_p);
            tv_filtrate.setTextColor(context.getResources().getColor(
                    R.color.red));
        } else {
            iv_filtrate.setBackgroundResource(R.mipmap.icon_filter);
            tv_filtrate.setTextColor(Color.parseColor("#777777"));
        }
        // Must run before the flip below, because loadFrament reads isShow to pick show or hide.
        loadFrament(FILTRATE_FRAGMENT_TYPE);
        isShow = !isShow;
    }

    /**
     * 加载Fragment
     *
     * @param fragmentType
     */
    private void loadFrament(int fragmentType) {
        // Each call opens and commits its own transaction, including the default branch, which
        // commits an empty one.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        switch (fragmentType) {
            case LIST_FRAGMENT_TYPE:
                if (countyFragment == null) {
                    // After the activity is recreated the fields are null but the fragment manager
                    // can still hold the old fragment under this tag; removing it in the same
                    // transaction keeps a single copy in fl_content.
                    removeRestored(fragmentTransaction, "county");
                    countyFragment = DailyCountyFragment.newInstace(context);
                    fragmentTransaction.add(R.id.fl_content, countyFragment, "county");
                }
                if (filtrateFragment == null) {
                    removeRestored(fragmentTransaction, "filtrate");
                    filtrateFragment = DailyFiltrateFragment.newInstace(this,
                            userlevel);
                    fragmentTransaction.add(R.id.fl_content, filtrateFragment, "filtrate");
                    // Added hidden so the list stays visible until the filter is first toggled.
                    fragmentTransaction.hide(filtrateFragment);
                }
                break;
            case HIGH_FRAGMENT_TYPE:
                if (highFragment == null) {
                    removeRestored(fragmentTransaction, "high");
                    highFragment = DailyHighFragment.newInstace(context,
                            userlevel);
                    fragmentTransaction.add(R.id.fl_content, highFragment, "high");
                }
                if (filtrateFragment == null) {
                    removeRestored(fragmentTransaction, "filtrate");
                    filtrateFragment = DailyFiltrateFragment.newInstace(this,
                            userlevel);
                    fragmentTransaction.add(R.id.fl_content, filtrateFragment, "filtrate");
                    fragmentTransaction.hide(filtrateFragment);
                }
                break;
            case FILTRATE_FRAGMENT_TYPE:
                // The slide animations apply only to this show or hide, not to the adds above.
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
     * Removes the fragment with the given tag, if the manager holds one, as part of the caller's
     * transaction; nothing is removed until that transaction commits.
     */
    private void removeRestored(FragmentTransaction fragmentTransaction, String tag) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
        if (restored != null) {
            fragmentTransaction.remove(restored);
        }
    }

    /**
     * @function ：日报编辑上报回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 新建上报
        if (requestCode == 1 && resultCode == 1) {
            // Result 1 for request code 1: the new report was submitted, so the county list resets
            // its parameters and reloads.
            Toast.makeText(context, "上报日报成功！", Toast.LENGTH_SHORT).show();
            countyFragment.setDataParams();
            countyFragment.getInfo(true, "", false);
            // 编辑更新
        } else if (requestCode == 2 && resultCode == 1) {
            // Result 1 for request code 2: an edit was saved, and the county list reloads the same
            // way.
            Toast.makeText(context, "更新日报成功！", Toast.LENGTH_SHORT).show();
            countyFragment.setDataParams();
            countyFragment.getInfo(true, "", false);
            // 编辑上报
        } else if (requestCode == 2 && resultCode == 2) {
            Toast.makeText(context, "日报上报成功！", Toast.LENGTH_SHORT).show();
            // Result 2 for request code 2 reloads the high fragment: level "4" or id "372" uses
            // getInfo, all others getHighInfo, without consulting flag.
            highFragment.setData();
            if (userlevel.equals("4")
                    || sp_user.getString("id", "").equals("372")) {
                highFragment.getInfo(true, "", false);
            } else {
                highFragment.getHighInfo(true, "", false);
            }
        }
    }

    /**
     * @param v 返回
     */
    public void history_back(View v) {
        // Closes this screen; any list state held here is dropped with it.
        this.finish();
    }
}
