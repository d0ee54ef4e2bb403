/*
 * Lets a user fill in one day's record of cumulative purchase counts (a country group, a local
 * group and a combined total, each split into jing and xian) plus four price bounds, then either
 * send it to the server or write it into an Excel copy of a bundled template. onCreate binds the
 * views, prefills them from the launching Intent, starts a background lookup of the reporting
 * site's ids and then attaches the listeners. Text watchers keep the three total TextViews equal
 * to country plus local. Both buttons run the same chain of checkData, checkTotal and getData,
 * sharing the isOk flag, before gotoSubmit posts the data or export writes the workbook.
 * Background threads report back only through handler message codes.
 */
package com.solvino.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.custom.ProgressDialog;
import com.solvino.util.DataUtil;
import com.solvino.util.ExcelUtil;
import com.solvino.util.GetServeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.CellType;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

/**
 * Holds the form's state in instance fields. The Strings mirror the inputs after getData, the
 * BigDecimals hold the running totals, and the report ids and iftb are filled by the getInfo
 * thread.
 */
public class DailyEditActivity extends Activity {

    private String TAG = "DailyEditActivity";
    /**
     * Kept so the anonymous listeners and the background Runnables can build toasts, dialogs and
     * GetServeInfo with the activity as Context.
     */
    private Context context = this;
    private SharedPreferences sp_user;
    private ProgressDialog progress;
    private TextView tv_date;
    private EditText ed_countrynum;
    private EditText ed_countryjing;
    private EditText ed_countryxian;
    private EditText ed_localnum;
    private EditText ed_localjing;
    private EditText ed_localxian;
    private EditText ed_jingmin;
    private EditText ed_jingmax;
    private EditText ed_xianmin;
    private EditText ed_xianmax;

