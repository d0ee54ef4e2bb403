/*
 * Lets the signed-in user book a drying appointment. The date picker fills the time field, and the
 * user enters a quantity and an optional remark. After a confirmation dialog, the form is posted
 * through ApiManager together with the record id and target user id taken from the launching
 * intent. The name and phone come from the sp_user preferences and are only displayed. The request
 * runs on an IO thread and its result is handled on the main thread, where code 2 closes the
 * screen and codes 1 or 0 leave it open with a toast.
 */
package com.solvino.rebuildthird.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.solvino.R;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.bean.ResultBean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.nostra13.universalimageloader.utils.L;

import java.util.Calendar;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HongganYuyueActivity extends BaseActivity implements View.OnClickListener {


    private TextView tvTitle;
    private LinearLayout llShowAdd;
    private ImageView ivBack;
    private TextView tvTime;
    private EditText etNumber;
    private TextView tvName;
    private TextView tvMobile;
    private EditText etRemark;
    private TextView tvSubmit;

    /**
     * Id of the item being booked, read from the "id" extra; it stays 0 when the extra is missing
     * and is then sent as 0.
     */
    int dryinginfoid = 0;
    private int toUserId;
    private String username;
    private String telphone;
    /**
     * Snapshot of the form taken when submit is tapped; submit() sends these fields rather than
     * rereading the views, so edits made while the dialog is open are not included.
     */
    private String apptime;
    private String appweight;
    private String mems;

    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llShowAdd = (LinearLayout) findViewById(R.id.ll_show_add);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTime = (TextView) findViewById(R.id.tv_time);
        etNumber = (EditText) findViewById(R.id.et_number);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        etRemark = (EditText) findViewById(R.id.et_remark);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    protected void setEvent() {
        // Reads username and telphone, so it expects getBaseData to have filled them first, which
        // initView does.
        tvMobile.setText(DataHandleUtil.handleNull(telphone));
        tvName.setText(DataHandleUtil.handleNull(username));
        ivBack.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

    }

    @Override
    protected void initView() {
        findViews();
        getBaseData();
        getDataFromIntent();

    }

    private void getBaseData() {
        // Missing preferences fall back to empty strings, so the name and phone sent with the
        // booking are never null from this step.
        username = sp_user.getString("realname", "");
        userid = sp_user.getString("userid", "");
        telphone = sp_user.getString("telphone", "");
    }


    private void getDataFromIntent() {
        dryinginfoid = getIntent().getIntExtra("id", 0);
        toUserId = getIntent().getIntExtra("toUserid",0);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_honggan_yuyue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_time:
                showDateDialog(tvTime);
                break;
            case R.id.tv_submit:
                // Values are trimmed, so whitespace-only input counts as empty and fails the
                // checks below.
                apptime = tvTime.getText().toString().trim();
                appweight = etNumber.getText().toString().trim();
                mems = etRemark.getText().toString().trim();
                // Time is checked before quantity, so only one prompt shows at a time; the remark
                // is optional and may be sent empty.
                if (apptime.isEmpty()) {
                    ToastUtil.toast(context, "请输入时间");
                    return;
                } else if (appweight.isEmpty()) {
                    ToastUtil.toast(context, "请输入数量");
                    return;
                } else {
                    // Nothing is sent until the user confirms; the cancel button just closes the
                    // dialog and leaves the form as it was.
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("确认提交？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    submit();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }

                break;
        }
    }

    public void showDateDialog(final TextView tv) {

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the 1-based month the picker expects;
        // for example, March is 2 and becomes 3.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        Log.e("--->>>>>>", "showDateDialog: " + year + "- " + month + "--" + day);

        DatePicker picker = new DatePicker(this);
        // The selectable range is 1970-01-01 to 2100-12-30.
        picker.setRangeStart(1970, 1, 1);//开始时间
        picker.setRangeEnd(2100, 12, 30);//结束时间

        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(final String year, String month, String day) {
                // Joins the picker's strings as year-month-day; this text is what submit later
                // reads as apptime.
                tv.setText(year + "-" + month + "-" + day);
            }
        });

        // If preselecting today fails, the error is only logged and the picker still opens.
        try {
            picker.setSelectedItem(year, month, day);//选中指定时间
        } catch (Exception e) {
            Log.e("error", "showDateDialog: " + e.toString());
            e.printStackTrace();
        }

        picker.show();

    }

    private void submit() {
        // toUserId is sent as its decimal string, so a missing extra is sent as "0".
        ApiManager
                .getInstance()
                .httpService()
                .dryingOrder_appDryingOrder(dryinginfoid, apptime, appweight, toUserId+"", telphone,mems,username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error from the request stream shows the same failure toast as code 0
                        // and keeps the screen open.
                        L.e(e.toString());
                        ToastUtil.toast(context, "预约失败");
                    }

                    @Override
                    public void onNext(ResultBean bean) {
                        // A null bean is ignored silently; code 2 means booked and closes the
                        // screen, 1 means the time clashes with a booking within half an hour, 0
                        // means failure, and any other code shows nothing.
                        if (bean == null) {
                            return;
                        } else if (bean.getMessage() == 2) {
                            ToastUtil.toast(context, "预约成功");
                            finish();
                        } else if (bean.getMessage() == 1) {
                            ToastUtil.toast(context, "半小时内已有人预约请重新选择时间");

                        } else if (bean.getMessage() == 0) {
                            ToastUtil.toast(context, "预约失败");

                        }
                    }

                });
    }

}
