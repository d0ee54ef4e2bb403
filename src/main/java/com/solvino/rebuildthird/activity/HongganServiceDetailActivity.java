/*
 * Shows one drying-service listing, fetched by the "id" intent extra. The reply fills the text
 * views and the rating bar. It also sets the fields that the click handlers read later, so taps
 * before the reply arrives use the defaults (0, null or ""). Which buttons appear depends on three
 * things: whether the listing's userid equals the stored userid, its dryingtype, and
 * isappointment. The owner can flip the service status through dryingOrder_appDryingsStop. On a
 * reply with message 2, that posts an EventBus event and reloads the page. Other viewers can book,
 * message the owner, or report the listing.
 */
package com.solvino.rebuildthird.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.activity.MessageBoardActivity;
import com.solvino.rebuild.activity.ReportActivity;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.bean.HongganServiceDetailBean;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.solvino.rebuildthird.bean.ResultBean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.nostra13.universalimageloader.utils.L;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 服务详情
 */
public class HongganServiceDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvReport;

    private TextView tvTitle;
    private TextView tvSl;
    private TextView tvNl;
    private TextView tvBeginTime;
    private TextView tvEndTime;
    private TextView tvPrice;
    private TextView tvContent;
    private TextView tvAddress;
    private TextView tvCreateTime;
    private TextView tvName;
    private TextView tvHyd;
    private TextView tvService;
    private TextView tvYuyue;
    private TextView tvContactHe;
    private LinearLayout ll1,ll2;
    private TextView tvMobile;
    private TextView tvLevel;
    private RatingBar rbStar;

    /**
     * Both fields are set from the reply's username and userid, and they are passed to the booking
     * and message screens.
     */
    private String toUsername;
    private int toUserid;

    /**
     * These hold the same userid and username as toUserid and toUsername, and they are used only
     * by the report intent.
     */
    private int userIdInt;
    private String realname1 = "";

    // 状态  0表示正在预约  1表示暂停服务
    int dryinginfoid = 0;
    int isappointment = 1;

    /**
     * The listing id comes from the intent. It is sent to the detail request and passed on to
     * booking.
     */
    int id = 0;

    @Override
    protected int getLayout() {
        return R.layout.activity_honggan_service_detail;
    }

    @Override
    protected void setEvent() {
        tvService.setOnClickListener(this);
        tvYuyue.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvContactHe.setOnClickListener(this);
        tvReport.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // The id must be read from the intent before the request is built, and the views must be
        // found before the reply fills them.
        findViews();
        getDataFromIntent();
        getDataFromServer();
    }

    private void getDataFromIntent() {
        // A missing extra gives 0, which is still sent to the server as is.
        id = getIntent().getIntExtra("id", 0);
    }

    private void getDataFromServer() {

        ApiManager.getInstance().httpService().dryingOrder_appFindAll(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HongganServiceDetailBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(HongganServiceDetailBean bean) {
                        // A null body or null rows leaves the screen blank, and every state field
                        // keeps its default.
                        if (bean == null) return;

                        HongganServiceDetailBean.Rows rows = bean.getRows();
                        if (rows == null) return;

                        tvTitle.setText(DataHandleUtil.handleNull(rows.getDryingtitle()));
                        tvNl.setText(DataHandleUtil.handleNull(rows.getHgnl2()));
                        tvSl.setText(DataHandleUtil.handleNull(rows.getHgsbsl2()));
                        tvPrice.setText(DataHandleUtil.handleNull(rows.getDryingprice()));
                        // The "T" between the date and time parts is replaced with a space for
                        // display.
                        tvBeginTime.setText(DataHandleUtil.handleNull(rows.getDryingbegintime()).replace("T", " "));
                        tvEndTime.setText(DataHandleUtil.handleNull(rows.getDryingendtime()).replace("T", " "));
                        tvContent.setText(DataHandleUtil.handleNull(rows.getDryingcontent()));
                        tvAddress.setText(DataHandleUtil.handleNull(rows.getDryingaddr()));
                        tvName.setText(DataHandleUtil.handleNull(rows.getUsername()));
                        tvCreateTime.setText(DataHandleUtil.handleNull(rows.getCreatetime()).replace("T", " "));
                        tvHyd.setText(DataHandleUtil.handleNull(rows.getActivenu()));
                        isappointment = DataHandleUtil.handleNUllToInt(rows.getIsappointment());
                        // dryinginfoid comes from the reply's row id, not the intent id. It is the
                        // id the status toggle sends.
                        dryinginfoid = DataHandleUtil.handleNUllToInt(rows.getId());
                        toUsername = DataHandleUtil.handleNull(rows.getUsername());
                        toUserid = DataHandleUtil.handleNUllToInt(rows.getUserid());
                        tvMobile.setText(DataHandleUtil.handleNull(rows.getTelphone()));
                        tvLevel.setText(DataHandleUtil.handleNull(rows.getAvgapprasise()));
                        // The rating stays 0 when avgapprasise fails to parse as a float. For
                        // example, "4.5" shows 4.5 stars, while a non-numeric text shows 0 stars
                        // and prints the exception.
                        float rating = 0;
                        try {
                            rating = Float.valueOf(DataHandleUtil.handleNull(rows.getAvgapprasise()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        rbStar.setRating(rating);

                        // This compares the listing's userid, as a string, with the userid read
                        // from preferences in BaseActivity. Equal means the viewer owns this
                        // listing.
                        if (DataHandleUtil.handleNull(rows.getUserid()).equals(userid)) { // 自己
                            tvYuyue.setVisibility(View.GONE);
                            tvContactHe.setVisibility(View.GONE);
                            tvService.setVisibility(View.VISIBLE);
                            // The label names the action a tap will take. When the service is open
                            // (0), it offers to pause. Otherwise it offers to resume.
                            if (isappointment == 0) { // 0表示正在预约  1表示暂停服务
                                tvService.setText("暂停服务");
                            } else {
                                tvService.setText("恢复服务");
                            }
                            // Only type 1 shows ll1 and the status toggle. Other types show ll2
                            // and hide the toggle.
                            if (DataHandleUtil.handleNUllToInt(rows.getDryingtype()) == 1) {
                                ll1.setVisibility(View.VISIBLE);
                                ll2.setVisibility(View.GONE);
                                tvService.setVisibility(View.VISIBLE);
                            } else {
                                ll1.setVisibility(View.GONE);
                                ll2.setVisibility(View.VISIBLE);
                                tvService.setVisibility(View.GONE);
                            }
                        } else {
                            tvYuyue.setVisibility(View.VISIBLE);
                            tvContactHe.setVisibility(View.VISIBLE);
                            tvService.setVisibility(View.GONE);
                            // For visitors, the booking button ends up visible only when
                            // dryingtype is 1 and isappointment is 0. The earlier VISIBLE calls
                            // are overridden by the check below.
                            if (DataHandleUtil.handleNUllToInt(rows.getDryingtype()) == 1) {
                                ll1.setVisibility(View.VISIBLE);
                                ll2.setVisibility(View.GONE);
                                tvYuyue.setVisibility(View.VISIBLE);
                                if(isappointment==0){// 正在预约，才能点击预约
                                    tvYuyue.setVisibility(View.VISIBLE);
                                }else{
                                    tvYuyue.setVisibility(View.GONE);
                                }
                            } else {
                                ll1.setVisibility(View.GONE);
                                ll2.setVisibility(View.VISIBLE);
                                tvYuyue.setVisibility(View.GONE);
                            }

                        }

                        // These are kept for the report screen. If the reply never arrives, that
                        // screen gets "0" and an empty name.
                        realname1 = DataHandleUtil.handleNull(rows.getUsername());
                        userIdInt = DataHandleUtil.handleNUllToInt(rows.getUserid());
                    }
                });
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvReport = (TextView) findViewById(R.id.tv_report);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSl = (TextView) findViewById(R.id.tv_sl);
        tvNl = (TextView) findViewById(R.id.tv_nl);
        tvBeginTime = (TextView) findViewById(R.id.tv_begin_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvHyd = (TextView) findViewById(R.id.tv_hyd);
        tvService = (TextView) findViewById(R.id.tv_service);
        tvYuyue = (TextView) findViewById(R.id.tv_yuyue);
        tvContactHe = (TextView) findViewById(R.id.tv_contact_he);
        ll1 = (LinearLayout) findViewById(R.id.ll_1);
        ll2 = (LinearLayout) findViewById(R.id.ll_2);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        rbStar = (RatingBar) findViewById(R.id.rb_star);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_service:
                // The status change runs only after the user confirms. Choosing "否" just closes
                // the dialog.
                new AlertDialog.Builder(context).setTitle("提示").setMessage("是否修改服务状态？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() { // 是
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                dryingOrder_appDryingsStop();
                            }
                        }).setNegativeButton("否", null).show();
                break;
            case R.id.tv_yuyue:
                new AlertDialog.Builder(context).setTitle("提示").setMessage("是否去预约烘干服务？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() { // 是
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                // Booking receives the listing id from the intent and the owner's
                                // user id from the reply.
                                Intent intent = new Intent(context, HongganYuyueActivity.class);
                                intent.putExtra("id", id);
                                intent.putExtra("toUserid", toUserid);
                                startActivity(intent);
                            }
                        }).setNegativeButton("否", null).show();
                break;
            case R.id.tv_contact_he:
                new AlertDialog.Builder(context).setTitle("提示").setMessage("立即联系他？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() { // 是
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                Intent intent = new Intent(context, MessageBoardActivity.class);
                                intent.putExtra("name", toUsername);
                                // The owner id is sent as a string here, while the booking screen
                                // gets it as an int.
                                intent.putExtra("id", "" + toUserid);
                                intent.putExtra("type", "2");
                                startActivity(intent);
                            }
                        }).setNegativeButton("否", null).show();
                break;
            case R.id.tv_report:
                // Reporting opens without a confirm dialog. The owner id is passed as a string
                // along with the fixed type "DRYINGINFO".
                Intent intent = new Intent(context, ReportActivity.class);
                intent.putExtra("personId", "" + userIdInt);
                intent.putExtra("realname1", realname1);
                intent.putExtra("type", "DRYINGINFO");
                startActivity(intent);
                break;
        }
    }

    private void dryingOrder_appDryingsStop() {
        // The status flips from the last loaded value: 0 sends 1, and any other value sends 0. For
        // example, a paused listing (1) sends 0 to reopen it.
        int isappointment2 = isappointment == 0 ? 1 : 0; // 切换预约状态

        ApiManager.getInstance().httpService().dryingOrder_appDryingsStop(dryinginfoid, isappointment2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                        // On failure only a toast is shown. isappointment and the screen keep
                        // their old values.
                        ToastUtil.toast(context, "修改失败");
                    }

                    @Override
                    public void onNext(ResultBean bean) {
                        if (bean == null) return;

                        // Only message 2 counts as success. Other screens are then notified with
                        // event 6, and the detail is fetched again, so isappointment and the
                        // button label match the server. Any other message shows the failure
                        // toast.
                        if (bean.getMessage() == 2) {
                            EventBus.getDefault().post(MessageEvent.event(6, "修改烘干状态"));
                            getDataFromServer();
                        } else {
                            ToastUtil.toast(context, "修改失败");
                        }
                    }
                });
    }
}