    private TextView tv_allnum;
    private TextView tv_alljing;
    private TextView tv_allxian;
    private Button btn_submit;
    private Button btn_export;
    /**
     * True for a new record and false once initSetting finds a non-empty keyid. It chooses between
     * the save and update endpoints and decides whether keyid is sent.
     */
    private boolean isnew = true;
    /**
     * Server key of the record being edited. It stays "" for a new record and is posted only when
     * isnew is false.
     */
    private String keyid = "";
    private String allnum = "";
    private String alljing = "";
    private String allxian = "";
    private String countrynum = "";
    private String countryjing = "";
    private String countryxian = "";
    private String localnum = "";
    private String localjing = "";
    private String localxian = "";
    private String jingmin = "";
    private String jingmax = "";
    private String xianmin = "";
    private String xianmax = "";
    /**
     * Shared result of the validation chain. Each button click resets it to true, and checkData or
     * checkTotal sets it to false at the first failed rule so the later steps are skipped.
     */
    private boolean isOk = true;
    /**
     * Last totals computed by the setAll* methods. They stay 0 until a watcher fires, so prefilled
     * totals exist only as text in the TextViews.
     */
    private BigDecimal numtotal = new BigDecimal("0");
    private BigDecimal jingtotal = new BigDecimal("0");
    private BigDecimal xiantotal = new BigDecimal("0");
    /** 选择日期 */
    private String date = "";
    /**
     * Site ids filled from the getInfo response on a worker thread and read later by gotoSubmit.
     * They remain "" if that request failed.
     */
    private String repotrProvinceid = "";
    private String reportCityid = "";
    private String reportCoutyid = "";
    private String reportCompanyid = "";
    private String reportGraindepotid = "";
    private String ifhandle = "";
    /** 判断是否停报 */
    private String iftb = "";
    /**
     * Runs on the main thread, which lets the worker threads in getInfo and gotoSubmit touch views
     * and show toasts by posting one of these codes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Code 1 shows the progress dialog and makes it non-cancelable, so the user
                    // cannot dismiss it while a submit is running.
                    progress.setCancelable(false);
                    progress.show();
                    break;
                case 2:
                    progress.dismiss();
                    break;
                case 6:
                    // Code 6 is posted only after getInfo parsed the site data. The submit button
                    // is revealed unless the server flagged the site with iftingbao "1", in which
                    // case a toast is shown instead.
                    if (!iftb.equals("1")) {
                        btn_submit.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(context, "已停报！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Code 0 closes the dialog and makes submit clickable again after a failed submit.
                // gotoSubmit pairs it with 101 or 104 to say why it failed.
                case 0:
                    progress.dismiss();
                    btn_submit.setClickable(true);
                    break;
                // Code 3 means the server accepted the record. goBack returns result code 1 to the
                // caller and closes the screen, so the button is never re-enabled.
                case 3:
                    progress.dismiss();
                    goBack();
                    break;
                case 104:
                    Toast.makeText(context, "提交失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    Toast.makeText(context, "暂无上报点，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                    break;


            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters. init must bind the views before initSetting fills them, and
        // initListener comes last so the prefilled text does not fire the total watchers.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_edit);
        init();
        initSetting();
        initListener();
        // Registers this screen with ExitApplication's shared instance.
        ExitApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this,
                this.getResources().getColor(R.color.color_status_bar));
    }

    private void init() {
        // The "user" preferences supply userid for the submit and name for the export file name.
        sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
        progress = new ProgressDialog.Builder(context).create();
        tv_date = (TextView) findViewById(R.id.tv_date);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_export = (Button) findViewById(R.id.btn_export);
        tv_allnum = (TextView) findViewById(R.id.tv_allNum);
        tv_alljing = (TextView) findViewById(R.id.tv_alljing);
        tv_allxian = (TextView) findViewById(R.id.tv_allxian);
        ed_countrynum = (EditText) findViewById(R.id.ed_countryNum);
        ed_countryjing = (EditText) findViewById(R.id.ed_countryjing);
        ed_countryxian = (EditText) findViewById(R.id.ed_countryxian);
        ed_localnum = (EditText) findViewById(R.id.ed_localNum);
        ed_localjing = (EditText) findViewById(R.id.ed_localjing);
        ed_localxian = (EditText) findViewById(R.id.ed_localxian);
        ed_jingmin = (EditText) findViewById(R.id.ed_japmin);
        ed_jingmax = (EditText) findViewById(R.id.ed_japmax);
        ed_xianmin = (EditText) findViewById(R.id.ed_indmin);
        ed_xianmax = (EditText) findViewById(R.id.ed_indmax);
    }

    private void initSetting() {
        // The fields are prefilled only when the Intent extra isNew is "0". With any other value
        // every field keeps its "" default and date stays "", so an export would be named
        // "<name>_.xls".
        if (getIntent().getStringExtra("isNew").equals("0")) {
            // A non-empty keyid means an existing record is being edited. Its date comes from the
            // Intent and isnew becomes false so gotoSubmit calls the update endpoint.
            if(!getIntent().getStringExtra("keyid").equals("")){
                keyid = getIntent().getStringExtra("keyid");
                date = getIntent().getStringExtra("date");
                isnew = false;
            }else{
                // Without a keyid the record is new and is dated today in yyyy-MM-dd format, which
                // also becomes part of the export file name.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                date = sdf.format(new Date());
            }

            // The count and total extras are copied without null checks. The four price extras
            // below are copied only when present, so missing ones keep "".
            allnum = getIntent().getStringExtra("allnum");
            alljing = getIntent().getStringExtra("alljing");
            allxian = getIntent().getStringExtra("allxian");
            countrynum = getIntent().getStringExtra("countrynum");
            countryjing = getIntent().getStringExtra("countryjing");
            countryxian = getIntent().getStringExtra("countryxian");
            localnum = getIntent().getStringExtra("localnum");
            localjing = getIntent().getStringExtra("localjing");
            localxian = getIntent().getStringExtra("localxian");
            if (getIntent().getStringExtra("jingmin") != null)
                jingmin = getIntent().getStringExtra("jingmin");
            if (getIntent().getStringExtra("jingmax") != null)
                jingmax = getIntent().getStringExtra("jingmax");
            if (getIntent().getStringExtra("xianmin") != null)
                xianmin = getIntent().getStringExtra("xianmin");
            if (getIntent().getStringExtra("xianmax") != null)
                xianmax = getIntent().getStringExtra("xianmax");
        }
        // These setText calls run before initListener attaches the watchers, so the totals shown
        // are the Intent values and are not recomputed from the two groups.
        tv_date.setText(date);
        ed_countrynum.setText(countrynum);
        ed_countryjing.setText(countryjing);
        ed_countryxian.setText(countryxian);
        ed_localnum.setText(localnum);
        ed_localjing.setText(localjing);
        ed_localxian.setText(localxian);
        ed_jingmin.setText(jingmin);
        ed_jingmax.setText(jingmax);
        ed_xianmin.setText(xianmin);
        ed_xianmax.setText(xianmax);
        tv_allnum.setText(allnum);
        tv_alljing.setText(alljing);
        tv_allxian.setText(allxian);
        // Started last, after the views are filled. The submit button is shown only when this
        // lookup later posts code 6.
        getInfo();
    }

    private void initListener() {
        // Each of the six watchers maps an emptied field to "0" and passes a flag saying which
        // group changed. The matching setAll* method then reads the other group's field itself.
        ed_countrynum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged does work, because by then the Editable holds the final
                // text the total has to reflect.
                if (s != null) {
                    if (!s.toString().equals("")) {
                        setAllNum(1, s.toString());
                    } else {
                        setAllNum(1, "0");
                    }
                }
            }
        });
        // Same pattern for jing. Flag 1 means the country field changed, so setAllJing adds the
        // local field to it.
        ed_countryjing.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (!s.toString().equals("")) {
                        setAllJing(1, s.toString());
                    } else {
                        setAllJing(1, "0");
                    }
                }
            }
        });
        // Same pattern for xian, with the country field as flag 1.
        ed_countryxian.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (!s.toString().equals("")) {
                        setAllXian(1, s.toString());
                    } else {
                        setAllXian(1, "0");
                    }
                }
            }
        });
        // The local fields pass flag 2, so the setAll* method pairs the edited value with the
        // country field instead.
        ed_localnum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (!s.toString().equals("")) {
                        setAllNum(2, s.toString());
                    } else {
                        setAllNum(2, "0");
                    }
                }
            }
        });
        ed_localjing.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (!s.toString().equals("")) {
                        setAllJing(2, s.toString());
                    } else {
                        setAllJing(2, "0");
                    }
                }
            }
        });
        ed_localxian.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (!s.toString().equals("")) {
                        setAllXian(2, s.toString());
                    } else {
                        setAllXian(2, "0");
                    }
                }
            }
        });
        // Submit validates first and asks for confirmation only when every check passed.
        // gotoSubmit runs only from the dialog's positive button.
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Focus moves to the button so any EditText still being edited loses focus before
                // the values are read.
                btn_submit.setFocusableInTouchMode(true);
                btn_submit.setFocusable(true);
                btn_submit.requestFocus();
                // Reset on every click. Without it, one failed attempt would leave isOk false and
                // block every later attempt.
                isOk = true;
                // 判断是否是空
                checkData();// 获取初始化的值判断是否为空
                // Each step runs only if the earlier ones left isOk true, so parsing in checkTotal
                // never sees an empty field. getData copies the values only after they are valid.
                if (isOk)
                    checkTotal();// 比对合计
                if (isOk)
                    getData();// 获取录入的值
                if (isOk) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                            context);
                    builder.setMessage("确认提交吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // gotoSubmit starts its own thread, so the dialog is dismissed
                                    // straight away without waiting for the server.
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
                    android.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });
        // Export runs the same validation chain as submit but writes a local workbook instead of
        // contacting the server. The price fields are not checked, so they may be exported empty.
        btn_export.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                btn_export.setFocusableInTouchMode(true);
                btn_export.setFocusable(true);
                btn_export.requestFocus();
                isOk = true;
                // 判断是否是空
                checkData();// 获取初始化的值判断是否为空
                if (isOk)
                    checkTotal();// 比对合计
                if (isOk)
                    getData();// 获取录入的值
                if (isOk) {
                    // Runs on the main thread. The file copy and workbook writes happen
                    // synchronously inside the click.
                    export();
                }
            }
        });
    }


    /**
     * Recomputes the combined count from the edited value and the other group's current text,
     * treating "" or a lone "." as 0. Example: with country "12.5" and local "3", typing the 3
     * calls setAllNum(2, "3") and reads "12.5", so tv_allnum shows 15.5.
     */
    private void setAllNum(int flag, String result) {
        BigDecimal editedNum = new BigDecimal("0");
        String otherText;
        // Flag 1 means the country field changed, so the partner is the local field. Any other
        // flag reads the country field.
        if (flag == 1) {
            otherText = ed_localnum.getText()
                    .toString();
        } else {
            otherText = ed_countrynum.getText()
                    .toString();
        }
        // The watchers already turn an empty field into "0". This branch and the "." check below
        // guard direct callers and a user who has typed only the decimal point.
        if (result.equals("")) {
            editedNum = new BigDecimal("0");
        } else {
            if (result.length() == 1 && result.equals(".")) {
                editedNum = new BigDecimal("0");
            } else {
                editedNum = new BigDecimal(result);
            }
        }
        // The partner field is re-read here instead of using a stored value, so the total is
        // always the sum of what both fields show right now.
        numtotal = editedNum.add(otherText.equals("") || otherText.equals(".") ? new BigDecimal(
                "0") : new BigDecimal(otherText));
        tv_allnum.setText(numtotal.toString());
    }

