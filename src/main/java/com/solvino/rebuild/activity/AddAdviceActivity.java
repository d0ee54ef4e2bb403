/*
 * Screen for entering a question or suggestion with an optional picture and sending it to the
 * server. sendImageToServer, overridden from the SelectPhotoActivity base, shows the chosen bitmap
 * and uploads the file at once, then stores the server's returned path in mFilePath. Submitting
 * sends the session id, the trimmed text and whatever mFilePath holds at that moment. A picture
 * whose upload has not finished, or has failed, is therefore sent as an empty path.
 */
package com.solvino.rebuild.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.base.SelectPhotoActivity;
import com.solvino.rebuild.bean.AdviceBean;
import com.solvino.rebuild.bean.ResultBean;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.ToastUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAdviceActivity extends SelectPhotoActivity implements View.OnClickListener {
    private ImageButton pullRebackBtn;
    private TextView tvTitle;
    private EditText etAdvice;
    private ImageView ivImage;
    private Button btnSubmit;
    /**
     * Server-side path of the uploaded picture; it stays empty until an upload succeeds and is
     * replaced by each later successful upload.
     */
    private String mFilePath = "";

    @Override
    protected int getLayout() {
        return R.layout.activity_add_advice;
    }

    @Override
    protected void initView() {
        MyApplicantion application = (MyApplicantion) getApplication();
        // Registers this activity with the application's MyApplicantion list.
        MyApplicantion.addActivity(this);
        findViews();
        setEvent();
    }

    private void setEvent() {
        pullRebackBtn.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        ivImage.setOnClickListener(this);
    }

    /**
     * findViewsById
     */
    private void findViews() {
        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etAdvice = (EditText) findViewById(R.id.et_advice);
        ivImage = (ImageView) findViewById(R.id.iv_image);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pull_reback_btn:
                finish();
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.iv_image:
                selectPhoto();
                break;
        }
    }

    private void submit() {
        String advice = etAdvice.getText().toString().trim();
        // Blank or whitespace-only text is rejected with a toast, and nothing is sent.
        if ("".equals(advice)) {
            ToastUtil.toast(context, "请输入问题及建议");
        } else {
            DBManager.addAdvice(sessionid, advice, mFilePath, new Callback<AdviceBean>() {
                @Override
                public void onResponse(Call<AdviceBean> call, Response<AdviceBean> response) {
                    try {
                        // A response with no body shows nothing and leaves the screen open.
                        if (response.body() != null) {
                            // An error code of "1" counts as success: the server message is shown
                            // and the screen closes. Any other code shows the message and keeps
                            // the input so the user can try again.
                            if ("1".equals(response.body().getErrorCode())) {
                                ToastUtil.toast(context, "" + response.body().getErrorMsg());
                                finish();
                            } else {
                                ToastUtil.toast(context, "" + response.body().getErrorMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<AdviceBean> call, Throwable t) {
                    // The screen stays open after a network failure, so the user can submit again.
                    ToastUtil.toast(context, "提交失败，请检查网络后重试");
                }
            });
        }
    }

    @Override
    protected void sendImageToServer(Bitmap bitmap, String fileName) {
        // A null bitmap skips both the preview and the upload.
        if (bitmap != null) {
            ivImage.setImageBitmap(bitmap);
            File file = new File(fileName);
            if (file != null) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The file is sent as a multipart part named "file", carrying its own file name.
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                String descriptionString = file.getName();
                RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), descriptionString);
                DBManager.uploadImage(body, new Callback<ResultBean>() {
                    @Override
                    public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                        if (response.body() != null) {
                            // A successful body replaces mFilePath; a missing body leaves the
                            // previous value.
                            mFilePath = response.body().getFilePath();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBean> call, Throwable t) {
                        // On failure mFilePath keeps its previous value, even though the preview
                        // already shows the new picture.
                        ToastUtil.toast(context, "图片上传失败，请重新选择图片");
                    }
                });
            }
        }
    }
}
