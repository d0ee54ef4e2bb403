/*
 * Runs the screen for creating or editing a planting order, choosing the mode from the "page"
 * intent extra: 1 starts a new order and pre-fills it from the first saved draft, and any other
 * value edits the order passed in the "order" extra. The form's text views, the ticked price
 * option and inherited ids are copied into the m* string fields by check() or the save-draft
 * dialog. submit() then sends those fields through DBManager.orderRelease, either as a release or
 * as a draft. Photos picked for the three image slots are uploaded first, and the server's file
 * path is kept for the later submit.
 */
package com.solvino.rebuild.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvino.R;
import com.solvino.custom.ProgressDialog;
import com.solvino.rebuild.base.SelectPhotoActivity;
import com.solvino.rebuild.bean.ResultBean;
import com.solvino.rebuild.bean.ret.OrderPlantingRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.NumberStringUtil;
import com.solvino.rebuild.util.ToastUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Leans on the base class for the layout hook, the photo picker, the address, type and date
 * dialogs, and shared state such as sessionid, context, realName, mOtherName, mTypeId1/mTypeId2
 * and the province, city and county ids; the handlers here read and overwrite that state.
 */
public class OrderReleaseActivity extends SelectPhotoActivity implements View.OnClickListener{
    private TextView tvName;
    private TextView tvTitle;
    private TextView tvAddress;
    private TextView tvType;
    private TextView tvEndTime;
    private TextView tvPlayTime;
    private TextView tvStatus;
    private Button btnCancel;
    private Button btnRelease;
    private ImageButton pullRebackBtn;

    private EditText etArea;
    private EditText etTitle;

    private ImageView ivPrice1;
    private EditText etPrice1;
    private ImageView ivPrice2;
    private EditText etPrice2;
    private ImageView ivPrice3;
    private EditText etPrice3;
    private ImageView ivPrice4;
    private EditText etPrice4;
    private EditText etRequire;

    private ImageView ivImage1;
    private ImageView ivImage2;
    private ImageView ivImage3;
    /**
     * Slot (1, 2 or 3) that the next uploaded photo fills; onClick sets it just before selectPhoto
     * and the upload callback reads it.
     */
    private int mImageType;

    private LinearLayout llSelect1;
    private LinearLayout llSelect2;
    private LinearLayout llSelect3;
    private LinearLayout llSelect4;

    /**
     * 1 means a new order and any other value means editing; it decides the title text, whether a
     * draft is loaded, what the back key does, mType, and what happens after a successful release.
     */
    private int mFlag = 1;
    /**
     * Sent as the request type; check() and the save dialog set it to "1" for a new order and "2"
     * for an edit.
     */
    private String mType = "1";
    /**
     * Stays empty for a brand-new order with no draft; otherwise it is copied from the draft or
     * the passed order so orderRelease and deleteOrder address that order.
     */
    private String mOrderId = "";
    private String mEndTime = "";
    private String mOrderTitle = "";
    /**
     * Only the price field matching mPriceType carries text when submitting; check() and the save
     * dialog blank all four before filling the chosen one.
     */
    private String mPriceType = "";
    private String mPrice1 = "";
    private String mPrice2 = "";
    private String mPrice3 = "";
    private String mOtherPrice = "";
    private String mRequire = "";
    /**
     * Image paths come either from the loaded order, where they can be null if it has no picture,
     * or from the upload response's file path.
     */
    private String mImage1 = "";
    private String mImage2 = "";
    private String mImage3 = "";
    private String mOrderArea = "";
    /**
     * Set only by submit(): "1" for a release, "0" for a draft.
     */
    private String mStatus = "";
    /**
     * Which price option ("1" to "4") is ticked; it starts at "1" and is changed by the four
     * option rows or by the loaded order's price type.
     */
    private String mSelected = "1";
    /**
     * Status the edited order had when opened, sent alongside the new status; the create path
     * never sets it, so it stays "" there.
     */
    private String mOldStatus = "";
    // 订单详情实体
    private OrderPlantingRet.Order mOrder;