    /**
     * Same computation as setAllNum for the jing pair. The result goes into jingtotal and
     * tv_alljing.
     */
    private void setAllJing(int flag, String result) {
        BigDecimal editedNum = new BigDecimal("0");
        String otherText;
        if (flag == 1) {
            otherText = ed_localjing.getText()
                    .toString();
        } else {
            otherText = ed_countryjing.getText()
                    .toString();
        }
        if (result.equals("")) {
            editedNum = new BigDecimal("0");
        } else {
            if (result.length() == 1 && result.equals(".")) {
                editedNum = new BigDecimal("0");
            } else {
                editedNum = new BigDecimal(result);
            }
        }
        jingtotal = editedNum.add(otherText.equals("") || otherText.equals(".") ? new BigDecimal(
                "0") : new BigDecimal(otherText));
        tv_alljing.setText(jingtotal.toString());
    }

    /**
     * Same computation for the xian pair. The result goes into xiantotal and tv_allxian.
     */
    private void setAllXian(int flag, String result) {
        BigDecimal editedNum = new BigDecimal("0");
        String otherText;
        if (flag == 1) {
            otherText = ed_localxian.getText()
                    .toString();
        } else {
            otherText = ed_countryxian.getText()
                    .toString();
        }

        if (result.equals("")) {
            editedNum = new BigDecimal("0");
        } else {
            if (result.length() == 1 && result.equals(".")) {
                editedNum = new BigDecimal("0");
            } else {
                editedNum = new BigDecimal(result);
            }
        }
        xiantotal = editedNum.add(otherText.equals("") || otherText.equals(".") ? new BigDecimal(
                "0") : new BigDecimal(otherText));
        tv_allxian.setText(xiantotal.toString());
    }

