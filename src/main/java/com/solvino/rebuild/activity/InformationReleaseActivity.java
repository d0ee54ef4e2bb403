/*
 * Hosts a form for publishing a supply or demand listing. initView finds the views, reads the
 * starting mode from the launching intent, and registers this activity as the click handler for
 * seven views. The isSupply flag selects the mode and the header labels, and a tap on tvChange
 * flips it. Releasing runs check, which copies the trimmed inputs into the m-prefixed fields, and
 * then submit, which sends those fields, the device location and the image path stored by
 * sendImageToServer through DBManager. The back button and the back key both go through checkNull,
 * which asks for confirmation once any tracked field holds text.
 */
package com.solvino.rebuild.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.custom.ProgressDialog;
import com.solvino.rebuild.base.SelectPhotoActivity;
import com.solvino.rebuild.bean.ResultBean;
import com.solvino.rebuild.bean.ret.SupplyAndDemandRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.ToastUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form screen that gets its photo picking from SelectPhotoActivity, which hands the chosen bitmap
 * and path back through sendImageToServer. All its click handling goes through the single onClick
 * switch.
 */
public class InformationReleaseActivity extends SelectPhotoActivity implements View.OnClickListener {

    private ImageButton pullRebackBtn;

    private TextView tvChange;
    private TextView tvTitle;
    private TextView tvType;
    private TextView tvEndTime;
    private TextView tvPlayTime;
    private ImageView ivImage;
    private TextView btnRelease;
    private EditText etTitle;
    private EditText etNumber;
    private EditText etPrice;
    private EditText etRequire;
    private TextView tvPhone;

    /**
     * true means supply mode and false means demand mode; check turns it into mSupply "1" or "2"
     * for the request.
     */
    private boolean isSupply = true;
    private String mTitle = "";
    private String mType = "";
    private String mNumber = "";
    private String mPrice = "";
    private String mPlayTime = "";
    private String mEndTime = "";
    private String mRequire = "";
    private String mSupply = "";
    /**
     * Server-side path returned by the last successful upload; it stays empty until an upload
     * succeeds and is sent as-is by submit.
     */
    private String mFilePath = "";

    @Override
    protected int getLayout() {
        return R.layout.fragment_information_release;
    }

    @Override
    protected void initView() {
        findViews();
        getDataFromIntent();
        setEvent();
    }

    private void getDataFromIntent() {
        // A missing extra defaults to 1, so supply mode is the default; any other value, such as
        // 2, opens demand mode.
        if (getIntent().getIntExtra("page", 1) == 1) {
            isSupply = true;
        } else {
            isSupply = false;
        }
        if (isSupply) {
            tvChange.setText("切换到需求");
            tvTitle.setText("供应信息发布");
        } else {
            tvChange.setText("切换到供应");
            tvTitle.setText("需求信息发布");
        }

        // A null telphone shows an empty phone line instead.
        if (null != telphone) {
            tvPhone.setText(telphone);
        } else {
            tvPhone.setText("");
        }

    }

    private void setEvent() {
        pullRebackBtn.setOnClickListener(this);
        tvChange.setOnClickListener(this);
        tvType.setOnClickListener(this);
        tvPlayTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        btnRelease.setOnClickListener(this);
        ivImage.setOnClickListener(this);
    }

    private void findViews() {
        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);

        tvChange = (TextView) findViewById(R.id.tv_change);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvPlayTime = (TextView) findViewById(R.id.tv_play_time);
        btnRelease = (TextView) findViewById(R.id.btn_release);

        tvChange = (TextView) findViewById(R.id.tv_change);
        etTitle = (EditText) findViewById(R.id.et_title);
        tvType = (TextView) findViewById(R.id.tv_type);
        etNumber = (EditText) findViewById(R.id.et_number);
        etPrice = (EditText) findViewById(R.id.et_price);
        etRequire = (EditText) findViewById(R.id.et_require);
        ivImage = (ImageView) findViewById(R.id.iv_image);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_release:
                // The button stays disabled while the request is pending, which blocks a second
                // submission; every path in both callbacks of submit re-enables it.
                if (check()) {
                    btnRelease.setEnabled(false);
                    submit();
                }
                break;

            case R.id.iv_image:
                selectPhoto();
                break;

