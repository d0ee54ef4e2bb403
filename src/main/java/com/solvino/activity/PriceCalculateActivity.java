/*
 * Estimates a grain purchase price in one of two modes: 托市 (minimum-price, flag true) or 市场
 * (market, flag false). On start, a worker thread fetches the grain list and each grain's input
 * parameters, and stores them in data. Handler message 4 then builds the ListView of input rows
 * for the grain chosen by selectGrain. On 测算, submitData reads the weight and every row, runs the
 * 托市 quality checks, and posts the values to the server on another thread. The reply comes back
 * through handler: message 5 opens a result dialog, and message 6 asks for a grade and calls
 * submitData again with it. selectGrain is used as an index into grainName, grainCode and data, so
 * the server's row order must match the three options in the selection panel.
 */
package com.solvino.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.TableData;
import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.PriceCalculateAdapter;
import com.solvino.application.ExitApplication;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.CalculateDialog;
import com.solvino.custom.ProgressDialog;
import com.solvino.rebuild.bean.Table1Bean;
import com.solvino.util.DataUtil;
import com.solvino.util.GetServeInfo;
import com.solvino.util.RequestFocusListener;
import com.solvino.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

/**
 * 信息采集--价格测算（托市、市场）
 */
public class PriceCalculateActivity extends Activity {
    private String TAG = "PriceCalculateActivity";
    private Context context = this;
    private ProgressDialog progress;
    /**
     * Raw "flag" extra from the launching Intent; it is only read once, in initsetting, to pick
     * the starting mode.
     */
    private String tssflag;
    private TextView tv_btmc;        //标题
    private TextView tvBy;           //标页底部表格注释
    private TextView btn_p1;
    private TextView btn_p2;
    /**
     * Besides the title, buttons and table visibility, this decides whether submitData runs the
     * quality checks and whether the result dialog hides the price for low grades.
     */
    private boolean flag = true;                    //true--托市  false--市场
    private LinearLayout lin_box;
    private LinearLayout lin_container;
    private LinearLayout ll_select;                 //选择小麦 稻谷 籼稻（下对话框布局）
    private RelativeLayout rl_1;
    private RelativeLayout rl_2;
    private RelativeLayout rl_3;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private ImageView iv_1;
    private ImageView iv_2;
    private ImageView iv_3;
    private RelativeLayout rel_grain;
    private TextView tv_grain;                      //选择按钮上内容
    private TextView tv_quantity;
    private EditText et_quantity;
    private ListView lv_rate;
    public Button bt_submit;                        //测算按钮
    private String[] grainName;                     //市场品种名称（小麦，稻谷，籼稻）
    private String[] grainCode;                     //市场品种代码
    /**
     * Holds only the arrays of the grain parsed last; each grain's own keys and texts arrays are
     * kept in its map in data.
     */
    private String[] keys;
    private String[] texts;
    /**
     * One map per grain, in the server's order, holding "keys" (request parameter names) and
     * "texts" (row labels for the adapter).
     */
    private List<Map<String, Object>> data;
    private PriceCalculateAdapter adapter;
    //表格数据
    private SmartTable table;
    //市场品种-等级
    private String[] gradeName;
    /**
     * Parallel to gradeName: choosing 三等 (index 2) submits grade "3".
     */
    private String[] gradeId;
    //返回数据
    private Map<String, Object> calculate;
    /**
     * Also chooses which of setTable1/2/3 was last drawn; initsetting draws table 1, which matches
     * the starting value 0.
     */
    private int selectGrain = 0;                    //0-小麦  1-粳稻  2-籼稻