    /**
     * Order matters: findViews must bind every view before setEvent attaches listeners and
     * getDataFromIntent writes into them, or those calls would hit null fields.
     */
    @Override
    protected void initView() {
        findViews();
        setEvent();
        getDataFromIntent();
    }

    /**
     * Fills the form either with defaults plus a draft (create mode) or with the passed order
     * (edit mode).
     */
    private void getDataFromIntent() {
        tvName.setText(realName);
        // A missing "page" extra counts as create mode.
        mFlag = getIntent().getIntExtra("page", 1);
        if (mFlag == 1) {
            tvTitle.setText("订单发布");
            btnCancel.setVisibility(View.GONE);
            // Today's date and the default end date are written first; if a draft arrives later,
            // getDraft overwrites both with the draft's own times.
            getDate();
            getDraft();
        } else {
            tvTitle.setText("订单修改");
            btnRelease.setText("重新发布");
            // Edit mode requires a serializable "order" extra, since every following line
            // dereferences mOrder.
            mOrder = (OrderPlantingRet.Order) getIntent().getSerializableExtra("order");
            tvPlayTime.setText(mOrder.getModitime() + "");
            etTitle.setText(mOrder.getOrdertitle() + "");
            tvEndTime.setText(mOrder.getValidday() + "");
            tvType.setText(mOrder.getTypeapp() + "");
            // Both type ids are copied only when both are non-null; a null type id blanks mTypeId1
            // only, and a null grain id blanks mTypeId2 only, leaving the other as it was.
            if (mOrder.getAppgraintypeid() == null) {
                mTypeId1 = "";
            } else if (mOrder.getAppgrainid() == null) {
                mTypeId2 = "";
            } else {
                mTypeId1 = mOrder.getAppgraintypeid();
                mTypeId2 = mOrder.getAppgrainid();
            }
            etArea.setText(mOrder.getOrdernumber());
            // Same pattern for the region: all three ids are copied only when all are present,
            // otherwise just the first missing level is blanked.
            if (mOrder.getProvinceid() == null) {
                mProvinceId = "";
            } else if (mOrder.getCityid() == null) {
                mCityId = "";
            } else if (mOrder.getCountyid() == null) {
                mCountyId = "";
            } else {
                mProvinceId = mOrder.getProvinceid();
                mCityId = mOrder.getCityid();
                mCountyId = mOrder.getCountyid();
            }

            // Ticks the icon and fills the price box of the option named by the order's price
            // type; any other value leaves mSelected at "1" with no icon changed.
            if ("1".equals(mOrder.getPricetype())) {
                ivPrice1.setImageResource(R.mipmap.icon_checked);
                mSelected = "1";
                etPrice1.setText(mOrder.getOrderprice1()+"");
            } else if ("2".equals(mOrder.getPricetype())) {
                ivPrice2.setImageResource(R.mipmap.icon_checked);
                mSelected = "2";
                etPrice2.setText(mOrder.getOrderprice2()+"");
            } else if ("3".equals(mOrder.getPricetype())) {
                ivPrice3.setImageResource(R.mipmap.icon_checked);
                mSelected = "3";
                etPrice3.setText(mOrder.getOrderprice3()+"");
            } else if ("4".equals(mOrder.getPricetype())) {
                ivPrice4.setImageResource(R.mipmap.icon_checked);
                mSelected = "4";
                etPrice4.setText(mOrder.getOrderpriceother()+"");
            }
            if (mOrder.getOrderrequest() != null) {
                etRequire.setText(mOrder.getOrderrequest());
            } else {
                etRequire.setText("");
            }
            if (mOrder.getAreaapp() != null) {
                tvAddress.setText(mOrder.getAreaapp());
            }
            mOrderId = mOrder.getOrderid();
            mImage1 = mOrder.getGx_picturename1();
            mImage2 = mOrder.getGx_picturename2();
            mImage3 = mOrder.getGx_picturename3();
            // Each non-null stored path is handed to Glide, which loads it into its slot
            // asynchronously.
            if (mImage1 != null) {
                Glide.with(context).load(mImage1).into(ivImage1);
            }
            if (mImage2 != null) {
                Glide.with(context).load(mImage2).into(ivImage2);
            }
            if (mImage3 != null) {
                Glide.with(context).load(mImage3).into(ivImage3);
            }
            // Kept so the server receives the previous status on resubmit; status codes outside
            // "0" to "3" leave the status text untouched.
            mOldStatus = mOrder.getOrderstatus();
            if ("0".equals(mOrder.getOrderstatus())) {
                tvStatus.setText("草稿");
            } else if ("1".equals(mOrder.getOrderstatus())) {
                tvStatus.setText("已发布");
            } else if ("2".equals(mOrder.getOrderstatus())) {
                tvStatus.setText("已失效");
            } else if ("3".equals(mOrder.getOrderstatus())) {
                tvStatus.setText("已删除");
            }
        }
    }

