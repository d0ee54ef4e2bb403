/*
 * Shows a daily grain-purchase report as four swipeable cards and sends it to the server. When it
 * is opened to edit, the cards are prefilled from Intent extras. At start a worker thread fetches
 * the depot's region, company and depot ids. On submit, values are read back from the CardAdapter
 * by card index, and cards 1–3 are checked for blanks. After the user confirms, gotoSubmit posts
 * everything to a save or update endpoint, chosen by whether a record keyid was supplied. Worker
 * threads reach the UI only through the handler's message codes, and a successful submit finishes
 * with result code 1.
 */
package com.solvino.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.adapter.CardAdapter;
import com.solvino.application.ExitApplication;
import com.solvino.custom.ProgressDialog;
import com.solvino.util.CardItem;
import com.solvino.util.GetServeInfo;
import com.solvino.util.ShadowTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

/*
* 日收购数据上报：库点累计收购、国家最低价收购、地方国有企业商品粮食收购、收购价格
* */
@SuppressWarnings("unchecked")
public class DailyActivity extends Activity {
    private String TAG = "DailyActivity";
    private Context context = this;
    private ViewPager mViewPager;
    private Button btn_submit;
    private List<Map<String, Object>> data;
    private CardAdapter mCardAdapter;
    private ShadowTransformer mShadow;
    private CardView currView;
    private TextView tv_bottom;
    private SharedPreferences sp_user;
    /**
     * Stays true unless the Intent has isNew "0" and a non-empty keyid; it chooses between the
     * save and update endpoints and whether keyid is sent.
     */
    private boolean isnew = true;
    private String keyid = ""; //上报记录id
    private LinearLayout lin_view;
    private ProgressDialog progress;
    //各种字段
    private String allnum = "", alljing = "", allxian = "";
    /**
     * Each card group holds quantity, japonica and indica as strings; they start empty, take
     * Intent extras when editing, are overwritten from the cards on submit, and are posted
     * unchanged as request parameters.
     */
    private String countrynum = "", countryjing = "", countryxian = "";
    private String localnum = "", localjing = "", localxian = "";
    /**
     * Price range for card 3, read from its japmin, japmax, indmin and indmax keys on submit.
     */
    private String jingmin = "", jingmax = "", xianmin = "", xianmax = "";
    /**
     * Card count taken from the pager's adapter in the submit loop.
     */
    private int pos;
    /**
     * Reset to true at each submit click; isNull and isPrice clear it, and the click handler
     * returns right after each check that clears it.
     */
    private boolean isOk = true;
    /**
     * Running totals: the submit loop adds cards 1 and 2 into them, and ChangeTotal, changeJD and
     * changeXD overwrite them.
     */
    private double numtotal = 0, jingtotal = 0, xiantotal = 0;
    private String date = "";//查看信息中的上报日期

    //基本信息
    private String repotrProvinceid = "";
    /**
     * Filled by getInfo's worker thread and read by gotoSubmit's thread; they stay empty if the
     * info response never arrives or fails to parse.
     */
    private String reportCityid = "";
    private String reportCoutyid = "";
    private String reportCompanyid = "";
    private String reportGraindepotid = "";

    /**
     * Result code 1 with an empty Intent tells the caller a report was saved; only handler message
     * 3 (server reply "1") calls this.
     */
    public void goBack() {
        setResult(1, new Intent());
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // init must run first, because initSetting and initListener use the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily);
        init();
        initSetting();
        initListener();
        ExitApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
    }