    // 点击后退
    public void history_back(View view) {
        // Finishes without setting a result, so unlike goBack the caller gets the default canceled
        // result.
        finish();
    }

    public void goBack() {
        // Result code 1 tells the launching screen that a record was saved.
        setResult(1, new Intent());
        finish();
    }

    private void getInfo() {
        // The server request runs off the main thread. All UI feedback goes through the handler
        // codes 101, 102 and 6.
        new Thread(new Runnable() {
            public void run() {
                GetServeInfo serveinfo = new GetServeInfo(context);
                String uri = "/grainplat/handleSaving_goaddGraindepotHandleforApp";
                String data = serveinfo.getDataFromServer(uri, null);
                // GetServeInfo returns the sentinel strings "timeout" and "noMore" for failure
                // cases. Anything else is parsed as JSON.
                if (data.equals("timeout")) {
                    handler.sendEmptyMessage(101);
                } else if (data.equals("noMore")) {
                    handler.sendEmptyMessage(102);
                } else {
                    JSONObject grainObject;
                    try {
                        // The site ids come from the nested "graindepot" object, while iftingbao
                        // is read from the top level of the same response.
                        grainObject = new JSONObject(data).getJSONObject("graindepot");
                        repotrProvinceid = grainObject.getString("provinceid");
                        reportCityid = grainObject.getString("cityid");
                        JSONObject object = new JSONObject(data);
                        iftb = object.getString("iftingbao");

                        // opt returns null only when the key is missing, so a site without
                        // countyid keeps "". A JSON null comes through getString as the text
                        // "null", which gotoSubmit filters out.
                        if (grainObject.opt("countyid") != null) {
                            reportCoutyid = grainObject.getString("countyid");
                        }
                        reportCompanyid = grainObject.getString("companyid");
                        reportGraindepotid = grainObject.getString("graindepotid");
                        if (grainObject.getString("ifhandle") != null) {
                            ifhandle = grainObject.getString("ifhandle");
                        } else {
                            ifhandle = "0";
                        }

                        // Posted only after every required key was read. A missing key throws
                        // before this line, so no message is sent and this code does not reveal
                        // the submit button.
                        handler.sendEmptyMessage(6);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    private void checkData() {
        // 国家最低价累计收购 数量
        if (DataUtil.viewIsNull(ed_countrynum, "国家最低价累计收购 数量", context)) {
            isOk = false;
            return;
        }
        // 国家最低价累计收购 粳稻
        if (DataUtil.viewIsNull(ed_countryjing, "国家最低价累计收购 粳稻", context)) {
            isOk = false;
            return;
        }
        // 国家最低价累计收购 籼稻
        if (DataUtil.viewIsNull(ed_countryxian, "国家最低价累计收购 籼稻", context)) {
            isOk = false;
            return;
        }
        // 本地商品累计收购 数量
        if (DataUtil.viewIsNull(ed_localnum, "商品累计收购 数量", context)) {
            isOk = false;
            return;
        }
        // 本地商品累计收购 粳稻
        if (DataUtil.viewIsNull(ed_localjing, "商品累计收购 粳稻", context)) {
            isOk = false;
            return;
        }
        // 本地商品累计收购 籼稻
        if (DataUtil.viewIsNull(ed_localxian, "商品累计收购 籼稻", context)) {
            isOk = false;
            return;
        }

    }

    /**
     * Runs only after checkData has passed, because these BigDecimal constructors need the six
     * input fields to be non-empty. The totals are parsed from the TextViews the watchers keep up
     * to date.
     */
    private void checkTotal() {
        BigDecimal countryNum = new BigDecimal(
                ed_countrynum.getText().toString());
        BigDecimal countryJing = new BigDecimal(ed_countryjing.getText()
                .toString());
        BigDecimal countryXian = new BigDecimal(ed_countryxian.getText()
                .toString());
        BigDecimal localNum = new BigDecimal(ed_localnum.getText().toString());
        BigDecimal localJing = new BigDecimal(ed_localjing.getText().toString());
        BigDecimal localXian = new BigDecimal(ed_localxian.getText().toString());
        BigDecimal totalNum = new BigDecimal(tv_allnum.getText().toString());
        BigDecimal totalJing = new BigDecimal(tv_alljing.getText().toString());
        BigDecimal totalXian = new BigDecimal(tv_allxian.getText().toString());
        // 国家最低价累计收购
        if (countryNum.compareTo(countryJing.add(countryXian)) == -1) {
            isOk = false;
            Toast.makeText(context, "国家最低价累计收购数量必须大于等于粳稻+籼稻",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // 商品累计收购
        if (localNum.compareTo(localJing.add(localXian)) == -1) {
            isOk = false;
            Toast.makeText(context, "商品累计收购数量必须大于等于粳稻+籼稻", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // 库点累计收购
        if (totalNum.compareTo(totalJing.add(totalXian)) == -1) {
            isOk = false;
            Toast.makeText(context, "库点累计收购数量必须大于等于粳稻+籼稻", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
    }

    private void getData() {
        // Takes a snapshot of the validated inputs into fields. gotoSubmit's worker thread and
        // export read these fields instead of the views.
        countrynum = ed_countrynum.getText().toString();
        countryjing = ed_countryjing.getText().toString();
        countryxian = ed_countryxian.getText().toString();
        localnum = ed_localnum.getText().toString();
        localjing = ed_localjing.getText().toString();
        localxian = ed_localxian.getText().toString();
        jingmin = ed_jingmin.getText().toString();
        jingmax = ed_jingmax.getText().toString();
        xianmin = ed_xianmin.getText().toString();
        xianmax = ed_xianmax.getText().toString();
        // The totals are copied from the TextViews as shown, whether they came from the watchers
        // or from the Intent.
        allnum = tv_allnum.getText().toString();
        alljing = tv_alljing.getText().toString();
        allxian = tv_allxian.getText().toString();
    }

    private void gotoSubmit() {
        // Disabled so a second tap cannot start a parallel submit. Only handler code 0 re-enables
        // it on failure.
        btn_submit.setClickable(false);
        new Thread(new Runnable() {
            @SuppressWarnings("deprecation")
            public void run() {
                // The progress dialog is shown through the handler because this line already runs
                // on the worker thread.
                handler.sendEmptyMessage(1);

                List<NameValuePair> params = new ArrayList<NameValuePair>();

                // Only updates carry keyid, together with spflagcounty set to "0". A new record is
                // identified by the server.
                if (!isnew) {
                    params.add(new BasicNameValuePair("graindepotHandle.keyid",keyid));
                    params.add(new BasicNameValuePair("graindepotHandle.spflagcounty","0"));
                }
                // upuserid falls back to "" when the preferences hold no userid.
                params.add(new BasicNameValuePair("graindepotHandle.upuserid", sp_user.getString("userid", "")));
                params.add(new BasicNameValuePair("graindepotHandle.provinceid", repotrProvinceid));
                params.add(new BasicNameValuePair("graindepotHandle.cityid",reportCityid));
                // countyid is left out when it is missing, empty or the text "null" that getString
                // produces for a JSON null.
                if (reportCoutyid != null && !reportCoutyid.equals("") && !reportCoutyid.equals("null")) {
                    params.add(new BasicNameValuePair("graindepotHandle.countyid", reportCoutyid));
                }
                params.add(new BasicNameValuePair("graindepotHandle.companyid",reportCompanyid));
                params.add(new BasicNameValuePair("graindepotHandle.graindepotid",reportGraindepotid));
                params.add(new BasicNameValuePair("graindepotHandle.socialtotal", allnum));
                params.add(new BasicNameValuePair("graindepotHandle.socialgengdao", alljing));
                params.add(new BasicNameValuePair("graindepotHandle.socialshandao", allxian));
                params.add(new BasicNameValuePair("graindepotHandle.nationaltotal",countrynum));
                params.add(new BasicNameValuePair("graindepotHandle.nationalgengdao",countryjing));
                params.add(new BasicNameValuePair("graindepotHandle.nationalshandao",countryxian));
                params.add(new BasicNameValuePair("graindepotHandle.dfgyqyshangpin",localnum));
                params.add(new BasicNameValuePair("graindepotHandle.dfgyqygengdao", localjing));
                params.add(new BasicNameValuePair("graindepotHandle.dfgyqyshandao", localxian));
                params.add(new BasicNameValuePair("graindepotHandle.gengdaominprice",jingmin));
                params.add(new BasicNameValuePair("graindepotHandle.gengdaomaxprice",jingmax));
                params.add(new BasicNameValuePair("graindepotHandle.shandaominprice",xianmin));
                params.add(new BasicNameValuePair("graindepotHandle.shandaomaxprice",xianmax));

                GetServeInfo servInfo = new GetServeInfo(context);
                String result;

                // The same parameter list goes to the save endpoint for new records and to the
                // update endpoint when a keyid exists.
                if (isnew) {
                    result = servInfo
                            .getDataFromServer(
                                    "/grainplat/handleSaving_saveGraindepotHandle",
                                    params);
                } else {
                    result = servInfo
                            .getDataFromServer(
                                    "/grainplat/handleSaving_updateGraindepotHandle",
                                    params);
                }

                // Both sentinel results post 101, so "noMore" during a submit shows the timeout
                // toast and not code 102's message.
                if (result.equals("timeout")) {
                    handler.sendEmptyMessage(0);
                    handler.sendEmptyMessage(101);
                } else if (result.equals("noMore")) {
                    handler.sendEmptyMessage(0);
                    handler.sendEmptyMessage(101);
                } else {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        String message = object.getString("message");
                        // Only a "message" value of "1" counts as success. Any other value, or a
                        // response that fails to parse, re-enables the button and shows the
                        // failure toast.
                        if (message.equals("1")) {
                            handler.sendEmptyMessage(3);
                        } else {
                            handler.sendEmptyMessage(0);
                            handler.sendEmptyMessage(104);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                        handler.sendEmptyMessage(104);
                    }
                }
            }
        }).start();
    }

    @SuppressWarnings("deprecation")
    private void export() {
        // Both books are declared outside the try so the finally block can reach them on any exit
        // path.
        Workbook book = null;
        WritableWorkbook book1 = null;
        try {
            // 把raw下的文件copy到手机中指定的目录
            SaveFile("radiate.xls", context, R.raw.radiate);
            String filePath = Environment.getExternalStorageDirectory()
                    + "/inspection/radiate.xls";
            // The output is named "<user name>_<date>.xls", so exporting the same date twice
            // replaces the earlier file.
            String newFilePath = Environment.getExternalStorageDirectory()
                    + "/inspection/" + sp_user.getString("name", "") + "_"
                    + date + ".xls";
            // The copied template is opened read-only, and createWorkbook makes a writable copy of
            // it at newFilePath. The template itself is never changed.
            book = Workbook.getWorkbook(new File(filePath));
            book1 = Workbook.createWorkbook(new File(
                    newFilePath), book);
            // jxl addresses cells as (column, row) from 0. Column 6 holds rows 1 to 13 in the
            // order allnum through xianmax, except countryjing, which goes to column 7, row 5.
            WritableSheet sheet = book1.getSheet(0);
            WritableCell cell = sheet.getWritableCell(6, 1);
            WritableCell cell1 = sheet.getWritableCell(6, 2);
            WritableCell cell2 = sheet.getWritableCell(6, 3);
            WritableCell cell3 = sheet.getWritableCell(6, 4);
            WritableCell cell4 = sheet.getWritableCell(7, 5);
            WritableCell cell5 = sheet.getWritableCell(6, 6);
            WritableCell cell6 = sheet.getWritableCell(6, 7);
            WritableCell cell7 = sheet.getWritableCell(6, 8);
            WritableCell cell8 = sheet.getWritableCell(6, 9);
            WritableCell cell9 = sheet.getWritableCell(6, 10);
            WritableCell cell10 = sheet.getWritableCell(6, 11);
            WritableCell cell11 = sheet.getWritableCell(6, 12);
            WritableCell cell12 = sheet.getWritableCell(6, 13);
            // An existing text cell is overwritten in place to keep its formatting. Any other cell
            // type gets a new Label at the same position.
            if (cell.getType() == CellType.LABEL) {
                Label labelCF = (Label) cell;
                labelCF.setString(allnum);
            } else {
                Label label = new Label(6, 1, allnum);
                sheet.addCell(label);
            }
            if (cell1.getType() == CellType.LABEL) {
                Label labelCF = (Label) cell1;
                labelCF.setString(alljing);
            } else {
                Label label = new Label(6, 2, alljing);
                sheet.addCell(label);
            }
            if (cell2.getType() == CellType.LABEL) {
                Label labelCF = (Label) cell2;
                labelCF.setString(allxian);
            } else {
                Label label = new Label(6, 3, allxian);
                sheet.addCell(label);
            }
            if (cell3.getType() == CellType.LABEL) {
                Label labelCF = (Label) cell3;
                labelCF.setString(countrynum);
            } else {
                Label label = new Label(6, 4, countrynum);
                sheet.addCell(label);
            }
            if (cell4.getType() == CellType.LABEL) {
                Label labelCF = (Label) cell4;
                labelCF.setString(countryjing);
            } else {
                Label label = new Label(7, 5, countryjing);
                sheet.addCell(label);
            }
            if (cell5.getType() == CellType.LABEL) {
                Label labelCF = (Label) cell5;
                labelCF.setString(countryxian);
            } else {
                Label label = new Label(6, 6, countryxian);
                sheet.addCell(label);
            }
            if (cell6.getType() == CellType.LABEL) {
                Label labelCF = (Label) cell6;
                labelCF.setString(localnum);
            } else {
                Label label = new Label(6, 7, localnum);
                sheet.addCell(label);
            }
            if (cell7.getType() == CellType.LABEL) {
                Label labelCF = (Label) cell7;
                labelCF.setString(localjing);
            } else {
                Label label = new Label(6, 8, localjing);
                sheet.addCell(label);
            }
            if (cell8.getType() == CellType.LABEL) {
                Label labelCF = (Label) cell8;
                labelCF.setString(localxian);
            } else {
                Label label = new Label(6, 9, localxian);
                sheet.addCell(label);
            }
            if (cell9.getType() == CellType.LABEL) {
                Label labelCF = (Label) cell9;
                labelCF.setString(jingmin);
            } else {
                Label label = new Label(6, 10, jingmin);
                sheet.addCell(label);
            }
            if (cell10.getType() == CellType.LABEL) {
                Label labelCF = (Label) cell10;
                labelCF.setString(jingmax);
            } else {
                Label label = new Label(6, 11, jingmax);
                sheet.addCell(label);
            }
            if (cell11.getType() == CellType.LABEL) {
                Label labelCF = (Label) cell11;
                labelCF.setString(xianmin);
            } else {
                Label label = new Label(6, 12, xianmin);
                sheet.addCell(label);
            }
            if (cell12.getType() == CellType.LABEL) {
                Label labelCF = (Label) cell12;
                labelCF.setString(xianmax);
            } else {
                Label label = new Label(6, 13, xianmax);
                sheet.addCell(label);
            }

            // Nothing reaches the file until write runs, and the copy has to be closed before it
            // is complete on disk.
            book1.write();
            book1.close();
            // The references are set to null after closing, so the finally block hands
            // ExcelUtil.closeBooks only books that were not closed because an exception skipped
            // these lines.
            book1 = null;
            book.close();
            book = null;
            Toast.makeText(context, "导出成功，存于inspection文件夹下！", Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ExcelUtil.closeBooks(book, book1);
        }
    }

    /**
     * Copies the raw resource fileID into the inspection folder on external storage under
     * fileName. export depends on this copy existing before it opens the template.
     */
    private void SaveFile(String fileName, Context context, int fileID) {
        InputStream fis = null;
        FileOutputStream fosfrom = null;
        try {
            File myDir = new File(Environment.getExternalStorageDirectory()
                    + "/inspection/");
            // mkdir creates only the last folder level. The storage root has to exist already.
            if (!myDir.exists())
                myDir.mkdir();
            File fileone = new File(myDir, fileName);
            if (!fileone.exists()) {
                // The file is created when missing. If it already exists, the FileOutputStream
                // below truncates it, so the copy always replaces the old contents.
                fileone.createNewFile();
            }
            fis = context.getResources().openRawResource(fileID);

            fosfrom = new FileOutputStream(fileone);

            byte[] buffer = new byte[1024];

            int len;

            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
            // len bytes read each time.
            while ((len = fis.read(buffer)) != -1) {

                fosfrom.write(buffer, 0, len);

            }

            // The streams are closed here on success, and the finally block passes the same
            // references to ExcelUtil.closeStreams on every path.
            fis.close();

            fosfrom.close();
        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            ExcelUtil.closeStreams(fis, fosfrom);
        }
    }

}
