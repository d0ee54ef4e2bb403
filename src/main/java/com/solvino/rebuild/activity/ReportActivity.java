/*
 * Lets the user report another user: the target's id, name and report type come from the launching
 * intent, and the user supplies report text and an optional photo. Submitting runs a chain of
 * steps. It asks the server for today's report count, checks that the text is not empty, asks for
 * confirmation, and then sends the report. A picked photo is uploaded at once, and the server's
 * path for it is kept in image2. uploadingPath marks an upload still in flight so that submission
 * waits for it. A successful report shows a dialog that closes the screen.
 */
package com.solvino.rebuild.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.base.SelectPhotoActivity;
import com.solvino.rebuild.bean.ResultBean;
import com.solvino.rebuild.bean.ret.ReportRet;
import com.solvino.rebuild.bean.ret.Result;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.ToastUtil;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportActivity extends SelectPhotoActivity implements View.OnClickListener {

    private TextView tvTitle, tvInto, tvName1, tvName2;
    private ImageButton pullRebackBtn;
    private EditText etContent;
    private ImageView ivImage1, ivImage2;
    private Button btnSubmit;
    /**
     * Filled from the "personId" extra and sent to the server as the id of the reported user.
     */
    private String mId = "";//对方Id
    private String realname1 = "";//被举报用户名字
    /**
     * The initial value is replaced in getDataFromIntent by the "type" extra, which becomes null
     * if the caller did not supply it.
     */
    private String type = "MESSAGES";//举报类型
    private String image1 = "";
    /**
     * Set only by a successful upload reply; it is the image path sent with the report.
     */
    private String image2 = "";//上传的图片
    private String content = "";//举报内容
    private String mFilePath = "";//路径
    /**
     * Path of the image whose upload reply is still awaited, or null when none is pending.
     * sendDataToServer refuses to run while it is set, and the upload callbacks compare against it
     * so that only the newest pick's reply is applied.
     */
    private String uploadingPath = null;//正在上传的图片路径
    private LinearLayout llShowSearch;


    @Override
    protected int getLayout() {
        return R.layout.fragment_report;
    }

    @Override
    protected void initView() {
        // Views must be found before listeners are attached and before getDataFromIntent writes
        // the names into tvName1 and tvName2.
        findViews();
        setEvent();
        getDataFromIntent();
    }

    /**
     * 查询今日已举报的次数
     */
    private void checkNum() {
        try {
            // First step of the submit chain; the content check and the confirm dialog run only
            // inside this callback, after the count arrives.
            DBManager.getReportedNum(sessionid, userId, new Callback<ReportRet>() {
                @Override
                public void onResponse(Call<ReportRet> call, Response<ReportRet> response) {
                    try {
                        // A null body throws here and ends in the catch below, which shows a
                        // failure message.
                        List<ReportRet.Report> list = response.body().getRows();
                        // An empty or missing row list ends the chain with no toast and no dialog.
                        if (list != null && list.size() > 0) {
                            // A count above 2 blocks the report, e.g. 3 blocks it, while 2 still
                            // lets the user file a third report today.
                            if (list.get(0).getBnumb() > 2) {
                                ToastUtil.toast(context, "您已经举报3次了,今日不能再举报了！");
                            } else {
                                if (check()) {
                                    showSubmitDialog();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.toast(context, "查询失败，请稍后重试！");
                    }
                }

                @Override
                public void onFailure(Call<ReportRet> call, Throwable t) {
                    Log.e("--->>", "onFailure: " + t.toString());
                    ToastUtil.toast(context, "网络连接失败，请稍后重试！");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 检查所填内容是否完善
     */
    private boolean check() {
        // The trimmed text is kept in the field because sendDataToServer sends this field, not the
        // edit text; whitespace-only input counts as empty.
        content = etContent.getText().toString().trim();
        if ("".equals(content)) {
            ToastUtil.toast(context, "请输入举报内容！");
            return false;
        }
        return true;
    }


    /**
     * 初始化控件
     */
    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title);//标题
        tvInto = (TextView) findViewById(R.id.tv_into);//如何举报

        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);//返回

        tvName1 = (TextView) findViewById(R.id.tv_name_1);//当前用户姓名
        tvName2 = (TextView) findViewById(R.id.tv_name_2);//被举报用户姓名

        etContent = (EditText) findViewById(R.id.et_content);//举报内容
        ivImage1 = (ImageView) findViewById(R.id.iv_image_1);
        ivImage2 = (ImageView) findViewById(R.id.iv_image_2);//上传的图片

        btnSubmit = (Button) findViewById(R.id.btn_submit);//提交

    }

    /**
     * 接收传过来的数据
     */
    private void getDataFromIntent() {
        // getStringExtra returns null for a missing extra, so each field takes the caller's value,
        // null included, replacing its initial default.
        mId = getIntent().getStringExtra("personId");
        realname1 = getIntent().getStringExtra("realname1");
        type = getIntent().getStringExtra("type");

        tvName2.setText(realname1);
        tvName1.setText(realName);
    }

    /**
     * 将举报数据发送到服务器
     */
    private void sendDataToServer() {
        // Reached after the user confirms. If an upload is still pending the report is not sent,
        // and the user must press submit again, which repeats the count query and the
        // confirmation.
        if (uploadingPath != null) {
            ToastUtil.toast(context, "图片正在上传，请稍后再提交！");
            return;
        }
        DBManager.report(sessionid, mId, type, "", content, image1, image2, new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                try {
                    Result result = response.body();
                    if (result != null) {
                        // Only a message of "2" counts as success; a null body shows nothing and
                        // any other message shows a failure toast.
                        if ("2".equals(result.getMessage())) {
                            showSuccessDialog();
                        } else {
                            ToastUtil.toast(context, "举报失败！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                ToastUtil.toast(context, "举报失败，请检查网络后重试！");
            }
        });
    }

    /**
     * 举报成功
     */
    private void showSuccessDialog() {
        // Not cancellable, so the button is the only way out, and it closes the screen.
        new AlertDialog.Builder(context)
                .setMessage("您的举报已经被提交到后台，管理员会及时处理。请耐心等待！")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * 设置所有点击事件
     */
    private void setEvent() {
        pullRebackBtn.setOnClickListener(this);//返回按钮
        btnSubmit.setOnClickListener(this);
        // Only the second image view opens the photo picker; ivImage1 gets no listener.
        ivImage2.setOnClickListener(this);
        tvInto.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pull_reback_btn://返回按钮
                finish();
                break;
            case R.id.tv_into://如何举报
                // Opens the how-to-report web page in WebActivity with an empty title.
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", "http://www.12377.cn/");
                intent.putExtra("title", "");
                startActivity(intent);
                break;
            case R.id.btn_submit://提交
                checkNum();
                break;
            case R.id.iv_image_2://添加图片
                // selectPhoto comes from the base class.
                selectPhoto();
                break;
        }

    }


    /**
     * 弹出提示框
     */
    private void showSubmitDialog() {
        // Not cancellable, so back and outside taps do nothing. "否" just dismisses the dialog, and
        // only "是" sends the report.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("确认举报该用户？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDataToServer();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .show();
    }


    @Override
    protected void sendImageToServer(Bitmap bitmap, String path) {
        // The preview shows before the upload reply arrives. Sending the report is held back
        // until that reply arrives.
        ivImage2.setImageBitmap(bitmap);
        // create RequestBody instance from file
        File file = new File(path);
        // The whole file is sent as a multipart part named "file" that carries the file's own
        // name.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        RequestBody description =
                RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());

        final String localPath = path;
        // Set before the request goes out so that the report is blocked at once. A later pick
        // overwrites it, which makes the earlier upload's reply stale.
        uploadingPath = localPath;
        DBManager.uploadImage(body, new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                // Drops replies from an older pick, e.g. picking A then B ignores A's reply and
                // keeps uploadingPath pointing at B.
                if (!localPath.equals(uploadingPath)) {
                    return;
                }
                uploadingPath = null;
                if (response.body() == null) {
                    ToastUtil.toast(context, "图片上传失败！");
                    return;
                }
                // The server's path replaces any earlier one, so only the latest uploaded image is
                // sent with the report.
                mFilePath = response.body().getFilePath();
                image2 = mFilePath;
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                // Clears the pending mark and warns only when the failed upload is still the
                // current one.
                if (localPath.equals(uploadingPath)) {
                    uploadingPath = null;
                    ToastUtil.toast(context, "图片上传失败！");
                }
            }
        });


    }


}