    /**
     * init must run before initsetting and initListener, because both use the view fields it fills
     * in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pricecalculate);
        init();
        initsetting();
        initListener();
        ExitApplication.getInstance().addActivity(this);
        /**状态栏沉浸式**/
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
    }

    /**
     * Draws the wheat quality table; in each Column the first argument is the header text and the
     * second names the Table1Bean field that supplies the cell.
     */
    private void setTable1() {
        Column<String> column1 = new Column<>("等级", "name1");
        Column<String> column2 = new Column<>("容重g/l", "name2");
        Column<String> column3 = new Column<>("不完善粒%", "name3");
        Column<String> column4 = new Column<>("杂质%", "name4");
        Column<String> column5 = new Column<>("总量", "name5");
        Column<String> column6 = new Column<>("其中：矿物质", "name6");
        // Grouped header: "杂质%" spans the two sub-columns 总量 and 其中：矿物质, so each wheat row fills
        // seven fields instead of nine.
        Column<String> column7_1 = new Column<>("杂质%", column5, column6);
        Column<String> column7_2 = new Column<>("水分", "name7");
        Column<String> column8 = new Column<>("色泽、气味", "name8");

        List<Table1Bean> data = new ArrayList<>();
        data.add(new Table1Bean("1", "≥790", "≤6.0", "≤1.0", "≤0.5", "≤12.5", "正常"));
        data.add(new Table1Bean("2", "≥770", "≤6.0", "≤1.0", "≤0.5", "≤12.5", "正常"));
        data.add(new Table1Bean("3", "≥750", "≤8.0", "≤1.0", "≤0.5", "≤12.5", "正常"));
        data.add(new Table1Bean("4", "≥730", "≤8.0", "≤1.0", "≤0.5", "≤12.5", "正常"));
        data.add(new Table1Bean("5", "≥710", "≤10.0", "≤1.0", "≤0.5", "≤12.5", "正常"));
        // Display order comes from the column arguments here, not from the name numbers; only the
        // grouped column7_1 brings in name4-name6.
        TableData<Table1Bean> tableData = new TableData<>("小麦质量指标", data, column1, column2, column3, column7_1, column7_2, column8);
        // Hides the library's row and column index headers, so only the grade table itself is
        // shown.
        table.getConfig().setShowXSequence(false);
        table.getConfig().setShowYSequence(false);
        table.setTableData(tableData);
        table.setZoom(true);
    }

    /**
     * Rice (粳稻) table; the 等外 row is below grade 5, with "-" meaning no requirement for 整精米率.
     */
    private void setTable2() {
        Column column1 = new Column("等级", "name1");
        Column column2 = new Column("出糙率%", "name2");
        Column column3 = new Column("整精米率%", "name3");
        Column column4 = new Column("杂质含量%", "name4");
        Column column5 = new Column("水分含量%", "name5");
        Column column6 = new Column("黄粒米含量%", "name6");
        Column column7 = new Column("谷外糙米含量%", "name7");
        // column9 is placed before column8 in the TableData call, so 互混率% appears before 色泽、气味
        // even though its field is name9.
        Column column9 = new Column("互混率%", "name9");
        Column column8 = new Column("色泽、气味", "name8");
        List<Table1Bean> data = new ArrayList<>();
        data.add(new Table1Bean("1", "≥81.0", "≥61.0", "≤1.0", "≤14.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
        data.add(new Table1Bean("2", "≥79.0", "≥58.0", "≤1.0", "≤14.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
        data.add(new Table1Bean("3", "≥77.0", "≥55.0", "≤1.0", "≤14.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
        data.add(new Table1Bean("4", "≥75.0", "≥52.0", "≤1.0", "≤14.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
        data.add(new Table1Bean("5", "≥73.0", "≥49.0", "≤1.0", "≤14.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
        data.add(new Table1Bean("等外", "<73.0", "-", "≤1.0", "≤14.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
        TableData<Table1Bean> tableData = new TableData<>("粳稻谷、粳糯稻谷质量指标", data, column1, column2, column3, column4, column5, column6, column7, column9, column8);
        // Auto-merge joins equal adjacent cells in a column; for example, "≤1.0" repeated in all
        // six rows of 杂质含量% is drawn as one cell.
        column4.setAutoMerge(true);
        column5.setAutoMerge(true);
        column6.setAutoMerge(true);
        column7.setAutoMerge(true);
        column8.setAutoMerge(true);
        column9.setAutoMerge(true);
        table.getConfig().setShowXSequence(false);
        table.getConfig().setShowYSequence(false);
        table.setTableData(tableData);
        table.setZoom(true);
    }

    /**
     * Same layout as setTable2, with lower thresholds. Its grade-5 values, 出糙率 71 and 整精米率 38, are
     * the same cut-offs submitData applies to 籼稻 in 托市 mode.
     */
    private void setTable3() {
        Column column1 = new Column("等级", "name1");
        Column column2 = new Column("出糙率%", "name2");
        Column column3 = new Column("整精米率%", "name3");
        Column column4 = new Column("杂质含量%", "name4");
        Column column5 = new Column("水分含量%", "name5");
        Column column6 = new Column("黄粒米含量%", "name6");
        Column column7 = new Column("谷外糙米含量%", "name7");
        Column column9 = new Column("互混率%", "name9");
        Column column8 = new Column("色泽、气味", "name8");
        List<Table1Bean> data = new ArrayList<>();
        data.add(new Table1Bean("1", "≥79.0", "≥50.0", "≤1.0", "≤13.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
        data.add(new Table1Bean("2", "≥77.0", "≥47.0", "≤1.0", "≤13.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
        data.add(new Table1Bean("3", "≥75.0", "≥44.0", "≤1.0", "≤13.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
        data.add(new Table1Bean("4", "≥73.0", "≥41.0", "≤1.0", "≤13.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
        data.add(new Table1Bean("5", "≥71.0", "≥38.0", "≤1.0", "≤13.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
        data.add(new Table1Bean("等外", "<71.0", "-", "≤1.0", "≤13.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
        TableData<Table1Bean> tableData = new TableData<>("早籼稻谷、晚籼稻谷、籼糯稻谷质量指标", data, column1, column2, column3, column4, column5, column6, column7, column9, column8);
        column4.setAutoMerge(true);
        column5.setAutoMerge(true);
        column6.setAutoMerge(true);
        column7.setAutoMerge(true);
        column8.setAutoMerge(true);
        column9.setAutoMerge(true);
        table.getConfig().setShowXSequence(false);
        table.getConfig().setShowYSequence(false);
        table.setTableData(tableData);
        table.setZoom(true);
    }

    /**
     * 获取界面控件，并初始化
     */
    private void init() {
        tv_btmc = (TextView) findViewById(R.id.tv_btmc);
        btn_p1 = (TextView) findViewById(R.id.btn_p1);
        btn_p2 = (TextView) findViewById(R.id.btn_p2);
        lin_box = (LinearLayout) findViewById(R.id.lin_box);
        lin_container = (LinearLayout) findViewById(R.id.lin_container);
        ll_select = (LinearLayout) findViewById(R.id.ll_select);
        rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
        rl_3 = (RelativeLayout) findViewById(R.id.rl_3);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        iv_1 = (ImageView) findViewById(R.id.iv_1);
        iv_2 = (ImageView) findViewById(R.id.iv_2);
        iv_3 = (ImageView) findViewById(R.id.iv_3);
        tvBy = (TextView) findViewById(R.id.tv_by);
        rel_grain = (RelativeLayout) findViewById(R.id.rel_grain);
        tv_grain = (TextView) findViewById(R.id.tv_grain);
        tv_quantity = (TextView) findViewById(R.id.tv_quantity);
        et_quantity = (EditText) findViewById(R.id.et_quantity);
        lv_rate = (ListView) findViewById(R.id.lv_rate);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        table = (SmartTable) findViewById(R.id.table);
        // Created empty here; the getGrain worker thread fills data later, and calculate is filled
        // on each successful estimate.
        data = new ArrayList<>();
        calculate = new HashMap<>();
        // Offered by the grade dialog (message 6) when the server answers "noMore" to a request
        // without a grade.
        gradeName = new String[]{"一等", "二等", "三等", "四等", "五等"};
        gradeId = new String[]{"1", "2", "3", "4", "5"};
    }

    /**
     * 系统初始化设置
     */
    private void initsetting() {
        // Built here, but in the shown code it is only dismissed (messages 1, 4 and 5), never
        // shown.
        progress = new ProgressDialog.Builder(this).create();
        // Wheat table is drawn first, matching selectGrain's starting value of 0; the table stays
        // hidden unless market mode is chosen below.
        setTable1();
        //获取标记--标记决定是市场测算还是托市测算
        tssflag = getIntent().getStringExtra("flag");
        // The Intent must carry the "flag" extra, or equals throws. "0" opens market mode, and any
        // other value keeps the default 托市 mode with the table hidden.
        if (tssflag.equals("0")) {      //市场测算
            tv_btmc.setText("市场收购价格测算");//0-市场   1-托市收购
            table.setVisibility(View.VISIBLE);
            tvBy.setVisibility(View.VISIBLE);
            // The button styling below mirrors the btn_p2 click handler, so both ways into market
            // mode look the same.
            flag = false;
            btn_p1.setTextColor(getResources().getColor(R.color.color_white));
            btn_p1.setBackground(getResources().getDrawable(R.drawable.bg_supply_2));
            btn_p2.setTextColor(getResources().getColor(R.color.title_bg));
            btn_p2.setBackground(getResources().getDrawable(R.drawable.bg_supply_1));
        } else {
            tv_btmc.setText("托市收购价格测算");
            table.setVisibility(View.GONE);
            tvBy.setVisibility(View.GONE);
        }
        DataUtil.changeColor("重量(斤)", tv_quantity);
        //获取远程市场品种及参数指标
        getGrain();
    }

    /**
     * 设置监听器
     */
    private void initListener() {
        //托市
        btn_p1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts when switching modes; a click on the active mode does nothing. The
                // active button gets title_bg text on bg_supply_1, and the other gets white on
                // bg_supply_2.
                if (!flag) {              //托市
                    flag = true;
                    btn_p2.setTextColor(getResources().getColor(R.color.color_white));
                    btn_p2.setBackground(getResources().getDrawable(R.drawable.bg_supply_2));
                    btn_p1.setTextColor(getResources().getColor(R.color.title_bg));
                    btn_p1.setBackground(getResources().getDrawable(R.drawable.bg_supply_1));
                    tv_btmc.setText("托市收购价格测算");
                    table.setVisibility(View.GONE);
                    tvBy.setVisibility(View.GONE);
                }
            }
        });

        //市场
        btn_p2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Market mode shows the quality table and its note; 托市 mode hides them.
                if (flag) {                   //市场
                    flag = false;
                    btn_p1.setTextColor(getResources().getColor(R.color.color_white));
                    btn_p1.setBackground(getResources().getDrawable(R.drawable.bg_supply_2));
                    btn_p2.setTextColor(getResources().getColor(R.color.title_bg));
                    btn_p2.setBackground(getResources().getDrawable(R.drawable.bg_supply_1));
                    tv_btmc.setText("市场收购价格测算");
                    table.setVisibility(View.VISIBLE);
                    tvBy.setVisibility(View.VISIBLE);
                }
            }
        });

        //设置ViewGroup空白处点击，使指定的editText获取焦点
        lin_box.setOnTouchListener(new RequestFocusListener(context, lin_box));
        // Same focus behaviour for the inner container, so taps on empty space in either layout
        // are handled.
        lin_container.setOnTouchListener(new RequestFocusListener(context, lin_container));

        // Opens the grain selection panel and marks the current selectGrain with its tick icon and
        // highlight colour.
        rel_grain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_select.setVisibility(View.VISIBLE);
                switch (selectGrain) {
                    case 0:
                        iv_1.setVisibility(View.VISIBLE);
                        iv_2.setVisibility(View.GONE);
                        iv_3.setVisibility(View.GONE);
                        tv_1.setTextColor(getResources().getColor(R.color.title_bg));
                        tv_2.setTextColor(getResources().getColor(R.color.text_color));
                        tv_3.setTextColor(getResources().getColor(R.color.text_color));
                        break;
                    case 1:
                        iv_1.setVisibility(View.GONE);
                        iv_2.setVisibility(View.VISIBLE);
                        iv_3.setVisibility(View.GONE);
                        tv_1.setTextColor(getResources().getColor(R.color.text_color));
                        tv_2.setTextColor(getResources().getColor(R.color.title_bg));
                        tv_3.setTextColor(getResources().getColor(R.color.text_color));
                        break;
                    case 2:
                        iv_1.setVisibility(View.GONE);
                        iv_2.setVisibility(View.GONE);
                        iv_3.setVisibility(View.VISIBLE);
                        tv_1.setTextColor(getResources().getColor(R.color.text_color));
                        tv_2.setTextColor(getResources().getColor(R.color.text_color));
                        tv_3.setTextColor(getResources().getColor(R.color.title_bg));
                        break;
                }

                //选择小麦
                rl_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The three option listeners are registered again every time the panel
                        // opens. Each one sets selectGrain, hides the panel, updates the note
                        // under the table, and redraws the matching quality table.
                        selectGrain = 0;
                        ll_select.setVisibility(View.GONE);
                        tvBy.setText("注：水分含量大于表1规定的小麦收购，按国家有关规定执行。\n依据：GB1351-2008");
                        // Message 4 rebuilds the input rows from data for the new grain. If
                        // getGrain has not finished yet, grainName is still null when the handler
                        // reads it.
                        handler.sendEmptyMessage(4);
                        setTable1();
                    }
                });
                //选择粳稻
                rl_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectGrain = 1;
                        tvBy.setText("注：“-”为不要求。\n依据：GB1350-2009");
                        ll_select.setVisibility(View.GONE);
                        handler.sendEmptyMessage(4);
                        setTable2();
                    }
                });
                //选择籼稻
                rl_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectGrain = 2;
                        ll_select.setVisibility(View.GONE);
                        tvBy.setText("注：“-”为不要求。\n依据：GB1350-2009");
                        handler.sendEmptyMessage(4);
                        setTable3();
                    }
                });
            }
        });

        //价格测算
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData("-1");
            }
        });
    }

    /**
     * 获取小麦、稻谷、籼稻市场品种参数
     */
    private void getGrain() {
        // Network access runs off the main thread; results reach the UI only through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                // Session id saved under "sessionid" in the "user" preferences, or "" if none is
                // stored.
                String sessionId = preferences.getString("sessionid", "");
                GetServeInfo serveInfo = new GetServeInfo(context);
                String infos = serveInfo.getDataFromServer2(sessionId, "/grainplat/grainquotedprice_findintercommongrain", null);
                // getDataFromServer2 returns the literal "timeout" on timeout; message 1 then
                // shows the timeout toast.
                if (infos.equals("timeout")) {
                    handler.sendEmptyMessage(1);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(infos);
                        JSONArray jsonArray = jsonObject.getJSONArray("rows");
                        // Both arrays are sized by the number of grains in "rows", so
                        // grainName[i], grainCode[i] and data.get(i) describe the same grain.
                        grainName = new String[jsonArray.length()];
                        grainCode = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            grainName[i] = jsonArray.getJSONObject(i).getString("grainname");
                            grainCode[i] = jsonArray.getJSONObject(i).getString("graincode");
                            JSONArray jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("param");
                            // Sized by the number of param objects, while n counts keys across all
                            // of them. This only fits when each param object holds exactly one
                            // key, such as {"fwaterrate": "水分%"}.
                            keys = new String[jsonArray1.length()];
                            texts = new String[keys.length];
                            int n = 0;
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                // Each key becomes a request parameter name in submitData, and its
                                // value becomes the row label passed to PriceCalculateAdapter.
                                Iterator<String> it = jsonArray1.getJSONObject(j).keys();
                                while (it.hasNext()) {
                                    keys[n] = it.next().toString();
                                    if (keys[n].equals("fhhlrate")) {
                                        texts[n] = jsonArray1.getJSONObject(j).getString(keys[n]);
                                    } else {
                                        texts[n] = jsonArray1.getJSONObject(j).getString(keys[n]);
                                    }
                                    Log.d(TAG, "texts:" + texts[n]);
                                    n++;
                                }
                            }
                            // A new map and new arrays are stored for each grain, so reassigning
                            // keys and texts on the next pass does not overwrite earlier entries
                            // in data.
                            Map<String, Object> map = new HashMap<>();
                            map.put("keys", keys);
                            map.put("texts", texts);
                            data.add(map);
                        }
                        // Sent once, after every grain has been parsed, to build the input rows
                        // for the default selection.
                        handler.sendEmptyMessage(4);
                    } catch (JSONException e) {
                        // A null grainCode is what submitData checks to refuse the estimate with
                        // "测算失败!".
                        grainCode = null;
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 提交数据
     *
     * @param grade 品种等级
     */
    public void submitData(final String grade) {
        // grade "-1" means no grade is sent; the grade dialog calls this again with "1" to "5".
        final List<NameValuePair> params = new ArrayList<>();
        // Null before getGrain succeeds and after a JSON error, so an estimate is refused until
        // the grain list has loaded.
        if (grainCode == null) {
            Toast.makeText(context, "测算失败!", Toast.LENGTH_SHORT).show();
            return;
        }
        params.add(new BasicNameValuePair("graincode", grainCode[selectGrain]));
        if (DataUtil.messageIsFull(et_quantity.getText().toString(), context)) {
            // The entered weight is passed through DataUtil.zoomString with factor 2.0. Weights in
            // the reply are converted back with 0.5 before they are shown.
            params.add(new BasicNameValuePair("zliang", DataUtil.zoomString(et_quantity.getText().toString(), 2.0)));
        } else {
            Toast.makeText(context, "请将信息补充完整!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The grade is only sent on the second request, after the user picks one in the message 6
        // dialog.
        if (!grade.equals("-1")) {
            params.add(new BasicNameValuePair("grade", grade));
        }
        // keys[i] is paired with ListView child i, so row order must follow the order in getGrain.
        // getChildAt only covers rows that are currently laid out as child views.
        String[] keys = (String[]) data.get(selectGrain).get("keys");
        for (int i = 0; i < keys.length; i++) {
            LinearLayout layout = (LinearLayout) lv_rate.getChildAt(i);
            EditText editText = (EditText) layout.findViewById(R.id.et_naruto);
            TextView textView = (TextView) layout.findViewById(R.id.tv_luffy);
            if (DataUtil.messageIsFull(editText.getText().toString(), context)) {
                // Rows whose label contains "%" send their value through DataUtil.percentString;
                // all other rows send the raw text.
                if (textView.getText().toString().contains("%")) {
                    Log.e("-------->>>>", "submitData: "+keys[i]);
                    params.add(new BasicNameValuePair(keys[i], DataUtil.percentString(editText.getText().toString())));
                } else {
                    params.add(new BasicNameValuePair(keys[i], editText.getText().toString()));
                }
            } else {
                Toast.makeText(context, "请将信息补充完整!", Toast.LENGTH_SHORT).show();
                // Stops at the first empty row, so a partial request is never sent.
                return;
            }
        }

        // nameAppended records that a name is already in sb, so later names get the "、" separator, e.g.
        // "整精米率、出糙率". The last check in each branch leaves it unchanged because nothing is
        // appended after it.
        boolean nameAppended = false;                             //流程开关
        StringBuilder sb = new StringBuilder();
        // Quality checks run only in 托市 mode, and only for grains named exactly 小麦, 籼稻 or 粳稻; any
        // other name, or market mode, goes straight to the request.
        if (grainName[selectGrain].equals("小麦")) {
            if (flag) {//托市
                // A moisture failure ends the check at once with its own message. For example,
                // wheat at 14.0 > 13.5 shows the drying advice and skips the other checks.
                if (getListItemValue(lv_rate, DataUtil.indexOf(keys, "fwaterrate")) > 13.5) {//小麦-水分含量
                    showToast(2, "");
                    return;
                }
                // Example: 不完善粒 12 and 容重 700 builds "不完善粒率、容重", and the message-1 toast names
                // both.
                if (getListItemValue(lv_rate, DataUtil.indexOf(keys, "fukrate")) > 10) {//小麦-不完善粒率
                    nameAppended = true;
                    sb.append("不完善粒率");
                }
                if (getListItemValue(lv_rate, DataUtil.indexOf(keys, "bul_density")) < 710) {//小麦-容重
                    if (nameAppended) {
                        sb.append("、容重");
                    } else {
                        sb.append("容重");
                    }
                }
            }
        } else if (grainName[selectGrain].equals("籼稻")) {
            if (flag) {//托市
                // 籼稻 example: moisture 14.0 passes; 整精米率 35 < 38 adds "整精米率"; 出糙率 70 < 71 adds
                // "、出糙率"; 谷外糙米 1.5 and 黄粒米 0.5 pass, so sb is "整精米率、出糙率".
                if (getListItemValue(lv_rate, DataUtil.indexOf(keys, "fwaterrate")) > 14.5) {//籼稻-水分含量
                    showToast(2, "");
                    return;
                }
                if (getListItemValue(lv_rate, DataUtil.indexOf(keys, "fzjmrate")) < 38) {//籼稻-整精米率
                    nameAppended = true;
                    sb.append("整精米率");
                }
                if (getListItemValue(lv_rate, DataUtil.indexOf(keys, "rice_brown_rate")) < 71) {//籼稻-出糙率
                    if (nameAppended) {
                        sb.append("、出糙率");
                    } else {
                        nameAppended = true;
                        sb.append("出糙率");
                    }
                }
                if (getListItemValue(lv_rate, DataUtil.indexOf(keys, "fgwcmrate")) > 2) {//籼稻-谷外糙米率
                    if (nameAppended) {
                        sb.append("、谷外糙米");
                    } else {
                        nameAppended = true;
                        sb.append("谷外糙米");
                    }
                }
                if (getListItemValue(lv_rate, DataUtil.indexOf(keys, "fyrkrate")) > 1) {//籼稻-黄粒米含量
                    if (nameAppended) {
                        sb.append("、黄粒米");
                    } else {
                        sb.append("黄粒米");
                    }
                }
            }
        } else if (grainName[selectGrain].equals("粳稻")) {
            if (flag) {//托市
                // 粳稻 uses the same four checks as 籼稻, but allows moisture up to 15.5 and lowers
                // the cut-offs to 整精米率 49 and 出糙率 73, the grade-5 row of setTable2.
                if (getListItemValue(lv_rate, DataUtil.indexOf(keys, "fwaterrate")) > 15.5) {//粳稻-水分含量
                    showToast(2, "");
                    return;
                }
                if (getListItemValue(lv_rate, DataUtil.indexOf(keys, "fzjmrate")) < 49) {//粳稻-整精米率
                    nameAppended = true;
                    sb.append("整精米率");
                }
                if (getListItemValue(lv_rate, DataUtil.indexOf(keys, "rice_brown_rate")) < 73) {//粳稻-出糙率
                    if (nameAppended) {
                        sb.append("、出糙率");
                    } else {
                        nameAppended = true;
                        sb.append("出糙率");
                    }
                }
                if (getListItemValue(lv_rate, DataUtil.indexOf(keys, "fgwcmrate")) > 2) {//粳稻-谷外糙米率
                    if (nameAppended) {
                        sb.append("、谷外糙米");
                    } else {
                        nameAppended = true;
                        sb.append("谷外糙米");
                    }
                }
                if (getListItemValue(lv_rate, DataUtil.indexOf(keys, "fyrkrate")) > 1) {//粳稻-黄粒米含量
                    if (nameAppended) {
                        sb.append("、黄粒米");
                    } else {
                        sb.append("黄粒米");
                    }
                }
            }
        }
        // Any failed quality check blocks the request and lists every failed item in one toast.
        if (sb.length() != 0) {
            showToast(1, sb.toString());
            return;
        }

        //测算
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < params.size(); i++) {
                    Log.e("------------->>>>>>>", "run: "+params.get(i).getName());
                }
                // Unlike getGrain, this uses getDataFromServer without a session id, posting the
                // params collected above.
                GetServeInfo serveInfo = new GetServeInfo(context);
                String infos = serveInfo.getDataFromServer("/grainplat/grainquotedprice_findinterprice", params);
                // "timeout" and "noMore" are literal replies from getDataFromServer; anything else
                // is parsed as a JsonBean.
                if (infos.equals("timeout")) {
                    handler.sendEmptyMessage(1);
                } else if (infos.equals("noMore")) {
                    // "noMore" on the first request (no grade) opens the grade dialog. After a
                    // grade has been sent it is treated as a failure, so the dialog cannot loop.
                    if (grade.equals("-1")) {
                        handler.sendEmptyMessage(6);
                    } else {
                        handler.sendEmptyMessage(8);
                    }
                } else {
                    Gson gson = new Gson();
                    JsonBean jsonBean = gson.fromJson(infos, JsonBean.class);
                    List<Rows> rows = jsonBean.getRows();
                    //只取第一条测算结果
                    Iterator<Rows> iterator = rows.iterator();
                    // Only the first row of the reply is used; an empty row list counts as a
                    // failure (message 8).
                    if (iterator.hasNext()) {
                        Rows row = iterator.next();
                        calculate.put("grade", row.getGrade());
                        // The unit price uses factor 2.0, and the three weights use 0.5, the
                        // opposite direction from the weight sent in the request. zjia is stored
                        // as returned.
                        calculate.put("djia", DataUtil.zoomString(row.getDjia(), 2.0));
                        calculate.put("zliang", DataUtil.zoomString(row.getZliang(), 0.5));
                        calculate.put("kliang", DataUtil.zoomString(row.getKliang(), 0.5));
                        calculate.put("jszl", DataUtil.zoomString(row.getJszl(), 0.5));
                        calculate.put("zjia", row.getZjia());
                        handler.sendEmptyMessage(5);
                    } else {
                        handler.sendEmptyMessage(8);
                    }
                }
            }
        }).start();
    }

    /**
     * 输出提示信息
     *
     * @param what     提示对象
     * @param infoname 未达标的指标名称
     */
    public void showToast(int what, String infoname) {
        // what 1 names the failed quality items, and what 2 is the fixed moisture message; any
        // other value shows nothing.
        if (what == 1) {
            Toast.makeText(context, "农民朋友您好，您的粮食" + infoname + "未达到国家规定的最低价收购质量标准", Toast.LENGTH_LONG).show();
        } else if (what == 2) {
            Toast.makeText(context, "农民朋友您好，您的粮食水分高于国家规定的最低价收购质量标准，建议加强整晒或烘干", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获取指定ListView中某一项输入框的数值
     *
     * @param key 指定ListView中的项位置
     * @return 输入的数值
     */
    public Double getListItemValue(ListView listView, int key) {
        // Throws NumberFormatException if the row's text is not a number. getChildAt returns null
        // for positions outside the rows currently laid out, which makes the cast chain fail.
        LinearLayout layout = (LinearLayout) listView.getChildAt(key);
        EditText editText = (EditText) layout.findViewById(R.id.et_naruto);
        return Double.parseDouble(editText.getText().toString());
    }

    // 监听标题头返回按钮
    public void history_back(View view) {
        // Back button handler, presumably wired from the layout by name through android:onClick,
        // since nothing in this class registers it.
        finish();
    }

    /**
     * 消息队列管理（更新UI）
     */
    Handler handler = new Handler() {
        // Created on the main thread, so messages posted from the worker threads are handled on
        // the UI thread, where views may be touched.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                progress.show();
            } else if (msg.what == 1) {
                progress.dismiss();
                Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 4) {
                progress.dismiss();
                // Rebuilds the input rows from data for selectGrain. Resizing the ListView to fit
                // its children lets it sit inside the scrolling page.
                tv_grain.setText(grainName[selectGrain]);
                adapter = new PriceCalculateAdapter((String[]) data.get(selectGrain).get("texts"), context);
                lv_rate.setAdapter(adapter);
                Utility.setListViewHeightBasedOnChildren(lv_rate);
            } else if (msg.what == 5) {
                progress.dismiss();
                CalculateDialog.Builder builder = new CalculateDialog.Builder(context);
                builder.setTitle("价格测算数据");
                builder.setOne("等级：" + calculate.get("grade"));
                Log.d(TAG, "等级：" + calculate.get("grade"));
                // In 托市 mode, grades 四等, 五等 and 等外 get blank price lines and a tip instead of a
                // price. Market mode always shows the unit and total price.
                if (flag) {
                    if (!"四等".equals(calculate.get("grade")) && !"五等".equals(calculate.get("grade")) && !"等外".equals(calculate.get("grade"))) {
                        builder.setTwo("单价：" + DataUtil.formatString((String) calculate.get("djia"), "0.##") + "元/斤");
                        builder.setSix("总价：" + DataUtil.formatString((String) calculate.get("zjia"), "0.##") + "元");
                    } else {
                        builder.setTwo("");
                        builder.setSix("");
                        builder.setTip("没有达到国家三等质量标准");
                    }
                } else {
                    builder.setTwo("单价：" + DataUtil.formatString((String) calculate.get("djia"), "0.##") + "元/斤");
                    builder.setSix("总价：" + DataUtil.formatString((String) calculate.get("zjia"), "0.##") + "元");
                }
                builder.setThr("毛重：" + DataUtil.formatString((String) calculate.get("zliang"), "0.##") + "斤");
                // A negative deduction is shown as a gain. For example, kliang "-3" is displayed
                // as "增量：3斤"; zero or positive values show as 扣量.
                double kliang = Double.parseDouble(calculate.get("kliang").toString());
                if (kliang < 0) {
                    builder.setFou("增量：" + DataUtil.formatString(String.valueOf(Math.abs(kliang)), "0.##") + "斤");
                } else {
                    builder.setFou("扣量：" + DataUtil.formatString((String) calculate.get("kliang"), "0.##") + "斤");
                }
                builder.setFiv("净重：" + DataUtil.formatString((String) calculate.get("jszl"), "0.##") + "斤");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if (msg.what == 6) {                    //市场品种等级回调
                // Single-choice grade dialog that starts on 一等. Picking item i resubmits with
                // gradeId[i] and closes the dialog; 取消 just closes it.
                new AlertDialog.Builder(context).setTitle("请选择品种等级")
                        .setIcon(R.mipmap.ic_dialog_info)
                        .setSingleChoiceItems(gradeName, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                submitData(gradeId[i]);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            } else if (msg.what == 7) {
                // Hides the 测算 button, so no further estimate can be started from this screen.
                Toast.makeText(context, "该企业下没有库点，暂不支持测算!", Toast.LENGTH_SHORT).show();
                bt_submit.setVisibility(View.GONE);
            } else if (msg.what == 8) {
                // Shared failure message for a reply without rows and for "noMore" after a grade
                // was sent.
                Toast.makeText(context, "测算失败!", Toast.LENGTH_SHORT).show();
            }
        }

    };
}