    /**
     * Writes today's date as year-MM-dd into the release time, then an end date 31 days later into
     * the end time.
     */
    private void getDate() {
        Calendar cal = Calendar.getInstance();
        int year=cal.get(Calendar.YEAR);//获取年份
        int month=cal.get(Calendar.MONTH)+1;//获取月份
        String month1 = "" + month;
        // Calendar.MONTH counts from 0, hence the +1 above; single digits are zero-padded, so
        // month index 2 becomes 3 and then "03".
        if (month < 10) {
            month1 = "0" + month;
        }
        int day=cal.get(Calendar.DATE);//获取日
        String day1 = "" + day;
        if (day < 10) {
            day1 = "0" + day;
        }
        tvPlayTime.setText(year + "-" + month1 + "-" + day1);
        // 计算31天后的时间。默认31天有效期
        String time = getTime(tvPlayTime.getText().toString().trim());
        long longTime = Long.valueOf(time);
        longTime += (long) 31 * 24 * 60 * 60;
        String timeStr = getStrTime(String.valueOf(longTime));
        tvEndTime.setText(timeStr);
    }

    // 获取草稿箱
    private void getDraft() {
        // Asks the server for the user's draft list and loads the first row into the form; the
        // reply arrives asynchronously and overwrites what getDate wrote.
        DBManager.getDraft(sessionid, "2", new Callback<OrderPlantingRet>() {
            @Override
            public void onResponse(Call<OrderPlantingRet> call, Response<OrderPlantingRet> response) {
                try {
                    // A null body makes getRows throw; the catch below logs it and the form keeps
                    // getDate's values with no price option ticked.
                    List<OrderPlantingRet.Order> rows = response.body().getRows();
                    if (rows != null) {
                        if (rows.size() > 0) {
                            mOrder = rows.get(0);
                            if (mOrder != null) {
                                tvPlayTime.setText(mOrder.getModitime() + "");
                                etTitle.setText(mOrder.getOrdertitle() + "");
                                tvEndTime.setText(mOrder.getValidday() + "");
                                tvType.setText(mOrder.getTypeapp() + "");
                                if (mOrder.getAppgraintypeid() == null) {
                                    mTypeId1 = "";
                                } else if (mOrder.getAppgrainid() == null) {
                                    mTypeId2 = "";
                                } else {
                                    mTypeId1 = mOrder.getAppgraintypeid();
                                    mTypeId2 = mOrder.getAppgrainid();
                                }
                                // An order number of "0" or null shows as an empty area box.
                                if ("0".equals(mOrder.getOrdernumber()) || mOrder.getOrdernumber() == null) {
                                    etArea.setText("");
                                } else {
                                    etArea.setText(mOrder.getOrdernumber());
                                }
                                // The address text is set even when null, unlike the edit path,
                                // which skips a null area.
                                tvAddress.setText(mOrder.getAreaapp());
                                if (mOrder.getProvinceid() == null) {
                                    mProvinceId = "";
                                } else if (mOrder.getCityid() == null) {
                                    mCityId = "";
                                } else if (mOrder.getCountyid() == null) {
                                    mCountyId = "";
                                } else {
                                    mProvinceId = mOrder.getProvinceid();
                                    mCityId = mOrder.getCityid();
                                    mCountyId = mOrder.getCountyid();
                                }

                                if ("1".equals(mOrder.getPricetype())) {
                                    ivPrice1.setImageResource(R.mipmap.icon_checked);
                                    mSelected = "1";
                                    etPrice1.setText(NumberStringUtil.dealNull(mOrder.getOrderprice1()) + "");
                                } else if ("2".equals(mOrder.getPricetype())) {
                                    ivPrice2.setImageResource(R.mipmap.icon_checked);
                                    mSelected = "2";
                                    etPrice2.setText(NumberStringUtil.dealNull(mOrder.getOrderprice2()) + "");
                                } else if ("3".equals(mOrder.getPricetype())) {
                                    ivPrice3.setImageResource(R.mipmap.icon_checked);
                                    mSelected = "3";
                                    etPrice3.setText(NumberStringUtil.dealNull(mOrder.getOrderprice3()) + "");
                                } else if ("4".equals(mOrder.getPricetype())) {
                                    ivPrice4.setImageResource(R.mipmap.icon_checked);
                                    mSelected = "4";
                                    etPrice4.setText(NumberStringUtil.dealNull(mOrder.getOrderpriceother()) + "");
                                } else {
                                    ivPrice1.setImageResource(R.mipmap.icon_checked);
                                    mSelected = "1";
                                    etPrice1.setText("1");
                                }
                                if (mOrder.getOrderrequest() != null) {
                                    etRequire.setText(mOrder.getOrderrequest());
                                } else {
                                    etRequire.setText("");
                                }
                                // Taking the draft's id means a later release or save sends this
                                // id instead of an empty one.
                                mOrderId = mOrder.getOrderid();
                                mImage1 = mOrder.getGx_picturename1();
                                mImage2 = mOrder.getGx_picturename2();
                                mImage3 = mOrder.getGx_picturename3();
                                if (mImage1 != null) {
                                    Glide.with(context).load(mImage1).into(ivImage1);
                                }
                                if (mImage2 != null) {
                                    Glide.with(context).load(mImage2).into(ivImage2);
                                }
                                if (mImage3 != null) {
                                    Glide.with(context).load(mImage3).into(ivImage3);
                                }
                            }
                        } else {
                            ivPrice1.setImageResource(R.mipmap.icon_checked);
                            mSelected = "1";
                            etPrice1.setText("1");
                        }
                    } else {
                        ivPrice1.setImageResource(R.mipmap.icon_checked);
                        mSelected = "1";
                        etPrice1.setText("1");
                    }
                } catch (Exception e) {
                    Log.e("--->>>", "onResponse: " + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<OrderPlantingRet> call, Throwable t) {
                Log.e("--->>>", "onResponse: " + t.toString());
            }
        });
    }

    /**
     * Every tappable view routes to this activity's onClick, which dispatches on the view id.
     */
    private void setEvent() {
        btnCancel.setOnClickListener(this);
        pullRebackBtn.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        tvType.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        btnRelease.setOnClickListener(this);
        llSelect1.setOnClickListener(this);
        llSelect2.setOnClickListener(this);
        llSelect3.setOnClickListener(this);
        llSelect4.setOnClickListener(this);
        ivImage1.setOnClickListener(this);
        ivImage2.setOnClickListener(this);
        ivImage3.setOnClickListener(this);
    }

    /**
     * Ids resolve against the layout returned by getLayout.
     */
    private void findViews() {
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvPlayTime = (TextView) findViewById(R.id.tv_play_time);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnRelease = (Button) findViewById(R.id.btn_release);
        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);

        etArea = (EditText) findViewById(R.id.et_area);
        etTitle = (EditText) findViewById(R.id.et_title);

        ivPrice1 = (ImageView) findViewById(R.id.iv_price_1);
        etPrice1 = (EditText) findViewById(R.id.et_price_1);
        ivPrice2 = (ImageView) findViewById(R.id.iv_price_2);
        etPrice2 = (EditText) findViewById(R.id.et_price_2);
        ivPrice3 = (ImageView) findViewById(R.id.iv_price_3);
        etPrice3 = (EditText) findViewById(R.id.et_price_3);
        ivPrice4 = (ImageView) findViewById(R.id.iv_price_4);
        etPrice4 = (EditText) findViewById(R.id.et_price_4);
        etRequire = (EditText) findViewById(R.id.et_require);

        ivImage1 = (ImageView) findViewById(R.id.iv_image_1);
        ivImage2 = (ImageView) findViewById(R.id.iv_image_2);
        ivImage3 = (ImageView) findViewById(R.id.iv_image_3);

        llSelect1 = (LinearLayout) findViewById(R.id.ll_select_1);
        llSelect2 = (LinearLayout) findViewById(R.id.ll_select_2);
        llSelect3 = (LinearLayout) findViewById(R.id.ll_select_3);
        llSelect4 = (LinearLayout) findViewById(R.id.ll_select_4);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_order_release;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                showCancelDialog();
                break;
            case R.id.btn_release:
                // check() both validates and copies the form into the m* fields that submit sends;
                // the button stays disabled until a response or failure re-enables it, which
                // blocks double releases.
                if (check()) {
                    btnRelease.setEnabled(false);
                    submit(1);
                }
                break;
            case R.id.iv_image_1:
                // The slot must be recorded before the picker opens because the upload callback
                // reads it later.
                mImageType = 1;
                selectPhoto();
                break;
            case R.id.iv_image_2:
                mImageType = 2;
                selectPhoto();
                break;
            case R.id.iv_image_3:
                mImageType = 3;
                selectPhoto();
                break;
            // The four option rows act as one radio group: each click ticks its own icon, unticks
            // the other three and records its number in mSelected.
            case R.id.ll_select_1:
                ivPrice1.setImageResource(R.mipmap.icon_checked);
                ivPrice2.setImageResource(R.mipmap.icon_unchecked);
                ivPrice3.setImageResource(R.mipmap.icon_unchecked);
                ivPrice4.setImageResource(R.mipmap.icon_unchecked);
                mSelected = "1";
                break;
            case R.id.ll_select_2:
                ivPrice1.setImageResource(R.mipmap.icon_unchecked);
                ivPrice2.setImageResource(R.mipmap.icon_checked);
                ivPrice3.setImageResource(R.mipmap.icon_unchecked);
                ivPrice4.setImageResource(R.mipmap.icon_unchecked);
                mSelected = "2";
                break;
            case R.id.ll_select_3:
                ivPrice1.setImageResource(R.mipmap.icon_unchecked);
                ivPrice2.setImageResource(R.mipmap.icon_unchecked);
                ivPrice3.setImageResource(R.mipmap.icon_checked);
                ivPrice4.setImageResource(R.mipmap.icon_unchecked);
                mSelected = "3";
                break;
            case R.id.ll_select_4:
                ivPrice1.setImageResource(R.mipmap.icon_unchecked);
                ivPrice2.setImageResource(R.mipmap.icon_unchecked);
                ivPrice3.setImageResource(R.mipmap.icon_unchecked);
                ivPrice4.setImageResource(R.mipmap.icon_checked);
                mSelected = "4";
                break;
            // In create mode, leaving offers to save a draft when checkNull finds content; edit
            // mode closes straight away. onKeyDown repeats this logic for the hardware back key.
            case R.id.pull_reback_btn:
                if (mFlag == 1) {
                    if (checkNull()) {
                        showSaveTipDialog();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.tv_address:
                showAddressDialog(tvAddress);
                break;
            case R.id.tv_end_time:
                // Both time views are passed so the dialog can work from the release time when
                // setting the end time.
                showDate2Dialog(tvPlayTime, tvEndTime);
                break;
            case R.id.tv_type:
                showType2Dialog(tvType);
                break;
        }
    }

    /**
     * Returns true as soon as any checked field is non-empty, including mSelected; the local
     * variables shadow the fields, so nothing is stored.
     */
    private boolean checkNull() {
        String mOrderTitle = etTitle.getText().toString().trim();
        String mType = tvType.getText().toString().trim();
        String mOrderArea = etArea.getText().toString().trim();
        String mEndTime = tvEndTime.getText().toString().trim();
        String mCountry = tvAddress.getText().toString().trim();
        String mRequire = etRequire.getText().toString().trim();
        if (!"".equals(mOrderTitle)) {
            return true;
        } if (!"".equals(mRequire)) {
            return true;
        } if (!"".equals(mType)) {
            return true;
        } if (!"".equals(mOrderArea)) {
            return true;
        } if (!"".equals(mSelected)) {
            return true;
        } if (!"".equals(mCountry)) {
            return true;
        } if (!"".equals(mEndTime)) {
            return true;
        }
        return false;
    }

    /**
     * Not cancelable, so the user must choose: "yes" gathers the form like check() but without
     * validation and saves it as a draft, and "no" closes the screen without saving.
     */
    private void showSaveTipDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("提示").setMessage("是否需要保存为草稿？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 执行保存
                        if (mFlag == 1) {
                            mType = "1";
                        } else {
                            mType = "2";
                        }
                        mEndTime = tvEndTime.getText().toString().trim();
                        mOrderTitle = etTitle.getText().toString().trim();
                        // All prices are blanked first so only the ticked option's value is sent.
                        mPriceType = "";
                        mPrice1 = "";
                        mPrice2 = "";
                        mPrice3 = "";
                        mOtherPrice = "";
                        if ("1".equals(mSelected)) {
                            mPrice1 = etPrice1.getText().toString().trim();
                            mPriceType = "1";
                        } else if ("2".equals(mSelected)) {
                            mPrice2 = etPrice2.getText().toString().trim();
                            mPriceType = "2";
                        } else if ("3".equals(mSelected)) {
                            mPrice3 = etPrice3.getText().toString().trim();
                            mPriceType = "3";
                        } else if ("4".equals(mSelected)) {
                            mOtherPrice = etPrice4.getText().toString().trim();
                            mPriceType = "4";
                        }
                        mOrderArea = etArea.getText().toString().trim();
                        mRequire = etRequire.getText().toString().trim();
                        // Region and type ids are not re-read here; the inherited values from the
                        // dialogs or the loaded order are sent as they are.
                        submit(2);
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * A flag of 1 releases (status "1") and anything else saves a draft (status "0"); every other
     * value sent is whatever check() or the save dialog last stored.
     */
    private void submit(int flag) {
        if (flag == 1) {
            mStatus = "1";
        } else {
            mStatus = "0";
        }
        Log.e("---<>", "submit: "+ mOtherName);
        Log.e("--------->>>", "submit: " + mType + "-mType-" + mOrderId + "-mOrderId-" + mEndTime + "-mEndTime-" + mOrderTitle + "-mOrderTitle-" + mTypeId1 + "-mTypeId1-" + mTypeId2 + "-mTypeId2-"+mOtherName+"-mOtherName-"+ mPriceType + "-mPriceType-" + mPrice1 + "-mPrice1-" + mPrice2 + "-mPrice2-" + mPrice3 + "-mPrice3-" + mOtherPrice + "-mOtherPrice-" + mRequire + "-mRequire-" + mProvinceId + "-mProvinceId-" + mCityId + "-mCityId-" + mCountyId + "-mCountyId-" + mImage1 + "-mImage1-" + mImage2 + "-mImage2-" + mImage3 + "-mImage3-" + mOrderArea + "-mOrderArea-" + mStatus + "-mStatus-");
        DBManager.orderRelease(sessionid, mType, mOrderId, mEndTime, mOrderTitle,
                mTypeId1, mTypeId2, mOtherName, mPriceType, mPrice1, mPrice2, mPrice3, mOtherPrice,
                mRequire, mProvinceId, mCityId, mCountyId, mImage1, mImage2, mImage3, mOrderArea, mStatus, mOldStatus, new Callback<OrderPlantingRet.Order>() {
                    @Override
                    public void onResponse(Call<OrderPlantingRet.Order> call, Response<OrderPlantingRet.Order> response) {
                        try {
                            Log.e("--->", "onResponse: " + response.body().getMessage());
                            // A message of "2" is treated as success; any other message counts as
                            // failure.
                            if ("2".equals(response.body().getMessage())) {

                                if (flag == 1) {
                                    ToastUtil.toast(context, "发布成功！");
                                    // After re-releasing an edited order, a fresh details screen
                                    // is opened for the same id with status "1", and the previous
                                    // one is closed through OrderDetailsActivity's static
                                    // reference.
                                    if (mFlag != 1) {
                                        Intent intent = new Intent(context, OrderDetailsActivity.class);
                                        intent.putExtra("page", 2);
                                        intent.putExtra("id", mOrderId);
                                        intent.putExtra("status", "1");
                                        startActivity(intent);
                                        OrderDetailsActivity.orderDetailsActivity.finish();
                                    }
                                } else {
                                    ToastUtil.toast(context, "保存成功！");
                                }
                                // Both a successful release and a successful draft save close this
                                // screen.
                                finish();
                            } else {
                                // A failed release keeps the screen open so the user can retry,
                                // while a failed draft save still closes it.
                                if (flag == 1) {
                                    ToastUtil.toast(context, "发布失败！");
                                } else {
                                    ToastUtil.toast(context, "保存失败！");
                                    finish();
                                }
                            }
                            // Re-enabled after any response the code could read; the catch and
                            // onFailure re-enable it too.
                            btnRelease.setEnabled(true);
                        } catch (Exception e) {
                            btnRelease.setEnabled(true);
                            // A null body lands here through a NullPointerException; only a
                            // release shows a failure toast, and a draft save fails silently.
                            if (response.body() == null && flag == 1) {
                                ToastUtil.toast(context, "发布失败！");
                            }
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<OrderPlantingRet.Order> call, Throwable t) {
                        Log.e("--->", "onFailure: " + t.toString());
                        // Network failures re-enable the button without a toast, so the form stays
                        // as it was for another try.
                        btnRelease.setEnabled(true);
                    }
                });
    }

    /**
     * Checks the fields in a fixed order, showing a toast for the first problem and returning
     * false; on the way it stores the trimmed values in the m* fields that submit() sends.
     */
    private boolean check() {
        if (mFlag == 1) {
            mType = "1";
        } else {
            mType = "2";
        }
        mEndTime = tvEndTime.getText().toString().trim();
        if ("".equals(mEndTime) || mEndTime == null) {
            ToastUtil.toast(context, "请输入有效期！");
            return false;
        }
        mOrderTitle = etTitle.getText().toString().trim();
        if ("".equals(mOrderTitle) || mOrderTitle == null) {
            ToastUtil.toast(context, "请输入标题！");
            return false;
        }
        // Prices are reset so a value left in a previously chosen option is not sent.
        mPriceType = "";
        mPrice1 = "";
        mPrice2 = "";
        mPrice3 = "";
        mOtherPrice = "";
        if ("1".equals(mSelected)) {
            mPrice1 = etPrice1.getText().toString().trim();
            mPriceType = "1";
            if ("".equals(mPrice1)) {
                ToastUtil.toast(context, "请输入价格！");
                return false;
            }
        } else if ("2".equals(mSelected)) {
            mPrice2 = etPrice2.getText().toString().trim();
            mPriceType = "2";
            if ("".equals(mPrice2)) {
                ToastUtil.toast(context, "请输入价格！");
                return false;
            }
        } else if ("3".equals(mSelected)) {
            mPrice3 = etPrice3.getText().toString().trim();
            mPriceType = "3";
            if ("".equals(mPrice3)) {
                ToastUtil.toast(context, "请输入价格！");
                return false;
            }
        } else if ("4".equals(mSelected)) {
            mOtherPrice = etPrice4.getText().toString().trim();
            mPriceType = "4";
            if ("".equals(mOtherPrice)) {
                ToastUtil.toast(context, "请输入价格！");
                return false;
            }
        }
        // This is reached only when mSelected is none of "1" to "4", because every listed option
        // sets mPriceType.
        if ("".equals(mPriceType) || mPriceType == null) {
            ToastUtil.toast(context, "请输入约定价格！");
            return false;
        }

        // "" means no region was chosen; the ids come from the address dialog or the loaded order.
        if ("".equals(mCityId) || "".equals(mProvinceId) || "".equals(mCountyId)) {
            ToastUtil.toast(context, "请选择种植区域！");
            return false;
        }

        // Both the grain type and the grain must be chosen through the type dialog or taken from
        // the loaded order.
        if ("".equals(mTypeId1) || "".equals(mTypeId2)) {
            ToastUtil.toast(context, "请选择粮食品种！");
            return false;
        }
        mOrderArea = etArea.getText().toString().trim();
        if ("".equals(mOrderArea) || mOrderArea == null) {
            ToastUtil.toast(context, "请输入种植面积！");
            return false;
        }
        mRequire = etRequire.getText().toString().trim();
        if ("".equals(mRequire)) {
            ToastUtil.toast(context, "请输入种植要求！");
            return false;
        }
        return true;
    }

    /**
     * Inflates a custom confirm view in a dialog that cannot be dismissed by tapping outside; OK
     * cancels the order on the server and the other button just closes the dialog.
     */
    private void showCancelDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_order_release_cancel, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).show();
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes right after the request starts; the result is handled
                // asynchronously in deleteOrder's callback.
                deleteOrder();
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 删除订单
    private void deleteOrder() {
        // Deletes the order named by mOrderId; a "2" message closes both the details screen and
        // this one, and any other message shows a failure toast.
        DBManager.deleteOrder(sessionid, mOrderId, new Callback<OrderPlantingRet.Order>() {
            @Override
            public void onResponse(Call<OrderPlantingRet.Order> call, Response<OrderPlantingRet.Order> response) {
                OrderPlantingRet.Order order = response.body();
                // A null body and a network failure are both ignored without any message to the
                // user.
                if (order != null) {
                    if ("2".equals(order.getMessage())) {
                        ToastUtil.toast(context, "取消成功！");
                        OrderDetailsActivity.orderDetailsActivity.finish();
                        finish();
                    } else {
                        ToastUtil.toast(context, "取消失败！");
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderPlantingRet.Order> call, Throwable t) {

            }
        });
    }

    /**
     * Consumes the back key by returning true, so the default finish does not run; the choice
     * between offering a draft save and closing matches the back button in onClick.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFlag == 1) {
                if (checkNull()) {
                    showSaveTipDialog();
                } else {
                    finish();
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called with a reduced bitmap and the picked file's path: shows a progress dialog, uploads
     * the file as a multipart part named "file", and only on a reply shows the preview and stores
     * the returned path in the slot chosen by mImageType.
     */
    @Override
    protected void sendImageToServer(final Bitmap smallBitmap, String imageToUploadFilePath) {
        final ProgressDialog progressDialog = new ProgressDialog.Builder(this).create();
        progressDialog.show();
        File file = new File(imageToUploadFilePath);
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        RequestBody fileName = RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());

        DBManager.uploadImage(body, new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                // A null body closes the progress dialog and leaves the slot's image and path
                // unchanged.
                if (response.body() == null) {
                    progressDialog.dismiss();
                    return;
                }
                if (mImageType == 1) {
                    ivImage1.setImageBitmap(smallBitmap);
                    mImage1 = response.body().getFilePath();
                } else if (mImageType == 2) {
                    ivImage2.setImageBitmap(smallBitmap);
                    mImage2 = response.body().getFilePath();
                } else if (mImageType == 3) {
                    ivImage3.setImageBitmap(smallBitmap);
                    mImage3 = response.body().getFilePath();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                progressDialog.dismiss();
                Log.e("------>>>", "onResponse: " + t.toString());
            }
        });
    }

}