            case R.id.pull_reback_btn:
                if (checkNull()) {
                    showSaveTipDialog();
                } else {
                    finish();
                }
                break;

            case R.id.tv_change:
                if (checkNull()) {
                    showChangeDialog();
                } else {
                    // No input has been entered yet, so the mode flips straight away without a
                    // confirmation dialog or any clearing.
                    isSupply = !isSupply;
                    if (isSupply) {
                        tvChange.setText("切换到需求");
                        tvTitle.setText("供应信息发布");
                    } else {
                        tvChange.setText("切换到供应");
                        tvTitle.setText("需求信息发布");
                    }
                }

                break;

            case R.id.tv_end_time:
                showDate2Dialog(tvPlayTime, tvEndTime);
                break;

            case R.id.tv_play_time:
                showDateDialog(tvPlayTime);
                break;

            case R.id.tv_type:
                showTypeDialog(tvType);
                break;

        }
    }

    /**
     * Returns true as soon as any of the six trimmed values is non-empty. etRequire and the chosen
     * image are not read, so a form holding only requirement text still exits without a prompt.
     */
    private boolean checkNull() {
        String title = etTitle.getText().toString().trim();
        String type = tvType.getText().toString().trim();
        String number = etNumber.getText().toString().trim();
        String price = etPrice.getText().toString().trim();
        String playTime = tvPlayTime.getText().toString().trim();
        String endTime = tvEndTime.getText().toString().trim();


        if (!"".equals(title)) {
            return true;
        }
        if (!"".equals(title)) {
            return true;
        }
        if (!"".equals(type)) {
            return true;
        }
        if (!"".equals(number)) {
            return true;
        }
        if (!"".equals(price)) {
            return true;
        }
        if (!"".equals(playTime)) {
            return true;
        }
        if (!"".equals(endTime)) {
            return true;
        }

        return false;
    }


    private void showChangeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // setCancelable(false) means only one of the two buttons can close the dialog.
        builder
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("您已经输入了部分数据，切换后这些数据需要重新输入")
                .setNegativeButton("确认切换", new DialogInterface.OnClickListener() {
                    // Confirming the switch clears the six fields that checkNull reads and then
                    // flips the mode the same way as the direct path. etRequire, the phone line
                    // and mFilePath keep their values.
                    public void onClick(DialogInterface dialog, int id) {
                        etTitle.setText("");
                        tvType.setText("");
                        etNumber.setText("");
                        etPrice.setText("");
                        tvPlayTime.setText("");
                        tvEndTime.setText("");

                        isSupply = !isSupply;
                        if (isSupply) {
                            tvChange.setText("切换到需求");
                            tvTitle.setText("供应信息发布");
                        } else {
                            tvChange.setText("切换到供应");
                            tvTitle.setText("需求信息发布");
                        }
                    }
                });
        // Does nothing, so the dialog just closes and every input stays as it was.
        builder.setPositiveButton("返回修改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();

    }

    /**
     * 保存提示框
     */
    private void showSaveTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Shown only when checkNull finds input. The positive button leaves the form untouched,
        // and only the negative button finishes the activity.
        builder
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("您已经输入了部分数据，退出后这些数据需要重新输入");

        builder.setPositiveButton("返回修改", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        })
                .setNegativeButton("确认退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                });

        builder.show();
    }


    private void submit() {
        MyApplicantion application = (MyApplicantion) getApplication();

        // The string concatenation turns whatever getLat and getLon return into text for the
        // request.
        String lat = "" + application.getLat();
        String lon = "" + application.getLon();

        // The m-prefixed values are only refreshed by check, so submit must follow a passing check
        // to send the current form contents.
        DBManager.addSupplyAndDemand(sessionid, mSupply, mTypeId1, mTypeId2, mOtherName, mTitle, mPrice, mNumber, mRequire, mPlayTime, mEndTime, userId, mFilePath, lat, lon, new Callback<SupplyAndDemandRet.SupplyAndDemand>() {
            @Override
            public void onResponse(Call<SupplyAndDemandRet.SupplyAndDemand> call, Response<SupplyAndDemandRet.SupplyAndDemand> response) {

                try {
                    // A null body throws here; the catch below re-enables the button, so the user
                    // can retry.
                    String message = response.body().getMessage();
                    // The server reports the outcome in message. "0" means failure and "2" means
                    // success. Any other value shows no toast and only re-enables the button.
                    if ("0".equals(message)) {
                        ToastUtil.toast(context, "发布失败！");
                    } else if ("2".equals(message)) {
                        ToastUtil.toast(context, "发布成功！");

                        // Finishes the earlier list screen through its static reference, so the
                        // fresh instance started next is not stacked on top of an old one.
                        if (SupplyAndDemandActivity.supplyAndDemandActivity != null) {
                            SupplyAndDemandActivity.supplyAndDemandActivity.finish();
                        }

                        Intent i = new Intent(context, SupplyAndDemandActivity.class);
                        i.putExtra("page", 2);
                        i.putExtra("p", 1);
                        startActivity(i);
                        finish();
                    }

                    // Reached after a failure toast, after a success, or after an unrecognised
                    // message.
                    btnRelease.setEnabled(true);
                } catch (Exception e) {
                    btnRelease.setEnabled(true);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<SupplyAndDemandRet.SupplyAndDemand> call, Throwable t) {
                Log.e("--->>>", "onFailure: " + t.toString());
                // A network failure gives no visible feedback beyond re-enabling the button.
                btnRelease.setEnabled(true);
            }
        });

    }


    /**
     * 检查是否为空
     */
    private boolean check() {
        // Validates in a fixed order: title, type, number, price, delivery date, valid-until date,
        // requirement. The first empty value shows its toast and returns false, so only one
        // problem is reported per tap.
        mTitle = etTitle.getText().toString().trim();
        mType = tvType.getText().toString().trim();
        mNumber = etNumber.getText().toString().trim();
        mPrice = etPrice.getText().toString().trim();
        mPlayTime = tvPlayTime.getText().toString().trim();
        mEndTime = tvEndTime.getText().toString().trim();
        mRequire = etRequire.getText().toString().trim();

        if ("".equals(mTitle)) {
            ToastUtil.toast(context, "请输入标题！");
            return false;
        }
        if ("".equals(mType)) {
            ToastUtil.toast(context, "请选择品种！");
            return false;
        }
        // Number is optional only for the type 烘干. For example, title "abc", type 烘干 and an empty
        // number pass this step, while any other type with an empty number stops here.
        if (!"烘干".equals(mType) && "".equals(mNumber)) {
            ToastUtil.toast(context, "请输入数量！");
            return false;
        }
        if ("".equals(mPrice)) {
            ToastUtil.toast(context, "请输入价格！");
            return false;
        }
        if ("".equals(mPlayTime)) {
            ToastUtil.toast(context, "请设置交货日期！");
            return false;
        }
        if ("".equals(mEndTime)) {
            ToastUtil.toast(context, "请设置有效日期！");
            return false;
        }
        if ("".equals(mRequire)) {
            ToastUtil.toast(context, "请输入要求！");
            return false;
        }

        if (isSupply) {
            mSupply = "1";
        } else {
            mSupply = "2";
        }

        return true;
    }


    @Override
    protected void sendImageToServer(Bitmap bitmap, String path) {
        // The progress dialog blocks the form during the upload and is dismissed in both
        // callbacks.
        final ProgressDialog progress = new ProgressDialog.Builder(this).create();
        progress.show();

        // The preview is set before the upload finishes. After a failed upload the new image stays
        // shown, while mFilePath keeps its previous value.
        ivImage.setImageBitmap(bitmap);

        final File file = new File(path);


        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());

        DBManager.uploadImage(body, new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                progress.dismiss();
                // With no body the previous mFilePath is kept, so an earlier successful upload is
                // still what gets submitted.
                if (response.body() == null) {
                    return;
                }
                // Each successful upload overwrites this, so the most recent one is the image that
                // gets sent.
                mFilePath = response.body().getFilePath();

                Log.e("------>>>", "onResponse: " + response.body().getFilePath());

            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                progress.dismiss();
                Log.e("------>>>", "onResponse: " + t.toString());


            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                if (checkNull()) {
                    showSaveTipDialog();
                } else {
                    finish();
                }
                // Returning true consumes the back key, so the system does not close the activity
                // itself; closing happens only through finish here or in the dialog.
                return true;

            default:
                // Every other key keeps the default handling.
                return super.onKeyDown(keyCode, event);
        }
    }


}
