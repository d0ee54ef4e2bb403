/*
 * Shows a form that either turns an order into a commission or edits an existing one, fills it
 * from the launching Intent's extras, and submits it to the server. initView looks up the views,
 * then copies the extras into member strings and onto the widgets, then makes this activity the
 * click listener. The bottom button leads through a confirmation dialog to check(), which reads
 * the widgets back into the same member strings. It then calls generateConsign(), which sends
 * those strings and acts on the reply. The four price icons keep their choice in mSelected, and
 * that choice becomes mPriceType only inside check().
 */
package com.solvino.rebuild.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.base.BaseActivity;
import com.solvino.rebuild.bean.ret.Result;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 生成委托
 */
public class GenerateConsignActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBottom, tvTitle;
    private TextView tvName1, tvName2, tvType, tvPlayTime;
    private EditText etArea, etPrice1, etPrice2, etPrice3, etPrice4, etOther;
    private ImageButton pullRebackBtn;
    private ImageView ivPrice1, ivPrice2, ivPrice3, ivPrice4;
    private LinearLayout llPrice1, llPrice2, llPrice3, llPrice4;
    private LinearLayout llGenerate;
    private TextView tvGenerateName1, tvGenerateName2, tvGenerateType, tvGenerateArea, tvGeneratePrice, tvGenerateTime, tvGenerateOther;
    private LinearLayout llUpdate;
    /**
     * Only the value 1 takes the generate path in getDataFromIntent and onClick; any other value,
     * not just 2, is handled as edit mode.
     */
    private int mFlag;
    //分类，1生成委托，2修改委托
    private String mPersonName = "", mType = "", mArea = "", mPlayTime = "", mOther = "";
    /**
     * mSelected records the price icon last tapped ("1" to "4"), while mPriceType is set from it
     * only in check(), so the two can differ until validation runs; after check() at most one of
     * mPrice1, mPrice2, mPrice3 and mOtherPrice is non-empty.
     */
    private String mPriceType = "", mPrice1 = "", mPrice2 = "", mPrice3 = "", mOtherPrice = "", mSelected = "";
    /**
     * mContactId starts as the "contactId" extra and is replaced by the server's contact id after
     * a successful request, before being handed to the details screen.
     */
    private String mOrderId = "", mPersonId = "", mContactId = "";
    private String mStatus = "", mPrice = "";

    @Override
    protected int getLayout() {
        return R.layout.activity_generate_consign;
    }

    @Override
    protected void initView() {
        // findViews must run first, because getDataFromIntent writes into the widgets and setEvent
        // attaches listeners to them.
        findViews();
        getDataFromIntent();
        setEvent();
    }

    private void getDataFromIntent() {
        // Defaults to 1, so a launch without the "page" extra behaves as generate mode.
        mFlag = getIntent().getIntExtra("page", 1);
        if (mFlag == 1) {
            tvTitle.setText("接单生成委托");
            tvBottom.setText("生成委托");
        } else {
            tvTitle.setText("修改委托");
            tvBottom.setText("确定");
        }
        // Both modes show the editable section and hide the read-only summary, so the tvGenerate*
        // views are looked up but never filled here.
        llGenerate.setVisibility(View.GONE);
        llUpdate.setVisibility(View.VISIBLE);
        // getStringExtra returns null for an absent key; only mOther and the four price strings
        // are normalised below, so the name, id, type, area and time strings can stay null.
        mPersonName = getIntent().getStringExtra("name");
        mOrderId = getIntent().getStringExtra("orderId");
        mPersonId = getIntent().getStringExtra("personId");

        mType = getIntent().getStringExtra("type");
        mArea = getIntent().getStringExtra("area");
        mPrice = getIntent().getStringExtra("price");

        mPlayTime = getIntent().getStringExtra("time");
        mOther = getIntent().getStringExtra("other");

        mPriceType = getIntent().getStringExtra("priceType");
        mPrice1 = getIntent().getStringExtra("price1");
        mPrice2 = getIntent().getStringExtra("price2");
        mPrice3 = getIntent().getStringExtra("price3");
        mOtherPrice = getIntent().getStringExtra("price4");
        mContactId = getIntent().getStringExtra("contactId");
        // These are normalised to empty strings so that etOther and the pre-selected price field
        // receive non-null text.
        if (mOther == null) {
            mOther = "";
        }
        if (mPrice1 == null) {
            mPrice1 = "";
        }
        if (mPrice2 == null) {
            mPrice2 = "";
        }
        if (mPrice3 == null) {
            mPrice3 = "";
        }
        if (mOtherPrice == null) {
            mOtherPrice = "";
        }
        // The stored price type checks one icon and copies only that type's price into its field;
        // e.g. priceType "4" checks ivPrice4 and puts the "price4" extra into etPrice4. A missing
        // or unknown type leaves mSelected empty, so check() refuses until an icon is tapped.
        if ("1".equals(mPriceType)) {
            ivPrice1.setImageResource(R.mipmap.icon_checked);
            mSelected = "1";
            etPrice1.setText(mPrice1);
        } else if ("2".equals(mPriceType)) {
            ivPrice2.setImageResource(R.mipmap.icon_checked);
            mSelected = "2";
            etPrice2.setText(mPrice2);
        } else if ("3".equals(mPriceType)) {
            ivPrice3.setImageResource(R.mipmap.icon_checked);
            mSelected = "3";
            etPrice3.setText(mPrice3);
        } else if ("4".equals(mPriceType)) {
            ivPrice4.setImageResource(R.mipmap.icon_checked);
            mSelected = "4";
            etPrice4.setText(mOtherPrice);
        }
        tvName1.setText(mPersonName);
        // realName is an inherited field rather than an Intent extra.
        tvName2.setText(realName);
        tvType.setText(mType);
        tvPlayTime.setText(mPlayTime);
        etOther.setText(mOther);
        etArea.setText(mArea);
    }

    private void setEvent() {
        // Every clickable control shares onClick, which dispatches on the view id.
        tvBottom.setOnClickListener(this);
        tvPlayTime.setOnClickListener(this);
        tvType.setOnClickListener(this);
        pullRebackBtn.setOnClickListener(this);
        ivPrice1.setOnClickListener(this);
        ivPrice2.setOnClickListener(this);
        ivPrice3.setOnClickListener(this);
        ivPrice4.setOnClickListener(this);
    }

    private void findViews() {
        tvBottom = findViewById(R.id.tv_bottom);
        tvTitle = findViewById(R.id.tv_title);
        pullRebackBtn = findViewById(R.id.pull_reback_btn);
        tvName1 = findViewById(R.id.tv_name_1);
        tvName2 = findViewById(R.id.tv_name_2);
        tvType = findViewById(R.id.tv_type);
        etArea = findViewById(R.id.et_area);
        llPrice1 = findViewById(R.id.ll_price_1);
        ivPrice1 = findViewById(R.id.iv_price_1);
        etPrice1 = findViewById(R.id.et_price_1);
        llPrice2 = findViewById(R.id.ll_price_2);
        ivPrice2 = findViewById(R.id.iv_price_2);
        etPrice2 = findViewById(R.id.et_price_2);
        llPrice3 = findViewById(R.id.ll_price_3);
        ivPrice3 = findViewById(R.id.iv_price_3);
        etPrice3 = findViewById(R.id.et_price_3);
        llPrice4 = findViewById(R.id.ll_price_4);
        ivPrice4 = findViewById(R.id.iv_price_4);
        etPrice4 = findViewById(R.id.et_price_4);
        tvPlayTime = findViewById(R.id.tv_play_time);
        etOther = findViewById(R.id.et_other);
        llGenerate = findViewById(R.id.ll_generate);
        tvGenerateName1 = findViewById(R.id.tv_generate_name_1);
        tvGenerateName2 = findViewById(R.id.tv_generate_name_2);
        tvGenerateType = findViewById(R.id.tv_generate_type);
        tvGenerateArea = findViewById(R.id.tv_generate_area);
        tvGeneratePrice = findViewById(R.id.tv_generate_price);
        tvGenerateTime = findViewById(R.id.tv_generate_time);
        tvGenerateOther = findViewById(R.id.tv_generate_other);
        llUpdate = findViewById(R.id.ll_update);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pull_reback_btn://回退按钮
                finish();
                break;
            case R.id.tv_bottom://生成委托
                // Generate mode opens the confirmation straight away, while edit mode validates
                // first so that errors appear before the dialog. In both modes the dialog's OK
                // runs check() again, which also refreshes the member strings from the widgets.
                if (mFlag == 1) {
                    showGenerateDialog();
                } else {
                    if (check()) {
                        showGenerateDialog();
                    }
                }
                break;
            case R.id.tv_play_time://交货时间
                showDateDialog(tvPlayTime);
                break;
            // The four icons act as one single-choice group: each tap checks one icon, unchecks
            // the other three and records its number in mSelected, without touching the typed
            // prices.
            case R.id.iv_price_1:
                ivPrice1.setImageResource(R.mipmap.icon_checked);
                ivPrice2.setImageResource(R.mipmap.icon_unchecked);
                ivPrice3.setImageResource(R.mipmap.icon_unchecked);
                ivPrice4.setImageResource(R.mipmap.icon_unchecked);
                mSelected = "1";
                break;
            case R.id.iv_price_2:
                ivPrice1.setImageResource(R.mipmap.icon_unchecked);
                ivPrice2.setImageResource(R.mipmap.icon_checked);
                ivPrice3.setImageResource(R.mipmap.icon_unchecked);
                ivPrice4.setImageResource(R.mipmap.icon_unchecked);
                mSelected = "2";
                break;
            case R.id.iv_price_3:
                ivPrice1.setImageResource(R.mipmap.icon_unchecked);
                ivPrice2.setImageResource(R.mipmap.icon_unchecked);
                ivPrice3.setImageResource(R.mipmap.icon_checked);
                ivPrice4.setImageResource(R.mipmap.icon_unchecked);
                mSelected = "3";
                break;
            case R.id.iv_price_4:
                ivPrice1.setImageResource(R.mipmap.icon_unchecked);
                ivPrice2.setImageResource(R.mipmap.icon_unchecked);
                ivPrice3.setImageResource(R.mipmap.icon_unchecked);
                ivPrice4.setImageResource(R.mipmap.icon_checked);
                mSelected = "4";
                break;
            case R.id.tv_type:
                showType2Dialog(tvType);
                break;
        }
    }

    /**
     * All four text values are copied into the members first and then checked in the order type,
     * delivery date, planting requirements, area; the first empty one shows its toast and returns
     * false.
     */
    private boolean check() {
        mType = tvType.getText().toString().trim();
        mArea = etArea.getText().toString().trim();
        mPlayTime = tvPlayTime.getText().toString().trim();
        mOther = etOther.getText().toString().trim();
        if ("".equals(mType)) {
            ToastUtil.toast(context, "请选择品种！");
            return false;
        }
        if ("".equals(mPlayTime)) {
            ToastUtil.toast(context, "请设置交货日期！");
            return false;
        }
        if ("".equals(mOther)) {
            ToastUtil.toast(context, "请输入种植要求！");
            return false;
        }
        if ("".equals(mArea)) {
            ToastUtil.toast(context, "请输入种植面积！");
            return false;
        }
        // All price strings are cleared so that only the selected type's price is sent; e.g.
        // mSelected "3" with "450" typed in etPrice3 gives mPriceType "3", mPrice3 "450" and the
        // other three empty.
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
        // This check only requires that an icon was selected; the content of that type's price
        // field is not checked.
        if ("".equals(mPriceType) || mPriceType == null) {
            ToastUtil.toast(context, "请输入约定价格！");
            return false;
        }
        return true;
    }

    /**
     * 生成委托确认---弹框
     */
    private void showGenerateDialog() {
        // The dialog is not cancelable, so it closes only through OK or Cancel.
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_generate_consign, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).show();
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before validating, so a failed check() leaves the user
                // on the form with only the toast.
                dialog.dismiss();
                if (check()) {
                    generateConsign();
                }
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    //提交生成委托请求
    private void generateConsign() {
        Log.e("---->>>>", "generateConsign: " + mOrderId + "-" + mContactId + "-" + mPersonId + "-" +
                userId + "-" +
                mPriceType + "-" +
                mPrice1 + "-" +
                mPrice2 + "-" +
                mPrice3 + "-" +
                mOtherPrice + "-" +
                mOther + "-" +
                mArea + "-" +
                mStatus + "-" +
                mType + "-");
        // Sends the member strings as set by the last check(), together with the inherited
        // sessionid and userId. Only onResponse acts on the outcome.
        DBManager.generateConsign(sessionid, mOrderId, mContactId, mPersonId, userId, mPriceType, mPrice1, mPrice2, mPrice3, mOtherPrice,
                mOther, mArea, mType, mStatus, mPlayTime, new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        try {
                            Result result = response.body();
                            if (result != null) {
                                // The message field carries a status code: "2" is success, "1"
                                // means this user already took the order, and anything else is a
                                // generic failure. A null body does nothing.
                                String status = result.getMessage();
                                if ("2".equals(status)) {
                                    ToastUtil.toast(context, "委托生成成功！");
                                    try {
                                        // If the reply list is missing or empty, the exception is
                                        // caught and mContactId keeps its earlier value, which is
                                        // then passed as the "id" extra.
                                        mContactId = result.getList().get(0).getContactid();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(context, ConsignDetailsActivity.class);
                                    intent.putExtra("id", mContactId);
                                    startActivity(intent);
                                    // Finishing after starting the details screen takes this form
                                    // off the back stack.
                                    finish();
                                } else if ("1".equals(status)) {
                                    showFailedDialog();
                                } else {
                                    ToastUtil.toast(context, "委托生成失败！");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {

                    }
                });
    }

    //已接过该订单
    private void showFailedDialog() {
        // The dialog is not cancelable, so the user must pick one of the two buttons, and both of
        // them close this form.
        new AlertDialog.Builder(context).setMessage("同一个人对一个订单只能接一次，您已经接过该订单了，去看看您的委托吧。")
                .setNegativeButton("继续看订单", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setPositiveButton("去看委托", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(context, PlantingOrdersActivity.class);
                        intent.putExtra("page", 2);
                        startActivity(intent);
                        try {
                            // Closes the order list and order details screens through their static
                            // references. If a reference is null, the exception is caught, so this
                            // form still finishes and the newly started list stays open.
                            PlantingOrdersActivity.plantingOrdersActivity.finish();
                            OrderDetailsActivity.orderDetailsActivity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
