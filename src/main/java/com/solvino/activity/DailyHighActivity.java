/*
 * Shows a daily grain-purchase report as a swipeable stack of seven cards, lets the user edit it,
 * and posts it to the server. There are two ways in. An empty "keyid" extra starts getInfo, which
 * fetches current figures on a worker thread and sends message 4 so the cards are built on the
 * main thread. A non-empty one makes getFace read every figure from Intent extras and build the
 * cards at once. The string fields carry the figures between these steps: checkData copies edited
 * card values back into them and gotoSubmit sends them as form parameters, with Handler message
 * codes carrying results from worker threads back to the UI.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.adapter.CardHighAdapter;
import com.solvino.application.ExitApplication;
import com.solvino.custom.ProgressDialog;
import com.solvino.util.CardItem;
import com.solvino.util.GetServeInfo;
import com.solvino.util.ShadowTransformerNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class DailyHighActivity extends Activity {

    /**
     * The activity itself serves as the Context for dialogs, toasts and GetServeInfo, including
     * inside the worker threads started by getInfo and gotoSubmit.
     */
    private Context context = this;
    private Button btn_submit;
    private LinearLayout lin_view;
    private ShadowTransformerNew mShadow;
    /**
     * Holds the seven cards in the order added in init; checkData and the change methods address
     * them by that index.
     */
    private CardHighAdapter mCardAdapter;
    private ViewPager mViewPager;
    private TextView tv_bottom;

    private SharedPreferences sp_user;
    private ProgressDialog progress;

    /**
     * Each First flag makes its change method read the card-4 baseline into the matching oth*
     * field only on its first call; later calls reuse the cached value.
     */
    private boolean isNumFirst = true;
    /**
     * Baseline society-wide values captured when data loads, from the server or from extras. The
     * change methods add the entered number to this baseline, not to the card's current value, so
     * repeated edits replace each other: with socTotal "100", changeNum("5") shows 105.0 and a
     * later changeNum("7") shows 107.0, not 112.0.
     */
    private String socTotal = "", othTotal = "";
    private boolean isJDFirst = true;
    private String socJingdao = "", othJingdao = "";
    private boolean isXDFirst = true;
    private String socXiandao = "", othXiandao = "";

    /**
     * One count, jingdao and xiandao triple per card 0 to 5, in card order; they feed the cards in
     * init and are refreshed from the cards by checkData before submission.
     */
    private String allnum = "", alljing = "", allxian = "";
    private String countynum = "", countyjing = "", countyxian = "";
    private String localnum = "", localjing = "", localxian = "";
    private String othernum = "", otherjing = "", otherxian = "";
    private String isappnum = "", isappjing = "", isappxian = "";
    private String noappnum = "", noappjing = "", noappxian = "";
    /**
     * Minimum and maximum prices for card 6, the only card that fills both middle CardItem slots.
     */
    private String jingmin = "", jingmax = "";
    private String xianmin = "", xianmax = "";
    /**
     * Read from the server's handleSaving object; a value of "0" clears isOk so the submit button
     * is not made visible.
     */
    private String completeflag = "";
    private String date = "";
    private String keyid = "";

    /**
     * Serves two roles: at build time it decides whether init makes the submit button visible, and
     * during checkData it carries the validation result. It starts true, so the extras path always
     * shows the button.
     */
    private boolean isOk = true;

    /**
     * Read from the "user" preferences; it decides which region ids getInfo copies from the
     * server. Region ids left empty are omitted from the submission.
     */
    private String userlevel;
    private String repotrProvinceid = "";
    private String reportCityid = "";
    private String reportCoutyid = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_high);
        // Starts one of the two loading paths before the activity is registered and the status bar
        // is coloured.
        isNew();
        ExitApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.color_status_bar));
    }

    /**
     * The keyid extra selects the mode: empty means a new report whose figures come from the
     * server, otherwise an existing report whose figures arrive as extras. The extra must be
     * present, since equals is called on it directly.
     */
    private void isNew() {
        progress = new ProgressDialog.Builder(context).create();
        sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
        userlevel = sp_user.getString("userlevel", "");
        keyid = getIntent().getStringExtra("keyid");
        if (keyid.equals("")) {
            getInfo();
        } else {
            // Drops the last two characters, so a 7-character extra becomes its first 5
            // characters. The shortened value is sent as handleSaving.keyid and routes gotoSubmit
            // to the update endpoint.
            keyid = keyid.substring(0, keyid.length() - 2);
            getFace();
        }
    }

    /**
     * Copies every figure from the extras (note the extra names differ from the fields, such as
     * "othnum" for othernum). It then sets the soc* baselines from the all* values and builds the
     * UI immediately, since it already runs on the main thread.
     */
    private void getFace() {
        allnum = getIntent().getStringExtra("allnum");
        alljing = getIntent().getStringExtra("alljing");
        allxian = getIntent().getStringExtra("allxian");
        socTotal = allnum;
        socJingdao = alljing;
        socXiandao = allxian;
        countynum = getIntent().getStringExtra("countynum");
        countyjing = getIntent().getStringExtra("countyjing");
        countyxian = getIntent().getStringExtra("countyxian");
        localnum = getIntent().getStringExtra("localnum");
        localjing = getIntent().getStringExtra("localjing");
        localxian = getIntent().getStringExtra("localxian");
        othernum = getIntent().getStringExtra("othnum");
        otherjing = getIntent().getStringExtra("othjing");
        otherxian = getIntent().getStringExtra("othxian");
        isappnum = getIntent().getStringExtra("isAppnum");
        isappjing = getIntent().getStringExtra("isAppjing");
        isappxian = getIntent().getStringExtra("isAppxian");
        noappnum = getIntent().getStringExtra("noAppnum");
        noappjing = getIntent().getStringExtra("noAppjing");
        noappxian = getIntent().getStringExtra("noAppxian");
        jingmin = getIntent().getStringExtra("jingmin");
        jingmax = getIntent().getStringExtra("jingmax");
        xianmin = getIntent().getStringExtra("xianmin");
        xianmax = getIntent().getStringExtra("xianmax");
        date = getIntent().getStringExtra("date");
        init();
        initSetting();
        initListener();
    }

    /**
     * Can run either directly from getFace or from handler case 4 after getInfo. When isOk is
     * false at that point the button's visibility is left as the layout defines it.
     */
    private void init() {
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        lin_view = (LinearLayout) findViewById(R.id.lin_view);
        if (isOk) {
            btn_submit.setVisibility(View.VISIBLE);
        }
        mCardAdapter = new CardHighAdapter();
        // Arguments are title, count, a second slot left empty for total cards, jingdao, xiandao
        // and date; card 6 passes min/max pairs instead.
        mCardAdapter.addCardItem(new CardItem("全社会累计收购", allnum, "", alljing, allxian, date));
        mCardAdapter.addCardItem(new CardItem("国家最低价累计收购", countynum, "", countyjing, countyxian, date));
        mCardAdapter.addCardItem(new CardItem("商品累计收购", localnum, "", localjing, localxian, date));
        mCardAdapter.addCardItem(new CardItem("其他社会主体商品累计收购", othernum, "", otherjing, otherxian, date));
        mCardAdapter.addCardItem(new CardItem("纳入app系统累计收购", isappnum, "", isappjing, isappxian, date));
        mCardAdapter.addCardItem(new CardItem("未纳入APP系统累计收购", noappnum, "", noappjing, noappxian, date));
        mCardAdapter.addCardItem(new CardItem("收购价格", jingmin, jingmax, xianmin, xianmax, date));

        // The transformer is given both the pager and the adapter; passing false to
        // setPageTransformer keeps the normal drawing order of pages.
        mShadow = new ShadowTransformerNew(mViewPager, mCardAdapter);
        mShadow.enableScaling(true);
        mViewPager.setAdapter(mCardAdapter);
        mViewPager.setPageTransformer(false, mShadow);
        // With seven cards, keeping six pages on each side keeps every card built from any page,
        // as checkData and the change* methods read and write the cards through the adapter.
        mViewPager.setOffscreenPageLimit(6);
    }

    /**
     * Fills the footer from a string resource; runs after init has looked up tv_bottom.
     */
    private void initSetting() {
        tv_bottom.setText(getResources().getString(R.string.bottom));
    }

    /**
     * Submission goes through validation and a confirmation dialog rather than straight to the
     * network.
     */
    private void initListener() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkData();
            }
        });
    }

    /**
     * Resets isOk, then reads each card's current values through getDetails and copies them into
     * the fields by index. Only card 5 is checked for empty entries. Cards 0 to 4 are copied even
     * when card 5 fails, so the fields may hold a mix of new and earlier values until the next
     * attempt.
     */
    private void checkData() {
        isOk = true;
        // The pager's adapter is mCardAdapter, so this is the seven cards added in init.
        int count = mViewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            Map<String, Object> data = new HashMap<String, Object>();
            data = mCardAdapter.getDetails(i);

            if (i == 0) {
                allnum = data.get("num").toString();
                alljing = data.get("jingdao").toString();
                allxian = data.get("xiandao").toString();
            } else if (i == 1) {
                countynum = data.get("num").toString();
                countyjing = data.get("jingdao").toString();
                countyxian = data.get("xiandao").toString();
            } else if (i == 2) {
                localnum = data.get("num").toString();
                localjing = data.get("jingdao").toString();
                localxian = data.get("xiandao").toString();
            } else if (i == 3) {
                othernum = data.get("num").toString();
                otherjing = data.get("jingdao").toString();
                otherxian = data.get("xiandao").toString();
            } else if (i == 4) {
                isappnum = data.get("num").toString();
                isappjing = data.get("jingdao").toString();
                isappxian = data.get("xiandao").toString();
            } else if (i == 5) {
                // On an empty entry isNull shows a toast and clears isOk, which skips both the
                // copy of card 5 and the confirmation dialog.
                isNull("未纳入APP系统累计收购", data);
                if (isOk) {
                    noappnum = data.get("num").toString();
                    noappjing = data.get("jingdao").toString();
                    noappxian = data.get("xiandao").toString();
                }
            } else if (i == 6) {
                // The price card reports under its own keys rather than num/jingdao/xiandao.
                jingmin = data.get("japmin").toString();
                jingmax = data.get("japmax").toString();
                xianmin = data.get("indmin").toString();
                xianmax = data.get("indmax").toString();
            }
        }
        // Only a confirmed dialog submits. Cancelling just dismisses it and leaves the
        // already-copied values in the fields.
        if (isOk) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setMessage("确认提交吗？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // gotoSubmit returns at once after starting its thread, so the dialog
                            // is dismissed while the request is still running.
                            gotoSubmit();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("取消",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Runs the request on a new thread because getDataFromServer returns the response
     * synchronously. "timeout" and "noMore" results only show a toast (101, 102) and never build
     * the cards.
     */
    private void getInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                final NameValuePair nvp1 = new BasicNameValuePair("isapp", "1");
                params.add(nvp1);
                final GetServeInfo serveInfo = new GetServeInfo(context);
                String result = serveInfo.getDataFromServer(
                        "/grainplat/handleSaving_goaddHandleSavingDay", params);
                if (result.equals("timeout")) {
                    handler.sendEmptyMessage(101);
                } else if (result.equals("noMore")) {
                    handler.sendEmptyMessage(102);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject userJson = jsonObject.getJSONObject("user");
                        // The province id is always taken. A userlevel of "3" also takes cityid,
                        // and "4" takes cityid and countyid; any other level leaves both empty, so
                        // gotoSubmit omits them.
                        repotrProvinceid = userJson.getString("provinceid");
                        if (userlevel.equals("3") || userlevel.equals("4")) {
                            reportCityid = userJson.getString("cityid");
                            if (userlevel.equals("4")) {
                                reportCoutyid = userJson.getString("countyid");
                            }
                        }
                        // The same response text is parsed a second time to read the report
                        // object.
                        JSONObject mes = new JSONObject(result);
                        JSONObject handleSavingJson = mes
                                .getJSONObject("handleSaving");
                        if (handleSavingJson != null) {
                            allnum = handleSavingJson
                                    .getString("socialtotal");
                            // Each soc* baseline is set together with its displayed value so the
                            // change methods start from the server figure.
                            socTotal = allnum;
                            alljing = handleSavingJson
                                    .getString("socialgengdao");
                            socJingdao = alljing;
                            allxian = handleSavingJson
                                    .getString("socialshandao");
                            socXiandao = allxian;
                            countynum = handleSavingJson
                                    .getString("nationaltotal");
                            countyjing = handleSavingJson
                                    .getString("nationalgengdao");
                            countyxian = handleSavingJson
                                    .getString("nationalshandao");
                            localnum = handleSavingJson.getString("dfgyqyshangpin");
                            localjing = handleSavingJson
                                    .getString("dfgyqygengdao");
                            localxian = handleSavingJson
                                    .getString("dfgyqyshandao");
                            isappnum = handleSavingJson
                                    .getString("isappothersocial");
                            isappjing = handleSavingJson
                                    .getString("isappothersocialgd");
                            isappxian = handleSavingJson
                                    .getString("isappothersocialsd");
                            jingmin = handleSavingJson
                                    .getString("gengdaominprice");
                            jingmax = handleSavingJson
                                    .getString("gengdaomaxprice");
                            xianmin = handleSavingJson
                                    .getString("shandaominprice");
                            xianmax = handleSavingJson
                                    .getString("shandaomaxprice");
                            completeflag = handleSavingJson.getString("completeflag");
                            // Only the exact string "0" hides the submit button; any other value
                            // leaves isOk as it was.
                            if (completeflag.equals("0")) {
                                isOk = false;
                            }
                        } else {
                            isOk = false;
                        }
                        // Sent after all fields are assigned, so case 4 builds the cards from the
                        // fetched figures.
                        handler.sendEmptyMessage(4);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // A parse failure still builds the cards, with whatever fields were set
                        // before the exception, but with isOk false.
                        isOk = false;
                        handler.sendEmptyMessage(4);
                    }
                }
            }
        }).start();
    }

    /**
     * Message 1 shows the progress dialog first; every exit path below sends 0, 3 or 103, each of
     * which dismisses it.
     */
    private void gotoSubmit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                final NameValuePair nvp1 = new BasicNameValuePair("isapp", "1");
                final NameValuePair nvp2 = new BasicNameValuePair(
                        "handleSaving.upuserid",
                        sp_user.getString("userid", ""));
                final NameValuePair nvp3 = new BasicNameValuePair(
                        "handleSaving.provinceid", repotrProvinceid);
                params.add(nvp1);
                params.add(nvp2);
                params.add(nvp3);
                if (!reportCityid.equals("")) {
                    final NameValuePair nvp4 = new BasicNameValuePair(
                            "handleSaving.cityid", reportCityid);
                    params.add(nvp4);
                }
                if (!reportCoutyid.equals("")) {
                    final NameValuePair nvp5 = new BasicNameValuePair(
                            "handleSaving.countyid", reportCoutyid);
                    params.add(nvp5);
                }
                // Present only when editing, and the same check below picks handleSaving_update
                // instead of handleSaving_saving.
                if (!keyid.equals("")) {// update
                    final NameValuePair nvp8 = new BasicNameValuePair(
                            "handleSaving.keyid", keyid);
                    params.add(nvp8);
                }
                // Parameter names are sent exactly as written here and must match the server's
                // field names. The 22 figure pairs follow the card order: society, national,
                // commodity, other social, in app, not in app, then the four prices.
                final NameValuePair nvp9 = new BasicNameValuePair(
                        "handleSaving.socialtotal", allnum);
                final NameValuePair nvp10 = new BasicNameValuePair(
                        "handleSaving.socialgengdao", alljing);
                final NameValuePair nvp11 = new BasicNameValuePair(
                        "handleSaving.socialshandao", allxian);
                final NameValuePair nvp12 = new BasicNameValuePair(
                        "handleSaving.nationaltotal", countynum);
                final NameValuePair nvp13 = new BasicNameValuePair(
                        "handleSaving.nationalgengdao", countyjing);
                final NameValuePair nvp14 = new BasicNameValuePair(
                        "handleSaving.nationalshandao", countyxian);
                final NameValuePair nvp15 = new BasicNameValuePair(
                        "handleSaving.dfgyqyshangpin", localnum);
                final NameValuePair nvp16 = new BasicNameValuePair(
                        "handleSaving.dfgyqygengdao", localjing);
                final NameValuePair nvp17 = new BasicNameValuePair(
                        "handleSaving.dfgyqyshandao", localxian);
                final NameValuePair nvp18 = new BasicNameValuePair(
                        "handleSaving.othersocial", othernum);
                final NameValuePair nvp19 = new BasicNameValuePair(
                        "handleSaving.ohtersocialgengdao", otherjing);
                final NameValuePair nvp20 = new BasicNameValuePair(
                        "handleSaving.ohtersocialshandao", otherxian);
                final NameValuePair nvp21 = new BasicNameValuePair(
                        "handleSaving.isappothersocial", isappnum);
                final NameValuePair nvp22 = new BasicNameValuePair(
                        "handleSaving.isappothersocialgd", isappjing);
                final NameValuePair nvp23 = new BasicNameValuePair(
                        "handleSaving.isappothersocialsd", isappxian);
                final NameValuePair nvp24 = new BasicNameValuePair(
                        "handleSaving.notappothersocial", noappnum);
                final NameValuePair nvp25 = new BasicNameValuePair(
                        "handleSaving.notappothersocialgd", noappjing);
                final NameValuePair nvp26 = new BasicNameValuePair(
                        "handleSaving.notappothersocialsd", noappxian);
                final NameValuePair nvp27 = new BasicNameValuePair(
                        "handleSaving.gengdaominprice", jingmin);
                final NameValuePair nvp28 = new BasicNameValuePair(
                        "handleSaving.gengdaomaxprice", jingmax);
                final NameValuePair nvp29 = new BasicNameValuePair(
                        "handleSaving.shandaominprice", xianmin);
                final NameValuePair nvp30 = new BasicNameValuePair(
                        "handleSaving.shandaomaxprice", xianmax);
                params.add(nvp9);
                params.add(nvp10);
                params.add(nvp11);
                params.add(nvp12);
                params.add(nvp13);
                params.add(nvp14);
                params.add(nvp15);
                params.add(nvp16);
                params.add(nvp17);
                params.add(nvp18);
                params.add(nvp19);
                params.add(nvp20);
                params.add(nvp21);
                params.add(nvp22);
                params.add(nvp23);
                params.add(nvp24);
                params.add(nvp25);
                params.add(nvp26);
                params.add(nvp27);
                params.add(nvp28);
                params.add(nvp29);
                params.add(nvp30);
                final GetServeInfo serveInfo = new GetServeInfo(context);
                String result = "";
                // An empty keyid creates a new report and a non-empty one updates the existing
                // report.
                if (keyid.equals("")) {
                    result = serveInfo.getDataFromServer("/grainplat/handleSaving_saving", params);
                } else {
                    result = serveInfo.getDataFromServer("/grainplat/handleSaving_update", params);
                }
                // Both failure strings give the same timeout toast after the progress dialog is
                // dismissed.
                if (result.equals("timeout") || result.equals("noMore")) {
                    handler.sendEmptyMessage(0);
                    handler.sendEmptyMessage(101);
                    return;
                }
                try {
                    JSONObject jsonObject;
                    jsonObject = new JSONObject(result);
                    String message = jsonObject.getString("message");
                    // Only a "message" of exactly "1" counts as success and leads to goBack. Any
                    // other value, a missing key or unparsable text shows the failure toast
                    // through 103.
                    if (message.equals("1")) {
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(103);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(103);
                }
            }
        }).start();
    }

    /**
     * Checks num, jingdao and xiandao in that order and stops at the first empty one, clearing
     * isOk and naming the card and field in a toast. Only the exact empty string fails: a null
     * value or blank spaces pass. For example, num "3" with jingdao "" shows the jingdao message
     * and never looks at xiandao.
     */
    private void isNull(String name, Map<String, Object> data) {
        if ("".equals(data.get("num"))) {
            isOk = false;
            Toast.makeText(context, name + "数量不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if ("".equals(data.get("jingdao"))) {
            isOk = false;
            Toast.makeText(context, name + "粳稻不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if ("".equals(data.get("xiandao"))) {
            isOk = false;
            Toast.makeText(context, name + "籼稻不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Recomputes card 0 as socTotal plus num and card 3 as the card-4 baseline plus num. With
     * socTotal "100", othTotal "20" and num "5", card 0 gets "105.0" and card 3 gets "25.0", as
     * String.valueOf prints doubles. Both operands must parse as numbers, or Double.parseDouble
     * throws NumberFormatException.
     */
    public void changeNum(String num) {
        if (isNumFirst) {
            isNumFirst = false;
            Map<String, Object> data = new HashMap<String, Object>();
            data = mCardAdapter.getDetails(0);
            // Card 4's value is captured only once, so later edits to card 4 do not change the
            // baseline used for card 3.
            othTotal = mCardAdapter.getDetails(4).get("num").toString();
        }
        if (!num.equals("")) {
            double allNum = Double.parseDouble(socTotal)
                    + Double.parseDouble(num);
            if (!othTotal.equals("")) {
                double nodeal = Double.parseDouble(othTotal)
                        + Double.parseDouble(num);
                mCardAdapter.setTotalNum(3, String.valueOf(nodeal));
            } else {
                mCardAdapter.setTotalNum(3, num);
            }
            mCardAdapter.setTotalNum(0, String.valueOf(allNum));
        } else {
            if (!othTotal.equals("")) {
                mCardAdapter.setTotalNum(3, othTotal);
            } else {
                mCardAdapter.setTotalNum(3, "0");
            }
            mCardAdapter.setTotalNum(0, socTotal);
        }
    }

    /**
     * Same rule as changeNum for the jingdao figure, using the socJingdao and othJingdao baselines
     * and setTotalJap.
     */
    public void changJD(String num) {
        if (isJDFirst) {
            isJDFirst = false;
            Map<String, Object> data = new HashMap<String, Object>();
            data = mCardAdapter.getDetails(0);
            othJingdao = mCardAdapter.getDetails(4).get("jingdao").toString();
        }
        if (!num.equals("")) {
            double allNum = Double.parseDouble(socJingdao)
                    + Double.parseDouble(num);
            if (!othJingdao.equals("")) {
                double nodeal = Double.parseDouble(othJingdao)
                        + Double.parseDouble(num);
                mCardAdapter.setTotalJap(3, String.valueOf(nodeal));
            } else {
                mCardAdapter.setTotalJap(3, num);
            }

            mCardAdapter.setTotalJap(0, String.valueOf(allNum));
        } else {
            if (!othJingdao.equals("")) {
                mCardAdapter.setTotalJap(3, othJingdao);
            } else {
                mCardAdapter.setTotalJap(3, "0");
            }
            mCardAdapter.setTotalJap(0, socJingdao);
        }
    }

    /**
     * Same rule as changeNum for the xiandao figure, using the socXiandao and othXiandao baselines
     * and setTotalInd.
     */
    public void changXD(String num) {
        if (isXDFirst) {
            isXDFirst = false;
            Map<String, Object> data = new HashMap<String, Object>();
            data = mCardAdapter.getDetails(0);
            othXiandao = mCardAdapter.getDetails(4).get("xiandao").toString();
        }
        if (!num.equals("")) {
            double allNum = Double.parseDouble(socXiandao)
                    + Double.parseDouble(num);
            if (!othXiandao.equals("")) {
                double nodeal = Double.parseDouble(othXiandao)
                        + Double.parseDouble(num);
                mCardAdapter.setTotalInd(3, String.valueOf(nodeal));
            } else {
                mCardAdapter.setTotalInd(3, num);
            }
            mCardAdapter.setTotalInd(0, String.valueOf(allNum));
        } else {
            if (!othXiandao.equals("")) {
                mCardAdapter.setTotalInd(3, othXiandao);
            } else {
                mCardAdapter.setTotalInd(3, "0");
            }
            mCardAdapter.setTotalInd(0, socXiandao);
        }
    }
    /**
     * Called from handler case 3 after a successful submission; result code 2 with an empty Intent
     * lets the caller tell this apart from a plain back.
     */
    public void goBack() {
        setResult(2, new Intent());
        finish();
    }
    /**
     * Closes the screen without setting a result, unlike goBack.
     */
    public void history_back(View view) {
        finish();
    }

    /**
     * Created during field initialisation, which runs on the main thread, so every case runs
     * there. This lets the worker threads show dialogs, toasts and build the cards.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progress.dismiss();
                    break;
                case 1:
                    progress.show();
                    break;
                case 2:
                    progress.dismiss();
                    break;
                case 3:
                    progress.dismiss();
                    goBack();
                    break;
                case 4:
                    // The only route to building the cards after getInfo; the 101 and 102 paths
                    // leave the pager empty.
                    init();
                    initSetting();
                    initListener();
                    break;
                case 101:
                    Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 102:
                    Toast.makeText(context, "暂无上报点，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    // Dismisses progress before the failure toast, since code 103 also arrives
                    // from gotoSubmit after the progress dialog was shown.
                    progress.dismiss();
                    Toast.makeText(context, "日报提交失败，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