    /**
     * Callers must supply an isNew extra, because getStringExtra returns null for a missing key
     * and equals would then throw. With isNew "0", a keyid extra is also required.
     */
    private void init() {
        sp_user = getSharedPreferences("user", MODE_PRIVATE);
        progress = new ProgressDialog.Builder(context).create();
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        lin_view = (LinearLayout) findViewById(R.id.lin_view);
        mCardAdapter = new CardAdapter();
        // When isNew is "0" but keyid is empty, the values are still prefilled while isnew stays
        // true, so the report is saved as a new record.
        if (getIntent().getStringExtra("isNew").equals("0")) {
            if (!getIntent().getStringExtra("keyid").equals("")) {
                keyid = getIntent().getStringExtra("keyid");
                date = getIntent().getStringExtra("date");
                isnew = false;
            }
            allnum = getIntent().getStringExtra("allnum");
            alljing = getIntent().getStringExtra("alljing");
            allxian = getIntent().getStringExtra("allxian");
            countrynum = getIntent().getStringExtra("countrynum");
            countryjing = getIntent().getStringExtra("countryjing");
            countryxian = getIntent().getStringExtra("countryxian");
            localnum = getIntent().getStringExtra("localnum");
            localjing = getIntent().getStringExtra("localjing");
            localxian = getIntent().getStringExtra("localxian");
            jingmin = getIntent().getStringExtra("jingmin");
            jingmax = getIntent().getStringExtra("jingmax");
            xianmin = getIntent().getStringExtra("xianmin");
            xianmax = getIntent().getStringExtra("xianmax");

        }

        // Card order is fixed: the submit loop and the Change methods address cards by index 0–3.
        // Only the price card fills the second value slot.
        mCardAdapter.addCardItem(new CardItem("库点累计收购", allnum, "", alljing, allxian, date));
        mCardAdapter.addCardItem(new CardItem("国家最低价累计收购", countrynum, "", countryjing, countryxian, date));
        mCardAdapter.addCardItem(new CardItem("商品累计收购", localnum, "", localjing, localxian, date));
        mCardAdapter.addCardItem(new CardItem("收购价格", jingmin, jingmax, xianmin, xianmax, date));
        mShadow = new ShadowTransformer(mViewPager, mCardAdapter);
        mShadow.enableScaling(true);
        mViewPager.setAdapter(mCardAdapter);
        mViewPager.setPageTransformer(false, mShadow);
        // With four pages, a limit of 3 keeps every page attached whichever page is shown.
        mViewPager.setOffscreenPageLimit(3);
    }

    private void initSetting() {
        // Starts the background fetch of the depot ids that gotoSubmit sends.
        tv_bottom.setText(getResources().getString(R.string.bottom));
        getInfo();
    }

