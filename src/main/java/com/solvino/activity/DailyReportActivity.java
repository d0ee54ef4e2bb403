/*
 * Builds a daily text report of grain intake for the signed-in user and shows it in a selectable,
 * scrollable view. Setup reads the user's level and id from the "user" preferences, takes the date
 * from the launching intent and picks a default weight unit. A background thread then fetches the
 * higher-level region ids and posts message 6, which runs the first report query. Every query runs
 * on its own thread, writes the shared report fields, then posts numbered messages to the
 * main-thread handler, which hides the progress dialog, shows a toast or fills in the report.
 */
package com.solvino.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.caledarDialog.CalendarDialog;
import com.solvino.caledarDialog.CalendarInterface;
import com.solvino.custom.ProgressDialog;
import com.solvino.util.CalenderUtil;
import com.solvino.util.GetServeInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

/**
 * 简报生成界面
 */
public class DailyReportActivity extends Activity {
    private String TAG = "DailyReportActivity";
    private LinearLayout lin_unit;//单位
    private LinearLayout lin_time;//日期

    private Button btn_level;//级别
    private Button btn_search;//查询

    /**
     * Held as a field so the anonymous listeners and worker threads can reach the activity for
     * dialogs, toasts and server calls.
     */
    private Context context = this;
    private String[] unitStr;
    /**
     * Index into unitStr, and the same index picks the "weightunit" value sent with each query;
     * default 1, and initSetting changes it to 2 for level "3" or 3 for level "2".
     */
    private int currUnit = 1;
    private String unit;
    private SharedPreferences sp_user;
    private String userlevel;//用户级别
    private String userid;//用户编号
    private String date;//日期
    /**
     * Region ids above the user, filled by getadd or getHighadd; they are sent only when the level
     * button has switched the query to the higher level (isSelf false).
     */
    private String repotrProvinceid = "";//简报省级别ID
    private String reportCityid = "";//简报市级别ID
    private String reportCoutyid = "";//简报县级别ID
    /**
     * Level sent to the server; it starts equal to userlevel and is moved one step up by the level
     * button.
     */
    private String searchLevel;//查询的级别
    /**
     * True while the report is for the user's own level; it decides whether queries send userid or
     * one of the stored higher-level ids, and which wording setHighData uses.
     */
    private boolean isSelf = true;

    private TextView tv_unit;
    private TextView tv_time;
    private TextView tv_content, tv_bottom;
    private ProgressDialog progress;
    //简报数据
    private String allnum = "", alljing = "", allxian = "";
    /**
     * Report figures written by worker threads and read by setData or setHighData on the main
     * thread; the message that triggers the read is posted only after the writes finish.
     */
    private String countynum = "", countyjing = "", countyxian = "";
    private String localnum = "", localjing = "", localxian = "";
    /**
     * Filled only by getHighInfo and used only in the higher-level report text.
     */
    private String data1 = "", data2 = "", data3 = "";
    /**
     * Price range ends; each is reset to "" before a reply is read, so a missing price shows as an
     * empty side of the "-" range.
     */
    private String jingmin = "", jingmax = "";
    private String xianmin = "", xianmax = "";
    /**
     * Last report text built; tv_content shows it and the copy dialog reads it from there.
     */
    private String content;

