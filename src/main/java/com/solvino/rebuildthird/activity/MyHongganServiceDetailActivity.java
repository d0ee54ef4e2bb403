/*
 * Shows one drying order's details, read-only. initView finds the views, reads the order id from
 * the launching Intent, then asks ApiManager for the order. The request runs on an io thread and
 * the reply fills the text views and the rating bar on the main thread. The back button is the
 * only click this screen handles.
 */
package com.solvino.rebuildthird.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.solvino.rebuildthird.bean.MyServiceOrderDetailBean;
import com.solvino.rebuildthird.bean.ResultBean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.nostra13.universalimageloader.utils.L;

import org.greenrobot.eventbus.EventBus;

import qiu.niorgai.StatusBarCompat;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyHongganServiceDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvReport;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvNumber;
    private TextView tvName;
    private TextView tvName2;
    private TextView tvHyd;
    private TextView tvMobile;
    private TextView tvRemark;
    private TextView tvReject;
    private TextView tvCancel;
    private TextView tvOk;
    private TextView tvLevel;
    private RatingBar rbStar;
    int dryinginfoid = 0;//应急烘干信息表id
    int isappointment = 1;//是否接受1接受，0拒绝

    /**
     * Set from the "id" extra in getDataFromIntent. It stays 0 when the extra is missing, and is
     * then sent to the server as the string "0".
     */
    int id=0;//烘干订单id

    @Override
    protected void setEvent() {
        ivBack.setOnClickListener(this);
    }

    /**
     * The order matters. The views must exist before the reply can fill them, and id must be read
     * from the Intent before getDataFromServer builds its request from it.
     */
    @Override
    protected void initView() {
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.color_green1), 0);
        findViews();
        getDataFromIntent();
        getDataFromServer();
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvReport = (TextView) findViewById(R.id.tv_report);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvName2 = (TextView) findViewById(R.id.tv_name_2);
        tvHyd = (TextView) findViewById(R.id.tv_hyd);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        tvReject = (TextView) findViewById(R.id.tv_reject);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        rbStar = (RatingBar) findViewById(R.id.rb_star);

    }

    private void getDataFromIntent() {
        id = getIntent().getIntExtra("id", 0);

    }

    /**
     * Builds the request from id as a string and subscribes once. Nothing keeps the Subscription,
     * so this request is not cancelled when the screen closes.
     */
    private void getDataFromServer() {
        ApiManager.getInstance().httpService().appMyDryingOrder(id + "")
                .subscribeOn(Schedulers.io())//在io线程中获取网络数据
                .observeOn(AndroidSchedulers.mainThread())//在主线程中执行回调
                .subscribe(new Subscriber<MyServiceOrderDetailBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    // Failures are only logged, so the views keep whatever text the layout gave
                    // them.
                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(MyServiceOrderDetailBean entity) {
                        // A null reply or null rows leaves every view as it was. All fields below
                        // come from the same rows object.
                        if (entity == null) return;
                        if (entity.getRows() == null) return;
                        tvTitle.setText(DataHandleUtil.handleNull(entity.getRows().getDryingtitle()));
                        // Keeps only the first 10 characters of apptime. A shorter value is
                        // shown whole.
                        String apptime = DataHandleUtil.handleNull(entity.getRows().getApptime());
                        tvTime.setText(apptime.substring(0, Math.min(10, apptime.length())));
                        tvNumber.setText(DataHandleUtil.handleNull(entity.getRows().getAppweight()));
                        tvHyd.setText(DataHandleUtil.handleNull(entity.getRows().getActivenu()));
                        tvMobile.setText(DataHandleUtil.handleNull(entity.getRows().getTelphone()));
                        tvName.setText(DataHandleUtil.handleNull(entity.getRows().getUsername2()));
                        tvName2.setText(DataHandleUtil.handleNull(entity.getRows().getUsername1()));
                        tvRemark.setText(DataHandleUtil.handleNull(entity.getRows().getMems()));

                        // The average appraisal is shown twice: as raw text here, and parsed as a
                        // number for the stars below.
                        tvLevel.setText(DataHandleUtil.handleNull(entity.getRows().getAvgapprasise()));
                        // Defaults to 0 stars. For example, "4.5" parses to 4.5 stars, while text
                        // that is not a number throws inside the try, is only printed, and leaves
                        // the rating at 0.
                        float starNumber = 0;
                        try {
                            starNumber = Float.valueOf(DataHandleUtil.handleNull(entity.getRows().getAvgapprasise()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        rbStar.setRating(starNumber);

                    }
                });
    }

    /**
     * Only iv_back has this activity as its listener (see setEvent), so finish() is the only
     * action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

        }
    }

    /*
     * 接受或拒绝应急烘干委托
     */
    private void dryingOrder_appDryingsStop() {
        int mIsappointment = 0;
        if(isappointment==0)mIsappointment = 1;else mIsappointment =0;
        ApiManager.getInstance().httpService().dryingOrder_appDryingsStop(dryinginfoid,mIsappointment)
                .subscribeOn(Schedulers.io())//在io线程中获取网络数据
                .observeOn(AndroidSchedulers.mainThread())//在主线程中执行回调
                .subscribe(new Subscriber<ResultBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(ResultBean entity) {
                        if (entity == null) return;
                        if(entity.getMessage()==2){
                            EventBus.getDefault().post(MessageEvent.event(3, "修改烘干状态"));
                            getDataFromServer();
                        }else {
                            ToastUtil.toast(context, "修改失败");
                        }
                    }
                });
    }
    /**
     * BaseActivity inflates this layout. initView and setEvent then find and wire its views.
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_my_honggan_service;
    }
}