    private void initListener() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOk = true;
                data = new ArrayList<>();
                //取adpter的长度
                pos = mViewPager.getAdapter().getCount();
                for (int i = 0; i < pos; i++) {
                    Map<String, Object> map = new HashMap<>();
                    map = mCardAdapter.getDatalis(i);
                    //前三张卡片为收购数量，第四张为收购价格
                    if (i != 3) {
                        // Card 0 is copied without a blank check; only cards 1–3 are validated.
                        if (i == 0) {
                            allnum = map.get("num").toString();
                            alljing = map.get("jingdao").toString();
                            allxian = map.get("xiandao").toString();
                        }
                        if (i == 1) {
                            // On a blank field isNull shows one toast and clears isOk, so the
                            // return below abandons the submit before any dialog appears.
                            isNull("国家最低价收购", map);
                            if (!isOk) return;//判断标志，
                            countrynum = map.get("num").toString();
                            // Double.valueOf parses the entered text, so the card must hold a
                            // numeric string.
                            numtotal = numtotal + Double.valueOf(countrynum);
                            countryjing = map.get("jingdao").toString();
                            jingtotal = jingtotal + Double.valueOf(countryjing);
                            countryxian = map.get("xiandao").toString();
                            xiantotal = xiantotal + Double.valueOf(countryxian);
                        }
                        if (i == 2) {
                            isNull("地方国有企业商品粮食收购", map);
                            if (!isOk) return;
                            localnum = map.get("num").toString();
                            numtotal = numtotal + Double.valueOf(localnum);
                            localjing = map.get("jingdao").toString();
                            jingtotal = jingtotal + Double.valueOf(localjing);
                            localxian = map.get("xiandao").toString();
                            xiantotal = xiantotal + Double.valueOf(localxian);
                        }
                    } else {
                        // Validates the price card's four fields in order, stopping at the first
                        // blank one.
                        isPrice("收购价格", map);//判断是否为空
                        if (!isOk) return;
                        jingmin = map.get("japmin").toString();
                        jingmax = map.get("japmax").toString();
                        xianmin = map.get("indmin").toString();
                        xianmax = map.get("indmax").toString();
                    }
                }
                // The request is sent only when the user picks the positive button; cancel just
                // closes the dialog.
                if (isOk) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setMessage("确认提交吗？");
                    alertDialog.setTitle("提示");
                    alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gotoSubmit();
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.create().show();
                }
            }
        });
    }

    //查询该点的基本信息，相关的ID号
    private void getInfo() {
        // The network call runs on a worker thread because Android forbids network I/O on the main
        // thread. "timeout" and "noMore" are sentinel replies from GetServeInfo, mapped to the 101
        // and 102 toasts. Any other reply is parsed as JSON, and a parse failure only prints a
        // stack trace, leaving the ids empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetServeInfo getServeInfo = new GetServeInfo(context);
                String s = getServeInfo.getDataFromServer("/grainplat/handleSaving_goaddGraindepotHandleforApp", null);
                if (s.equals("timeout")) {
                    handler.sendEmptyMessage(101);
                } else if (s.equals("noMore")) {
                    handler.sendEmptyMessage(102);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject grainObject = jsonObject.getJSONObject("graindepot");
                        repotrProvinceid = grainObject.getString("provinceid");
                        reportCityid = grainObject.getString("cityid");
                        // opt returns null only when the key is absent. A JSON null passes this
                        // check, and getString then yields the text "null", which gotoSubmit
                        // filters out before sending countyid.
                        if (grainObject.opt("countyid") != null) {
                            reportCoutyid = grainObject.getString("countyid");
                        }
                        reportCompanyid = grainObject.getString("companyid");
                        reportGraindepotid = grainObject.getString("graindepotid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /*
    * 输入改变时重新计算累计收购
    * i为输入所在的卡片（1或2），str与另一张卡片的数值相加
    * */
    public void ChangeTotal(int i, String str) {
        // i is the card being edited (1 or 2), str its new quantity, and map the other card.
        // Example: str "30" with the other card's num "20" sets numtotal to 50.0 and card 0 to
        // "50.0". With str empty and the other "20", card 0 shows "20.0". If both are empty and
        // card 0 is non-empty, it becomes "0"; if card 0 is empty too, nothing changes. Any other
        // i leaves map null.
        Map<String, Object> map0 = mCardAdapter.getDatalis(0);
        Map<String, Object> map = null;
        if (i == 1) {
            map = mCardAdapter.getDatalis(2);
        } else if (i == 2) {
            map = mCardAdapter.getDatalis(1);
        }
        String ren = "";
        if (!str.equals("")) {
            if (map.get("num").equals("")) {
                numtotal = Double.parseDouble(str);
            } else {
                numtotal = Double.parseDouble(str) + Double.parseDouble(map.get("num").toString());
            }
            mCardAdapter.setTotalNum(String.valueOf(numtotal));
        } else if (!map.get("num").equals("")) {
            ren = map.get("num").toString();
            numtotal = Double.parseDouble(ren);
            mCardAdapter.setTotalNum(String.valueOf(numtotal));
        } else if (!map0.get("num").equals("")) {
            mCardAdapter.setTotalNum("0");
        }
    }

    /**
     * Same rules as ChangeTotal, applied to the jingdao values, jingtotal and setTotalJap. For
     * example, str "12.5" plus the other card's "7.5" makes card 0 show "20.0".
     */
    public void changeJD(int i, String str) {
        Map<String, Object> map0 = mCardAdapter.getDatalis(0);
        Map<String, Object> map = null;
        if (i == 1) {
            map = mCardAdapter.getDatalis(2);
        } else if (i == 2) {
            map = mCardAdapter.getDatalis(1);
        }
        String ren = "";
        if (!str.equals("")) {
            if (map.get("jingdao").equals("")) {
                jingtotal = Double.parseDouble(str);
            } else {
                jingtotal = Double.parseDouble(str) + Double.parseDouble(map.get("jingdao").toString());
            }
            mCardAdapter.setTotalJap(String.valueOf(jingtotal));
        } else if (!map.get("jingdao").equals("")) {
            ren = map.get("jingdao").toString();
            jingtotal = Double.parseDouble(ren);
            mCardAdapter.setTotalJap(String.valueOf(jingtotal));
        } else if (!map0.get("jingdao").equals("")) {
            mCardAdapter.setTotalJap("0");
        }
    }

    /**
     * Same rules as ChangeTotal, applied to the xiandao values, xiantotal and setTotalInd. For
     * example, str empty and the other card's "8" makes card 0 show "8.0".
     */
    public void changeXD(int i, String str) {
        Map<String, Object> map0 = mCardAdapter.getDatalis(0);
        Map<String, Object> map = null;
        if (i == 1) {
            map = mCardAdapter.getDatalis(2);
        } else if (i == 2) {
            map = mCardAdapter.getDatalis(1);
        }
        String ren = "";
        if (!str.equals("")) {
            if (map.get("xiandao").equals("")) {
                xiantotal = Double.parseDouble(str);
            } else {
                xiantotal = Double.parseDouble(str) + Double.parseDouble(map.get("xiandao").toString());
            }
            mCardAdapter.setTotalInd(String.valueOf(xiantotal));
        } else if (!map.get("xiandao").equals("")) {
            ren = map.get("xiandao").toString();
            xiantotal = Double.parseDouble(ren);
            mCardAdapter.setTotalInd(String.valueOf(xiantotal));
        } else if (!map0.get("xiandao").equals("")) {
            mCardAdapter.setTotalInd("0");
        }
    }


    //提交
    private void gotoSubmit() {
        // Message 1 shows the progress dialog before the request starts, and every later branch
        // sends a code that dismisses it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The update endpoint identifies the record by keyid; new reports omit it.
                if (!isnew) {//不是新上报提交的话候，keyid为原来item的id
                    params.add(new BasicNameValuePair("graindepotHandle.keyid", keyid));
                }
                // The user id comes from the "user" preferences and is sent as an empty string
                // when none is stored.
                params.add(new BasicNameValuePair("graindepotHandle.upuserid", sp_user.getString("userid", "")));
                params.add(new BasicNameValuePair("graindepotHandle.provinceid", repotrProvinceid));
                params.add(new BasicNameValuePair("graindepotHandle.cityid", reportCityid));
                // countyid is sent only when it holds a real value, so blank or "null" ids from
                // getInfo are left out of the request.
                if (reportCoutyid != null && !reportCoutyid.equals("") && !reportCoutyid.equals("null")) {
                    params.add(new BasicNameValuePair("graindepotHandle.countyid", reportCoutyid));
                }
                params.add(new BasicNameValuePair("graindepotHandle.companyid", reportCompanyid));
                params.add(new BasicNameValuePair("graindepotHandle.graindepotid", reportGraindepotid));
                params.add(new BasicNameValuePair("graindepotHandle.socialtotal", allnum));
                params.add(new BasicNameValuePair("graindepotHandle.socialgengdao", alljing));
                params.add(new BasicNameValuePair("graindepotHandle.socialshandao", allxian));
                params.add(new BasicNameValuePair("graindepotHandle.nationaltotal", countrynum));
                params.add(new BasicNameValuePair("graindepotHandle.nationalgengdao", countryjing));
                params.add(new BasicNameValuePair("graindepotHandle.nationalshandao", countryxian));
                params.add(new BasicNameValuePair("graindepotHandle.dfgyqyshangpin", localnum));
                params.add(new BasicNameValuePair("graindepotHandle.dfgyqygengdao", localjing));
                params.add(new BasicNameValuePair("graindepotHandle.dfgyqyshandao", localxian));
                params.add(new BasicNameValuePair("graindepotHandle.gengdaominprice", jingmin));
                params.add(new BasicNameValuePair("graindepotHandle.gengdaomaxprice", jingmax));
                params.add(new BasicNameValuePair("graindepotHandle.shandaominprice", xianmin));
                params.add(new BasicNameValuePair("graindepotHandle.shandaomaxprice", xianmax));
                GetServeInfo getServeInfo = new GetServeInfo(context);
                String s;
                // isnew picks the endpoint; the parameter list is otherwise the same for both.
                if (isnew) {
                    s = getServeInfo.getDataFromServer("/grainplat/handleSaving_saveGraindepotHandle", params);
                } else {
                    s = getServeInfo.getDataFromServer("/grainplat/handleSaving_updateGraindepotHandle", params);
                }
                // Both sentinel replies show the timeout toast; message 0 dismisses the progress
                // dialog first.
                if (s.equals("timeout") || s.equals("noMore")) {
                    handler.sendEmptyMessage(0);
                    handler.sendEmptyMessage(101);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String resp = jsonObject.getString("message");
                        // Only a message field of "1" counts as success (code 3, which closes the
                        // activity). Any other value, a missing field or unparsable JSON gives
                        // code 104.
                        if (resp.equals("1")) {
                            handler.sendEmptyMessage(3);
                        } else {
                            handler.sendEmptyMessage(104);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(104);
                    }
                }
            }
        }).start();
    }

    //判断收购价格不能为空
    private void isPrice(String name, Map<String, Object> map) {
        // The checks run in order and the first empty field produces the only toast.
        // "".equals(...) is false for a null value, so a missing key passes the check.
        if ("".equals(map.get("japmin"))) {
            isOk = false;
            Toast.makeText(context, name + "粳稻最低价不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if ("".equals(map.get("japmax"))) {
            isOk = false;
            Toast.makeText(context, name + "粳稻最高价不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if ("".equals(map.get("indmin"))) {
            isOk = false;
            Toast.makeText(context, name + "籼稻最低价不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if ("".equals(map.get("indmax"))) {
            isOk = false;
            Toast.makeText(context, name + "籼稻最高价不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    //判断数量是否为空
    private void isNull(String name, Map<String, Object> map) {
        // Same pattern as isPrice for num, jingdao and xiandao. The caller's return after a failed
        // check relies on isOk being cleared here.
        if ("".equals(map.get("num"))) {
            isOk = false;
            Toast.makeText(context, name + "数量不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if ("".equals(map.get("jingdao"))) {
            isOk = false;
            Toast.makeText(context, name + "粳稻不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if ("".equals(map.get("xiandao"))) {
            isOk = false;
            Toast.makeText(context, name + "籼稻不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    //消息处理
    Handler handler = new Handler() {
        // The Handler is built with the no-argument constructor on the main thread, so these cases
        // run on the UI thread. Codes 0 and 2 dismiss the progress dialog, 1 shows it, 3 dismisses
        // it and calls goBack, 101 and 102 only toast, and 104 dismisses and toasts a failure.
        @Override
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
                case 3://提交成功
                    progress.dismiss();
                    goBack();
                    break;
                case 101:
                    Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    Toast.makeText(context, "暂无上报点，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 104:
                    progress.dismiss();
                    Toast.makeText(context, "提交失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Finishes without calling setResult, so the caller gets RESULT_CANCELED, unlike goBack's code
     * 1.
     */
    public void history_back(View view) {
        finish();
    }
}
