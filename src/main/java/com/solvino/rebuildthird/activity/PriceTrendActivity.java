/*
 * Shows a line chart of weekly grain buying prices for a type the user picks, over a date range.
 * On start it fills the range with the last three months, reads the province and city ids from the
 * user preferences, and loads the grain types into a selection dialog. Picking a type stores its
 * id. The search button then sends the id, dates and region to the price service, turns each
 * returned row into a chart point and an x-axis label, and redraws the chart through setChart. The
 * point, label and line lists are shared between the response handler and setChart.
 */
package com.solvino.rebuildthird.activity;

import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.solvino.R;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.adapter.SelectAdapter;
import com.solvino.rebuildthird.bean.GrainPriceTypeBean;
import com.solvino.rebuildthird.bean.PriceTrendBean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import net.lemonsoft.lemonbubble.LemonBubble;

import qiu.niorgai.StatusBarCompat;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 价格趋势
 */
public class PriceTrendActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvEditSave;
    private TextView tvType;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvSearch;
    private LineChartView chart;
    private ImageView ivClear;
    private String mTypeStr1 = "";
    private String mTypeStr2 = "";

    private RecyclerView rvSelect;
    private List<String> selectList = new ArrayList<>();
    private AlertDialog mDialog;
    private SelectAdapter mAdapter;
    /**
     * Grain type rows kept in the same order as selectList, so a position clicked in the dialog
     * indexes both lists alike.
     */
    private List<GrainPriceTypeBean.Rows> typeList = new ArrayList<>();
    /**
     * Id of the selected grain type. 0 means none is chosen, and getDataFromServer refuses to
     * search while it is 0. A dialog item click sets it, and the clear button resets it to 0.
     */
    private Integer typeid = 0;
    private String[] namestr;
    private String[] idstr;
    //X轴
    private List<AxisValue> axisXValueList = new ArrayList<>();
    public String mOtherName = "";
    //图标上显示点
    private List<PointValue> pointValues = new ArrayList<>();
    //将每个元素绘制成线条
    private List<Line> lines = new ArrayList<>();
    private String provindid;
    private String cityid;

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvEditSave = findViewById(R.id.tv_edit_save);
        tvType = findViewById(R.id.tv_type);
        tvStartTime = findViewById(R.id.tv_start_time);
        tvEndTime = findViewById(R.id.tv_end_time);
        tvSearch = findViewById(R.id.tv_search);
        chart = findViewById(R.id.chart);
        ivClear = findViewById(R.id.iv_clear);
    }

    @Override
    protected void setEvent() {
        ivBack.setOnClickListener(this);
        tvType.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        ivClear.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_green1),0);
        findViews();
        // The order matters: findViews must run first, because getCurrentTime writes into the date
        // views and createDialog's click handler writes into tvType.
        getCurrentTime();
        getDataFromIntent();
        createDialog();

    }

    private void getDataFromIntent() {
        // These region ids are sent unchanged with each price query. An empty string is passed
        // when none is stored.
        provindid = sp_user.getString("provinceid", "");
        cityid = sp_user.getString("cityid", "");
    }


    private void getDataFromServer() {


        // Without a chosen type no request is made and no progress bubble is shown.
        if (typeid == 0) {
            ToastUtil.toast(context, "请选择分类");
            return;
        }

        // onCompleted hides this bubble on success, and onError replaces it with an error bubble.
        LemonBubble.showRoundProgress(context, "正在加载中...");
        // The dates are sent as the text shown in the two views: either the defaults from
        // getCurrentTime or a value the date picker wrote.
        String startTime = tvStartTime.getText().toString().trim();
        String endTime = tvEndTime.getText().toString().trim();


        ApiManager.getInstance().httpService().priceGrain_findPriceGrain(typeid + "", startTime, endTime, provindid, cityid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PriceTrendBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                        LemonBubble.hide();

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                        // Clearing all three lists and calling setChart draws an empty chart, so
                        // prices from an earlier search do not stay on screen after a failure.
                        axisXValueList.clear();
                        pointValues.clear();
                        lines.clear();
                        setChart();
                        LemonBubble.showError(context, "请退出重新进入", 1000);
                    }

                    @Override
                    public void onNext(PriceTrendBean bean) {
                        // A null body or a null row list returns before anything is cleared, so
                        // the chart keeps its previous data in those cases.
                        if (bean == null) {
                            return;
                        }
                        if (bean.getRows() == null) {
                            return;
                        }


                        L.e(bean.getRows().toString());
                        axisXValueList.clear();
                        pointValues.clear();
                        // The lines list must be emptied too, because setChart appends a new line
                        // on every call. Without this, each search would stack another line on the
                        // chart.
                        lines.clear();
                        if (bean.getRows().size() == 0) {
                            ToastUtil.toast(context, "没有数据");
                        }

                        // Each row becomes one point at x = its index and y = the integer
                        // DataHandleUtil.handleNUllToInt gives for its buy price, labelled with
                        // that same number. For example, a third row with price 2 becomes point
                        // (2, 2) labelled "2". The x-axis value at the same index gets a label
                        // built from the row's report year and report week, so points and labels
                        // line up by index.
                        for (int i = 0; i < bean.getRows().size(); i++) {

                            PointValue point = new PointValue();
                            point.setLabel("" + DataHandleUtil.handleNUllToInt(bean.getRows().get(i).getBuyprice()));
                            point.set(i, DataHandleUtil.handleNUllToInt(bean.getRows().get(i).getBuyprice()));


                            pointValues.add(point);
                            AxisValue axisValue = new AxisValue(i);
                            axisValue.setLabel(DataHandleUtil.handleNull(bean.getRows().get(i).getReportyear()) + "第" +
                                    DataHandleUtil.handleNull(bean.getRows().get(i).getReportweek()) + "周");

                            axisXValueList.add(axisValue);
                        }
                        setChart();
                    }
                });
    }

    /**
     * Builds the dialog and its adapter only once, but requests the type list for the current user
     * on every call. The response refills selectList and typeList together and notifies the
     * adapter, so the dialog shows the new names when it is next opened.
     */
    private void createDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_item_select, null);

        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(context).setView(view).create();
        }
        rvSelect = view.findViewById(R.id.rv_select);
        if (mAdapter == null) {
            rvSelect.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new SelectAdapter(context, selectList);
            rvSelect.setAdapter(mAdapter);
            mAdapter.setOnAttentionClickListener(new SelectAdapter.OnAttentionListener() {
                @Override
                public void onAttentionClick(int position) {
                    // Indexing typeList by the clicked position works because selectList and
                    // typeList are filled in the same loop.
                    typeid = typeList.get(position).getId();
                    tvType.setText(typeList.get(position).getGrainname());
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }

                }
            });
        }

        ApiManager.getInstance().httpService().grain_grainprice(userid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GrainPriceTypeBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                        ToastUtil.toast(context, "获取分类失败");
                    }

                    @Override
                    public void onNext(GrainPriceTypeBean bean) {
                        if (bean == null) {
                            return;
                        }
                        if (bean.getRows() == null) {
                            return;
                        }


                        L.e(bean.getRows().toString());
                        // Both lists are cleared together so they keep the same length and order.
                        selectList.clear();
                        typeList.clear();

                        for (int i = 0; i < bean.getRows().size(); i++) {
                            selectList.add(bean.getRows().get(i).getGrainname());
                            typeList.add(bean.getRows().get(i));
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Appends one line built from pointValues to lines, so callers must clear lines first to keep
     * a single line. A first viewport, seven units wide, is applied before the new data is
     * attached. A second viewport replaces it once the data is loaded.
     */
    private void setChart() {


        Line line = new Line(pointValues).setHasLabels(true);//显示点的值
        line.setColor(getResources().getColor(R.color.color_green1));
        line.setHasPoints(true);//是否显示点
        lines.add(line);

        // The height here comes from the chart's maximum viewport as it stands before the new data
        // is set.
        Viewport viewport = new Viewport(0, chart.getMaximumViewport().height(), 7, 0);
        chart.setCurrentViewport(viewport);
        //设置横向滚动
        chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chart.startDataAnimation(2L);

        LineChartData data = new LineChartData();
        Axis axisX = new Axis();
        Axis axisY = new Axis();
        // Reserves room for five characters per x-axis label.
        axisX.setMaxLabelChars(5);
        axisX.setValues(axisXValueList);
        // Horizontal grid lines are drawn at the y-axis values.
        axisY.setHasLines(true);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        data.setLines(lines);
        // Value labels get a transparent background and the same green as the line, so only the
        // price numbers show above the points.
        data.setValueLabelBackgroundColor(Color.TRANSPARENT);
        data.setValueLabelsTextColor(getResources().getColor(R.color.color_green1));


        chart.setLineChartData(data);//数据加载到图表中
        // The left edge at -0.7 leaves room before the first point. The top at 1.25 times the
        // maximum height leaves headroom for value labels. For example, a maximum height of 100
        // gives a top of 125. The right edge is pointValues.size(), capped at 6.
        Viewport viewport2 = new Viewport(-0.7f, chart.getMaximumViewport().height() * 1.25f,
                pointValues.size() > 6 ? 6 : pointValues.size(), 0);
        chart.setCurrentViewport(viewport2);
        chart.moveTo(0, 0);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_price_trend;
    }

    @Override
    public void onClick(View view) {
        // Routes clicks from the six views registered in setEvent. The clear button empties the
        // type text and resets typeid to 0, so searches are refused until another type is chosen.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_type:
                showTypeSelect();
                break;
            case R.id.tv_start_time:
                showDateDialog(tvStartTime);
                break;
            case R.id.tv_end_time:
                showDateDialog(tvEndTime);
                break;
            case R.id.tv_search:
                getDataFromServer();
                break;
            case R.id.iv_clear:
                tvType.setText("");
                typeid = 0;
                break;
        }
    }

    private void showTypeSelect() {
        // initView already runs createDialog, so this branch only matters if the dialog was never
        // built.
        if (mDialog == null) {
            createDialog();
        }
        mDialog.show();
    }

    /**
     * Opens a date picker preset to today and writes the picked date into the given view as
     * year-month-day. getDataFromServer later reads that text as the start or end date.
     */
    public void showDateDialog(final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        int myear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the month number that the picker and
        // the text use.
        int mmonth = calendar.get(Calendar.MONTH) + 1;
        int mday = calendar.get(Calendar.DATE);
        Log.e("--->>>>>>", "showDateDialog: " + myear + "- " + mmonth + "--" + mday);
        DatePicker picker = new DatePicker(this);
        picker.setRangeStart(1970, 1, 1);
        picker.setRangeEnd(2100, 12, 30);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                textView.setText(year + "-" + month + "-" + day);

            }
        });

        // A failure to preselect the date is only logged, so the picker still opens.
        try {
            picker.setSelectedItem(myear, mmonth, mday);
        } catch (Exception e) {
            Log.e("error", "showDateDialog: " + e.toString());
            e.printStackTrace();
        }

        picker.show();
    }

    /**
     * Fills the start view with the date three months back and the end view with today, both as
     * year-month-day with month and day padded to two digits. For example, day 7 of month 5 gives
     * an end of month 05, day 07 and a start of month 02, day 07 in the same year.
     */
    public void getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        int myear = calendar.get(Calendar.YEAR);
        int mmonth = calendar.get(Calendar.MONTH) + 1;
        int mday = calendar.get(Calendar.DATE);
        // 开始时间为三个月前
        String startTime = "";
        Calendar start = (Calendar) calendar.clone();
        start.add(Calendar.MONTH, -3);
        // The day comes from a clone shifted back three months, and Calendar clamps it to the
        // length of the target month. For example, day 31 of month 5 gives day 28 or 29 of month
        // 2.
        int sday = start.get(Calendar.DATE);
        // Months 1 to 3 wrap into the previous year as months 10 to 12, which need no padding. For
        // example, month 2 gives month 11 of the year before.
        if (mmonth <= 3) {
            startTime = (myear - 1) + "-" + (mmonth + 12 - 3) + "-" + (sday > 9 ? sday : ("0" + sday));
        } else {
            startTime = myear + "-" + (mmonth - 3 > 9 ? (mmonth - 3) : ("0" + (mmonth - 3))) + "-" + (sday > 9 ? sday : ("0" + sday));
        }
        String endTime = myear + "-" + (mmonth > 9 ? mmonth : ("0" + mmonth)) + "-" + (mday > 9 ? mday : ("0" + mday));

        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);
    }
}