    /**
     * Created on the main thread, so handleMessage runs there; worker threads touch the UI only
     * through these message codes. Codes 101 to 106 show toasts, 1 shows the progress dialog, 0
     * and 2 hide it, and 6, 7 and 8 start a query or render a report.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    Toast.makeText(context, "暂无上报点，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 104:
                    Toast.makeText(context, "提交失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 105:
                    Toast.makeText(context, "当前暂未上报，无法生成简报，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 106:
                    Toast.makeText(context, "参数解析错误！", Toast.LENGTH_SHORT).show();
                    break;

                case 1:
                    progress.show();
                    break;
                case 2:
                    progress.dismiss();
                    break;

                case 0:
                    progress.dismiss();
                    break;
                // Posted after the region ids load, so the first report runs only once the ids it
                // may need are set.
                case 6:
                    getData();
                    break;
                case 7:
                    setData();
                    break;
                case 8:
                    setHighData();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        init();
        initSetting();
        initListener();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
    }

    private void init() {
        // One progress dialog is reused for every query; messages 1 and 2 show and hide it.
        progress = new ProgressDialog.Builder(context).create();
        sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
        userlevel = sp_user.getString("userlevel", "");
        // Queries start at the user's own level until the level button is pressed.
        searchLevel = userlevel;
        // Sent as graindepotid for level "6" and as the province, city or county id in own-level
        // queries, so the same stored id serves every level.
        userid = sp_user.getString("id", "");

        lin_unit = (LinearLayout) findViewById(R.id.lin_unit);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        btn_level = (Button) findViewById(R.id.btn_level);
        lin_time = (LinearLayout) findViewById(R.id.lin_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        btn_search = (Button) findViewById(R.id.btn_search);

        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);

        // Order is fixed: position i here must match the i-th "weightunit" branch in getInfo and
        // getHighInfo, or the unit label and the numbers sent would not agree.
        unitStr = new String[4];
        unitStr[0] = "公斤";
        unitStr[1] = "吨";
        unitStr[2] = "万吨";
        unitStr[3] = "亿斤";
    }

    private void initSetting() {
        // This date fills the date label, goes out with every query and starts each report
        // sentence.
        date = getIntent().getStringExtra("date");
        tv_time.setText(date);

        // For example, level "3" gives currUnit 2, so the label shows unitStr[2] and queries send
        // weightunit "10000".
        if (userlevel.equals("3")) {
            currUnit = 2;
        } else if (userlevel.equals("2")) {
            currUnit = 3;
        }
        unit = unitStr[currUnit];
        tv_unit.setText(unit);

        //设置可复制
        tv_content.setTextIsSelectable(true);
        //设置滚动
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_bottom.setText(getResources().getString(R.string.bottom));

        // Level "2" has nothing above it, so its level button is made unclickable.
        if (userlevel.equals("2")) btn_level.setClickable(false);//省只能看到自己

        // Level "6" loads its ids from the depot record, and other levels load them from the user
        // record; level "2" loads nothing and makes no first query, so its first report waits for
        // the search button.
        if (userlevel.equals("6")) {
            getadd();
        } else {
            if (!userlevel.equals("2")) getHighadd();
        }
    }

    private void initListener() {
        // Unit changes only update the label and currUnit; the shown report keeps its old numbers
        // until the next search.
        lin_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("请选择单位")
                        .setIcon(R.mipmap.ic_dialog_info)
                        .setCancelable(false)
                        .setSingleChoiceItems(unitStr, currUnit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen row index is also the index the query methods use to
                                // pick the weightunit value.
                                currUnit = which;
                                unit = unitStr[currUnit];
                                tv_unit.setText(unit);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });

        lin_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStartTime();
            }
        });

        // Toggles between the user's own level and one level up; nothing is fetched until the
        // search button is pressed.
        btn_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelf) {
                    // A level "6" account goes up to county "4" only when getadd found a county
                    // id; otherwise it goes to city "3". For example, an empty reportCoutyid gives
                    // searchLevel "3".
                    if (userlevel.equals("6")) {
                        if (reportCoutyid != null && !reportCoutyid.equals("")) {
                            searchLevel = "4";//县
                        } else {
                            searchLevel = "3";//市
                        }
                    } else if (userlevel.equals("4")) {
                        searchLevel = "3";//市
                    } else if (userlevel.equals("3")) {
                        searchLevel = "2";//省
                    }
                    // The button's look and caption show which mode is active, so a user can tell
                    // what the next search will query.
                    btn_level.setBackground(getResources().getDrawable(R.drawable.login_code));
                    btn_level.setTextColor(getResources().getColor(R.color.color_white));
                    btn_level.setText("上级");
                    isSelf = false;
                } else {
                    // Going back to the user's own level restores searchLevel, so queries send
                    // userid again.
                    searchLevel = userlevel;
                    btn_level.setBackground(getResources().getDrawable(R.drawable.login_style));
                    btn_level.setTextColor(getResources().getColor(R.color.color_red1));
                    btn_level.setText("本级");
                    isSelf = true;
                }
            }
        });

        // Only a level "6" account in own-level mode uses the depot query; all other cases use the
        // regional query.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userlevel.equals("6")) {
                    if (isSelf) {
                        getInfo();
                    } else {
                        getHighInfo();
                    }
                } else {
                    getHighInfo();
                }
            }
        });

        // Asks before copying the whole report to the clipboard.
        tv_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("复制");
                builder.setMessage("确定要复制简报?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String text = tv_content.getText().toString();
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The report starts with full-width indent spaces; trim removes them from
                        // the copied text.
                        cmb.setText(text.trim());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                // Returning false leaves the long press unconsumed, so the view's own handling,
                // such as text selection, can still run.
                return false;
            }
        });
    }

    /**
     * Runs on message 6 once the region ids have loaded, and picks the query the same way the
     * search button does when it is in own-level mode.
     */
    private void getData() {
        if (userlevel.equals("6")) {//粮库
            getInfo();
        } else {
            getHighInfo();
        }
    }

