/*
 * Runs a form for publishing a drying service offer. The publish button snapshots the inputs into
 * string fields, checks them in a fixed order, asks for confirmation and only then calls
 * release(). Which inputs are required depends on dryingtype: 1 needs the quantity and capacity
 * fields, any other value needs the begin and end dates. The tab clicks in onClick set dryingtype
 * and switch the visible section. release() sends the request on an IO thread and handles the
 * reply on the main thread; on success it clears the form and posts an EventBus event. initView
 * must run after the view exists, because findViews relies on getView().
 */
package com.solvino.rebuildthird.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.caledarDialog.CalendarDialog;
import com.solvino.caledarDialog.CalendarInterface;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.solvino.rebuildthird.bean.ResultBean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.util.CalenderUtil;
import com.nostra13.universalimageloader.utils.L;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//发布服务的逻辑
public class ServiceReleaseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These view references stay null until findViews runs from initView.
     */
    private ImageView ivBack;
    private TextView tv1;
    private TextView tv2;
    private EditText etName;
    private LinearLayout llService1;
    private EditText etSl;
    private EditText etNl;
    private LinearLayout llService2;
    private TextView tvBeginTime;
    private TextView tvEndTime;
    private EditText etPrice;
    private EditText etContent;
    private EditText etAddress;
    private EditText etTitle;
    private TextView tvRelease;

    /**
     * Starts at 1 and is set to 1 or 2 by the tab clicks. It decides which fields validation
     * requires and is sent as the first request argument.
     */
    int dryingtype = 1;
    /**
     * These strings hold the trimmed inputs captured at the moment publish is pressed. release()
     * reads them after the dialog is confirmed, so edits made while the dialog is open are not
     * sent.
     */
    String dryingtitle = "";
    String hgsbsl2 = "";
    String hgnl2 = "";
    String dryingprice = "";
    String dryingcontent = "";
    String dryingaddr = "";
    String dryingbegintime = "";
    String dryingendtime = "";

    /**
     * getView() must be non-null here, so call this only after the fragment's view is created.
     * Each cast assumes the widget type used in the layout.
     */
    private void findViews() {
        ivBack = (ImageView) getView().findViewById(R.id.iv_back);
        tv1 = (TextView) getView().findViewById(R.id.tv_1);
        tv2 = (TextView) getView().findViewById(R.id.tv_2);
        etName = (EditText) getView().findViewById(R.id.et_name);
        llService1 = (LinearLayout) getView().findViewById(R.id.ll_service_1);
        etSl = (EditText) getView().findViewById(R.id.et_sl);
        etNl = (EditText) getView().findViewById(R.id.et_nl);
        llService2 = (LinearLayout) getView().findViewById(R.id.ll_service_2);
        tvBeginTime = (TextView) getView().findViewById(R.id.tv_begin_time);
        tvEndTime = (TextView) getView().findViewById(R.id.tv_end_time);
        etPrice = (EditText) getView().findViewById(R.id.et_price);
        etContent = (EditText) getView().findViewById(R.id.et_content);
        etAddress = (EditText) getView().findViewById(R.id.et_address);
        etTitle = (EditText) getView().findViewById(R.id.et_title);
        tvRelease = (TextView) getView().findViewById(R.id.tv_release);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_service_release;
    }

    @Override
    protected void initView() {
        // Order matters: setEvent attaches listeners to the fields that findViews fills.
        findViews();
        setEvent();
    }

    private void setEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole host activity, not just this fragment.
                ServiceReleaseFragment.this.getActivity().finish();
            }
        });
        tvRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All eight inputs are read every time, including those in the hidden section.
                // Because of trim, input made only of spaces counts as empty.
                dryingtitle = etTitle.getText().toString().trim();
                dryingprice = etPrice.getText().toString().trim();
                dryingcontent = etContent.getText().toString().trim();
                dryingaddr = etAddress.getText().toString().trim();
                hgsbsl2 = etSl.getText().toString().trim();
                hgnl2 = etNl.getText().toString().trim();
                dryingbegintime = tvBeginTime.getText().toString().trim();
                dryingendtime = tvEndTime.getText().toString().trim();

                // Checks stop at the first empty field, so only one prompt is shown per press.
                if (dryingtitle.isEmpty()) {
                    ToastUtil.toast(context, "请输入标题");
                    return;
                }
                if (dryingprice.isEmpty()) {
                    ToastUtil.toast(context, "请输入价格");
                    return;
                }
                if (dryingcontent.isEmpty()) {
                    ToastUtil.toast(context, "请输入内容");
                    return;
                }
                if (dryingaddr.isEmpty()) {
                    ToastUtil.toast(context, "请输入地点");
                    return;
                }
                // Example: with dryingtype 2 and an empty begin time, the begin-time prompt
                // appears even if the quantity field is also empty, because the quantity check is
                // skipped.
                if (dryingtype == 1) {
                    if (hgsbsl2.isEmpty()) {
                        ToastUtil.toast(context, "请输入烘干数量");
                        return;
                    }
                    if (hgnl2.isEmpty()) {
                        ToastUtil.toast(context, "请输入烘干能力");
                        return;
                    }
                } else {
                    if (dryingbegintime.isEmpty()) {
                        ToastUtil.toast(context, "请输入开始时间");
                        return;
                    }
                    if (dryingendtime.isEmpty()) {
                        ToastUtil.toast(context, "请输入结束时间");
                        return;
                    }
                }
                // release() runs only from the positive button. The negative button has a null
                // listener, so it just dismisses the dialog.
                new AlertDialog.Builder(context).setTitle("提示").setMessage("确认信息发布？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        release();
                    }
                }).setNegativeButton("否", null).show();

            }
        });
        // The tabs and both date views share this fragment's onClick.
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tvBeginTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
    }

    /**
     * All ten values are sent as they are, including the inputs of the section that is not shown.
     * userid is not declared in this class.
     */
    private void release() {
        ApiManager.getInstance()
                .httpService()
                .dryingOrder_appDryingAdd(dryingtype, dryingtitle, hgnl2, hgsbsl2, dryingprice, dryingcontent, dryingaddr, userid, dryingbegintime, dryingendtime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Request failures are logged and reported to the user as a failure.
                        L.e(throwable.toString());
                        ToastUtil.toast(context, "发布失败");
                    }

                    @Override
                    public void onNext(ResultBean bean) {
                        // A null result is dropped without any toast.
                        if (bean == null) {
                            return;
                        }
                        // Only message code 2 counts as success. Any other code shows a failure
                        // toast and leaves the inputs in place for another try.
                        if (bean.getMessage() == 2) {
                            ToastUtil.toast(context, "发布成功");
                            // Only the text inputs are cleared. dryingtype and the tab
                            // highlighting stay as they were.
                            etTitle.setText("");
                            etAddress.setText("");
                            etContent.setText("");
                            etNl.setText("");
                            etPrice.setText("");
                            etSl.setText("");
                            tvBeginTime.setText("");
                            tvEndTime.setText("");
                            // Posts event type 6 on the default bus so that subscribers can
                            // refresh the drying-service list.
                            EventBus.getDefault().post(MessageEvent.event(6, "刷新烘干服务信息列表"));
                        } else {
                            ToastUtil.toast(context, "发布失败");
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Each tab case first resets both tabs through setDefault and then highlights the chosen
        // one, so only the clicked tab looks selected.
        switch (view.getId()) {
            case R.id.tv_1:
                dryingtype = 1;
                setDefault();
                tv1.setTextColor(getResources().getColor(R.color.color_white));
                tv1.setBackgroundResource(R.color.color_green1);
                llService1.setVisibility(View.VISIBLE);
                llService2.setVisibility(View.GONE);
                break;
            case R.id.tv_2:
                dryingtype = 2;
                setDefault();
                tv2.setTextColor(getResources().getColor(R.color.color_white));
                tv2.setBackgroundResource(R.color.color_green1);
                llService2.setVisibility(View.VISIBLE);
                llService1.setVisibility(View.GONE);
                break;

            case R.id.tv_begin_time:
                // The argument picks the target: 1 writes the begin date, 2 writes the end date.
                chooseTime(1);
                break;
            case R.id.tv_end_time:
                chooseTime(2);
                break;
        }
    }

    private void setDefault() {
        tv1.setBackgroundResource(R.drawable.bg_supply_1);
        tv2.setBackgroundResource(R.drawable.bg_supply_1);

        tv1.setTextColor(getResources().getColor(R.color.title_bg));
        tv2.setTextColor(getResources().getColor(R.color.title_bg));
    }

    /**
     * Any type other than 1 writes to the end-date view.
     */
    private void chooseTime(final int type) {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. For example, January becomes 0
        // + 1 = 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        CalendarDialog.Builder builder = new CalendarDialog.Builder(context);
        // The dialog opens on today's date every time, not on a date picked earlier.
        builder.setDefaultDate(year, month, day);
        builder.setOnClickDateListener(new CalendarInterface() {
            @Override
            public void onClickDate(DialogInterface dialog, int year, int month, int day) {
                // The year, month and day from the dialog are passed to CalenderUtil.formatDate
                // unchanged.
                String date = CalenderUtil.formatDate(year, month, day);
                if(type==1) {
                    tvBeginTime.setText(date);
                }else{
                    tvEndTime.setText(date);
                }
                // The dialog closes only after a date is picked and written.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