    /**
     * 时间选择类,显示当前日期
     */
    private void chooseStartTime() {
        // Reads the date back from the label, so the picker opens on the date shown now.
        int[] c = CalenderUtil.calendarToInt(tv_time.getText().toString());

        CalendarDialog.Builder builder = new CalendarDialog.Builder(context);
        builder.setDefaultDate(c[0], c[1], c[2]);
        builder.setOnClickDateListener(new CalendarInterface() {
            public void onClickDate(DialogInterface dialog, int y, int m, int d) {
                String res = CalenderUtil.formatDate(y, m, d);
                tv_time.setText(res);
                // Both the label and the date field are updated, because queries and report text
                // read the field, not the label.
                date = res;
                dialog.dismiss();
            }
        });
        CalendarDialog dialog = builder.create();
        dialog.show();
    }

    private void getadd() {
        // Runs on a worker thread, since it makes a blocking server call; unlike getHighadd it
        // posts no progress messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetServeInfo gsi = new GetServeInfo(context);
                String str_get = gsi.getDataFromServer("/grainplat/handleSaving_goaddGraindepotHandleforApp", null);
                // The reply string "timeout" or "noMore" is checked before JSON parsing, because
                // neither value is JSON.
                if (str_get.equals("timeout")) {
                    handler.sendEmptyMessage(101);
                    return;
                } else if (str_get.equals("noMore")) {
                    handler.sendEmptyMessage(102);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(str_get);
                    JSONObject grainObject = jsonObject.getJSONObject("graindepot");
                    repotrProvinceid = grainObject.getString("provinceid");
                    reportCityid = grainObject.getString("cityid");
                    // County id is optional here; when it is absent reportCoutyid stays "", and
                    // the level button then goes to city level instead of county level.
                    if (!grainObject.isNull("countyid")) {
                        reportCoutyid = grainObject.getString("countyid");
                    }
                    handler.sendEmptyMessage(6);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void getHighadd() {
        // Sends the current date as "uploadday" and reads the higher-level ids from the "user"
        // object in the reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every exit path below posts 2 before any toast, so the progress dialog never
                // stays open.
                handler.sendEmptyMessage(1);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("isapp", "1"));
                params.add(new BasicNameValuePair("uploadday", date));

                GetServeInfo gsi = new GetServeInfo(context);
                String str_get = gsi.getDataFromServer("/grainplat/handleSaving_goaddHandleSavingDay", params);
                if (str_get.equals("timeout")) {
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(101);
                    return;
                } else if (str_get.equals("noMore")) {
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(102);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(str_get);
                    JSONObject userJson = jsonObject.getJSONObject("user");
                    repotrProvinceid = userJson.getString("provinceid");//上级省级ID

                    // Only the ids above or at the user's level are read: province for all, city
                    // for levels "3" and "4", county for "4" alone.
                    if (userlevel.equals("3") || userlevel.equals("4")) {//市、县级用户读取城市ID
                        reportCityid = userJson.getString("cityid");

                        if (userlevel.equals("4")) {//县级用户读取区县ID
                            reportCoutyid = userJson.getString("countyid");
                        }
                    }
                    // Hides progress first, then message 6 starts the first report, which may use
                    // the ids just stored.
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(6);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(106);
                }
            }
        }).start();
    }


    /**
     * Depot-level query for level "6" accounts: it sends the stored user id as graindepotid, with
     * the date and the unit factor, and renders through message 7.
     */
    private void getInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("graindepotid", userid));
                params.add(new BasicNameValuePair("uploaddate", date));
                // currUnit maps to the factor sent: 0 gives "0.001", 1 gives "1", 2 gives "10000",
                // 3 gives "50000".
                if (currUnit == 0) {
                    params.add(new BasicNameValuePair("weightunit", "0.001"));
                } else if (currUnit == 1) {
                    params.add(new BasicNameValuePair("weightunit", "1"));
                } else if (currUnit == 2) {
                    params.add(new BasicNameValuePair("weightunit", "10000"));
                } else if (currUnit == 3) {
                    params.add(new BasicNameValuePair("weightunit", "50000"));
                }

                GetServeInfo gsi = new GetServeInfo(context);
                // A "noMore" reply here means nothing has been reported yet, so the user sees
                // toast 105 and not 102.
                String str_get = gsi.getDataFromServer("/grainplat/handleSaving_griandepotBriefReportForApp", params);
                if (str_get.equals("timeout")) {
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(101);
                    return;
                } else if (str_get.equals("noMore")) {
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(105);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(str_get);
                    JSONObject result = jsonObject.getJSONObject("graindepotHandle");
                    // If this branch runs, it posts 2 and 105 without touching the report fields.
                    if (result == null) {
                        handler.sendEmptyMessage(2);
                        handler.sendEmptyMessage(105);
                    } else {
                        allnum = result.getString("socialtotal");
                        alljing = result.getString("socialgengdao");
                        allxian = result.getString("socialshandao");
                        countynum = result.getString("nationaltotal");
                        countyjing = result.getString("nationalgengdao");
                        countyxian = result.getString("nationalshandao");
                        localnum = result.getString("dfgyqyshangpin");
                        localjing = result.getString("dfgyqygengdao");
                        localxian = result.getString("dfgyqyshandao");
                        // A price the reply leaves out shows empty, not the one an earlier search found.
                        jingmin = jingmax = xianmin = xianmax = "";
                        if (!result.isNull("gengdaominprice")) {
                            jingmin = result.getString("gengdaominprice");
                        }
                        if (!result.isNull("gengdaomaxprice")) {
                            jingmax = result.getString("gengdaomaxprice");
                        }
                        if (!result.isNull("shandaominprice")) {
                            xianmin = result.getString("shandaominprice");
                        }
                        if (!result.isNull("shandaomaxprice")) {
                            xianmax = result.getString("shandaomaxprice");
                        }
                        // Progress is hidden before message 7 makes setData render the fields
                        // written above.
                        handler.sendEmptyMessage(2);
                        handler.sendEmptyMessage(7);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(106);
                }
            }
        }).start();
    }


    /**
     * Regional query for province, city or county reports. The id and "sourceflag" it sends depend
     * on searchLevel and isSelf, and it renders through message 8.
     */
    private void getHighInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Exactly one of these three blocks matches, since searchLevel holds one value.
                // Example: level "3" in upper mode gives searchLevel "2", so it sends provinceid =
                // repotrProvinceid and sourceflag "3".
                if (searchLevel.equals("2")) {//简报级别是省就只查询省，不用查看县级
                    if (isSelf) {
                        params.add(new BasicNameValuePair("provinceid", userid));
                    } else {
                        params.add(new BasicNameValuePair("provinceid", repotrProvinceid));
                    }
                    params.add(new BasicNameValuePair("sourceflag", "3"));
                }
                if (searchLevel.equals("3")) {//简报级别是市就只查询市
                    if (isSelf) {
                        params.add(new BasicNameValuePair("cityid", userid));
                    } else {
                        params.add(new BasicNameValuePair("cityid", reportCityid));
                    }
                    params.add(new BasicNameValuePair("sourceflag", "2"));
                }
                if (searchLevel.equals("4")) {
                    if (isSelf) {
                        params.add(new BasicNameValuePair("countyid", userid));
                    } else {
                        params.add(new BasicNameValuePair("countyid", reportCoutyid));
                    }
                    params.add(new BasicNameValuePair("sourceflag", "1"));
                }
                // Date and unit are sent for every level, after the level-specific id.
                params.add(new BasicNameValuePair("uploaddate", date));
                if (currUnit == 0) {
                    params.add(new BasicNameValuePair("weightunit", "0.001"));
                } else if (currUnit == 1) {
                    params.add(new BasicNameValuePair("weightunit", "1"));
                } else if (currUnit == 2) {
                    params.add(new BasicNameValuePair("weightunit", "10000"));
                } else if (currUnit == 3) {
                    params.add(new BasicNameValuePair("weightunit", "50000"));
                }

                GetServeInfo gsi = new GetServeInfo(context);
                String str_get = gsi.getDataFromServer("/grainplat/handleSaving_handleSavingBriefReportForApp", params);
                if (str_get.equals("timeout")) {
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(101);
                    return;
                } else if (str_get.equals("noMore")) {
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(105);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(str_get);
                    // Unlike getInfo, this also reads data1 to data3, which only the regional
                    // report text shows.
                    JSONObject result = jsonObject.getJSONObject("handleSaving");
                    allnum = result.getString("socialtotal");
                    alljing = result.getString("socialgengdao");
                    allxian = result.getString("socialshandao");
                    countynum = result.getString("nationaltotal");
                    countyjing = result.getString("nationalgengdao");
                    countyxian = result.getString("nationalshandao");
                    localnum = result.getString("dfgyqyshangpin");
                    localjing = result.getString("dfgyqygengdao");
                    localxian = result.getString("dfgyqyshandao");
                    data1 = result.getString("data1");
                    data2 = result.getString("data2");
                    data3 = result.getString("data3");
                    // A price the reply leaves out shows empty, not the one an earlier search found.
                    jingmin = jingmax = xianmin = xianmax = "";
                    if (!result.isNull("gengdaominprice")) {
                        jingmin = result.getString("gengdaominprice");
                    }
                    if (!result.isNull("gengdaomaxprice")) {
                        jingmax = result.getString("gengdaomaxprice");
                    }
                    if (!result.isNull("shandaominprice")) {
                        xianmin = result.getString("shandaominprice");
                    }
                    if (!result.isNull("shandaomaxprice")) {
                        xianmax = result.getString("shandaomaxprice");
                    }
                    // Progress is hidden before message 8 makes setHighData render the fields
                    // written above.
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(8);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(106);
                }
            }
        }).start();
    }


    /**
     * Depot report: each figure gets the current unit label, so the label must match the factor
     * the query sent.
     */
    private void setData() {
        // Missing prices show as an empty side of the range, for example "-" when both ends are
        // empty.
        content = "　　截至" + date + "，本库累计入库秋粮" + allnum + unit + "，"
                + "其中国家最低价收购" + countynum + unit + "（粳稻" + countyjing + unit + "、籼稻" + countyxian + unit + "）；"
                + "其中商品粮食收购" + localnum + unit + "（粳稻" + localjing + unit + "、籼稻" + localxian + unit + "）。"
                + "按照国家标准三等稻谷折算，粳稻市场收购价为" + jingmin + "-" + jingmax + "元/百斤，籼稻市场收购价为" + xianmin + "-" + xianmax + "元/百斤。";
        tv_content.setText(content);
    }

    /**
     * Regional report: province level has its own template; city and county share one whose region
     * word depends on isSelf.
     */
    private void setHighData() {
        // Only the province template adds the no-year-on-year-comparison phrases.
        if (searchLevel.equals("2")) {
            content = "　　截至" + date + "，全省累计入库秋粮" + allnum + unit + "，"
                    + "暂无同比。其中地方国有企业收购" + data1 + unit + "（粳稻" + data2 + unit + "、籼稻" + data3 + unit + "），暂无同比。"
                    + "其中最低价收购" + countynum + unit + "（粳稻" + countyjing + unit + "、籼稻" + countyxian + unit + "），暂无同比；"
                    + "国有企业商品粮收购" + localnum + unit + "（粳稻" + localjing + unit + "、籼稻" + localxian + unit + "），暂无同比"
                    + "按照国家标准三等稻谷折算，粳稻市场收购价为" + jingmin + "-" + jingmax + "元/百斤，籼稻市场收购价为" + xianmin + "-" + xianmax + "元/百斤。";
        } else {
            // Stays "" if searchLevel is neither "3" nor "4", and the sentence then names no
            // region.
            String anyLevel = "";
            if (searchLevel.equals("3")) {//查询级别是市
                // Own-level mode says "this city" and upper mode says "the whole city", because an
                // upper-level query covers the wider region.
                anyLevel = isSelf ? "本市" : "全市";
            }
            if (searchLevel.equals("4")) {//查询级别是区县
                anyLevel = isSelf ? "本区/县" : "全区/县";
            }
            // Uses the same figure order as the province template, with data1 to data3 placed
            // before the minimum-price figures.
            content = "　　截至" + date + "，" + anyLevel + "累计入库秋粮" + allnum + unit + "，"
                    + "其中地方国有企业收购" + data1 + unit + "（粳稻" + data2 + unit + "、籼稻" + data3 + unit + "）。"
                    + "其中最低价收购" + countynum + unit + "（粳稻" + countyjing + unit + "、籼稻" + countyxian + unit + "）；"
                    + "国有企业商品粮收购" + localnum + unit + "（粳稻" + localjing + unit + "、籼稻" + localxian + unit + "）。"
                    + "按照国家标准三等稻谷折算，粳稻市场收购价为" + jingmin + "-" + jingmax + "元/百斤，籼稻市场收购价为" + xianmin + "-" + xianmax + "元/百斤。";
        }
        // Replaces any earlier report, and the copy dialog later reads this text.
        tv_content.setText(content);
    }

    //返回键
    public void history_back(View view) {
        // Ends the activity; it appears to be wired to a back button in the layout, since nothing
        // in the code calls it.
        finish();
    }
}
