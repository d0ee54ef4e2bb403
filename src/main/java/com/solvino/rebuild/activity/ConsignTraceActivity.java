/*
 * Shows a two-sided message thread for one consignment and lets the user post text, a picture or a
 * recorded video to it. initView finds the views, reads the intent and binds mList to the adapter.
 * It then fetches the thread once and starts a Handler loop that refetches it every ten seconds
 * until onDestroy removes the callback. A text send goes straight to consignInput through
 * pushMessage. A picture or video is first uploaded, and the path the server returns is then
 * posted through the same pushMessage, with mContent2 carrying a picture path and mContent3 a
 * video path.
 */
package com.solvino.rebuild.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.adapter.MessageBoardAdapter;
import com.solvino.rebuild.base.TakeVideoActivity;
import com.solvino.rebuild.bean.MessageInfoBean;
import com.solvino.rebuild.bean.ResultBean;
import com.solvino.rebuild.bean.ret.MessageInfoRet;
import com.solvino.rebuild.bean.ret.Result;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuild.video.CONFIG;
import com.solvino.rebuild.video.VideoLibActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @PackageName: com.solvino.rebuild.activity
 * @ClassName: ConsignTraceActivity
 */
public class ConsignTraceActivity extends TakeVideoActivity implements View.OnClickListener {

    private RecyclerView rvMessage;
    private TextView tvSend;
    private TextView tvTitle;
    private EditText etMessage;
    private MessageBoardAdapter mAdapter;
    /**
     * Backing list handed to MessageBoardAdapter by reference; the fetch callback clears and
     * refills this same instance, so reassigning the field would leave the adapter showing a stale
     * list.
     */
    private List<MessageInfoBean> mList = new ArrayList<>();
    private ImageButton pullRebackBtn;
    private ImageView ivShow;
    private LinearLayout llShowAdd;
    /**
     * Whether the attachment panel llShowAdd is open; iv_show toggles it and tapping the input
     * forces it back to false.
     */
    private boolean isShow = false;
    private int mFlag = 1;
    private String mId = "";
    /**
     * mContent2 and mContent3 are the extra payloads sent with consignInput: mContent2 holds an
     * uploaded picture path, mContent3 an uploaded video path, and at most one of them is
     * non-empty per send.
     */
    private String mContent1 = "";
    private String mContent2 = "";
    private String mContent3 = "";
    /**
     * Holds the text being sent: checkMessageInput fills it from the input, pushMessage overwrites
     * it with the encoded form, and the upload callbacks set it empty for media posts.
     */
    private String messageStr;
    private Handler mHandler = new Handler();
    /**
     * Poll counter, incremented and logged on each run of the polling task and reset to 1 in
     * onDestroy.
     */
    private int mDate = 1;
    private String mFilePath = "";
    /**
     * Starts as the "personId" extra but is overwritten by each fetched record from the other
     * side, so the report screen receives whichever value was set last.
     */
    private String mPersonId = "";
    private String name="";
    private String mPersonName = "";


    private LinearLayout llAlbum;
    private LinearLayout llPhoto;
    private LinearLayout llReport;
    /**
     * Built once in showUploadDialog, shown when an upload starts and dismissed in every upload
     * callback, whether it succeeds, returns no body or fails.
     */
    private AlertDialog uploadDialog;

    @Override
    protected void initView() {
        // findViews must run first because every later step uses the view fields; setRecyclerView
        // must run before getDataFromServer so mAdapter exists when the fetch callback calls
        // notifyDataSetChanged.
        findViews();
        getDataFromIntent();
        setRecyclerView();
        getDataFromServer();
        getDataByThread();
        setEvent();
        showUploadDialog();
    }

    private void getDataByThread() {

        // The first poll fires one second after startup; from then on the runnable reposts itself
        // every 10000 ms.
        mHandler.postDelayed(runnable, 1000);
    }

    /**
     * Reads the "id" extra (the contract), which is sent with every fetch and text send, and the
     * other side's "personId" and "name" extras, which are passed on to the report screen.
     */
    private void getDataFromIntent() {
        tvTitle.setText("委托跟踪");
        mId = getIntent().getStringExtra("id");
        mPersonId = getIntent().getStringExtra("personId");
        mPersonName = getIntent().getStringExtra("name");
    }

    /**
     * Every listener is this activity, so all taps end up in onClick, which branches on the view
     * id.
     */
    private void setEvent() {
        tvSend.setOnClickListener(this);
        pullRebackBtn.setOnClickListener(this);
        ivShow.setOnClickListener(this);
        etMessage.setOnClickListener(this);

        llAlbum.setOnClickListener(this);
        llPhoto.setOnClickListener(this);
        llReport.setOnClickListener(this);
    }


    private void getDataFromServer() {
        // The list is emptied when a usable response arrives, so every response rebuilds the whole
        // conversation. If the body, the list or userId is null, the callback returns and the list
        // is left as it was.
        DBManager.consignContact(sessionid, mId, new Callback<MessageInfoRet>() {

            @Override
            public void onResponse(Call<MessageInfoRet> call, Response<MessageInfoRet> response) {
                if (null == response.body()) {
                    return;
                }
                List<MessageInfoRet.MessageInfo> list = response.body().getList();

                if (list == null || userId == null) {
                    return;
                }
                mList.clear();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // Records whose userid equals the logged-in userId become type 2 (own
                        // side); all others become type 1 (other side). Content comes from the
                        // first non-empty field among recordtitle (style 1, text), gx_picturename1
                        // (style 2, picture) and videoname (style 3, video). For example, a record
                        // with an empty title and a picture name becomes style 2 with the picture
                        // name as content. If all three fields are empty, the bean is still added
                        // but gets no content or style.
                        if (userId.equals(list.get(i).getUserid())) {
                            MessageInfoBean message = new MessageInfoBean();
                            message.setType(2);
                            if (list.get(i).getRecordtitle() != null && !"".equals(list.get(i).getRecordtitle())) {
                                message.setContent(list.get(i).getRecordtitle());
                                message.setStyle(1);
                            } else if (list.get(i).getGx_picturename1() != null && !"".equals(list.get(i).getGx_picturename1())) {
                                message.setContent(list.get(i).getGx_picturename1());
                                message.setStyle(2);
                                Log.e("---->>>", "onResponse: " + list.get(i).getGx_picturename1());
                            } else if (list.get(i).getVideoname() != null && !"".equals(list.get(i).getVideoname())) {
                                message.setContent(list.get(i).getVideoname());
                                message.setStyle(3);
                            }
                            message.setTime(list.get(i).getCreatetime());
                            message.setUserpic(list.get(i).getUserpic());
                            mList.add(message);
                        } else {
                            // Records from the other side overwrite mPersonId and name, so after
                            // the loop both hold the values of the last such record in the list.
                            mPersonId = list.get(i).getUserid1();
                            name = list.get(i).getRealname1();
                            MessageInfoBean message = new MessageInfoBean();
                            message.setType(1);
                            if (list.get(i).getRecordtitle() != null && !"".equals(list.get(i).getRecordtitle())) {
                                message.setContent(list.get(i).getRecordtitle());
                                message.setStyle(1);
                            } else if (list.get(i).getGx_picturename1() != null && !"".equals(list.get(i).getGx_picturename1())) {
                                message.setContent(list.get(i).getGx_picturename1());
                                message.setStyle(2);
                            } else if (list.get(i).getVideoname() != null && !"".equals(list.get(i).getVideoname())) {
                                message.setContent(list.get(i).getVideoname());
                                message.setStyle(3);
                            }
                            message.setTime(list.get(i).getCreatetime());
                            message.setUserpic(list.get(i).getUserpic());
                            mList.add(message);
                        }
                    }
                }
                //刷新Recyclerview
                mAdapter.notifyDataSetChanged();
                //滚到最后一条
                rvMessage.scrollToPosition(mList.size() - 1);
            }

            @Override
            public void onFailure(Call<MessageInfoRet> call, Throwable t) {

            }
        });
    }


    /**
     * Polling task: each run refetches the thread and schedules itself again, so polling continues
     * until onDestroy removes it from mHandler.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            mDate++;
            if (mDate > 1) {
                Log.e("---", "run: " + mDate);
                getDataFromServer();
                mHandler.postDelayed(this, 10000);
            } else {
                mHandler = null;
            }

        }
    };

    private void setRecyclerView() {
        rvMessage.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new MessageBoardAdapter(context, mList);
        rvMessage.setAdapter(mAdapter);
    }

    private void findViews() {
        rvMessage = (RecyclerView) findViewById(R.id.rv_message);
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etMessage = (EditText) findViewById(R.id.et_message);

        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);
        ivShow = (ImageView) findViewById(R.id.iv_show);
        llShowAdd = (LinearLayout) findViewById(R.id.ll_show_add);

        llAlbum = (LinearLayout) findViewById(R.id.ll_album);
        llPhoto = (LinearLayout) findViewById(R.id.ll_photo);
        llReport = (LinearLayout) findViewById(R.id.ll_report);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Disabled to block double sends. It is enabled again by checkMessageInput on
                // empty input, or by either branch of the pushMessage callbacks.
                tvSend.setEnabled(false);
                // Clears any media path left from an earlier upload, so a text post carries only
                // the typed text.
                mContent2 = "";
                mContent3 = "";
                //判断输入框是否为空
                if (checkMessageInput())
                    //发送信息
                    pushMessage();
                break;

            case R.id.pull_reback_btn:
                finish();
                break;
            case R.id.iv_show:
                // The keyboard is hidden before the panel is toggled, so the panel never opens on
                // top of the keyboard.
                hideInput();
                if (isShow) {
                    llShowAdd.setVisibility(View.GONE);
                } else {
                    llShowAdd.setVisibility(View.VISIBLE);
                }
                isShow = !isShow;
                break;
            case R.id.et_message:
                // Tapping the input closes the attachment panel, because the keyboard is about to
                // take that space.
                if (isShow) {
                    llShowAdd.setVisibility(View.GONE);
                    isShow = false;
                }
                break;
            case R.id.ll_album:
                // The picked picture comes back through sendImageToServer, which uploads it and
                // then posts it.
                selectPhoto();
                break;
            case R.id.ll_photo:
                try {
                    // The recorder is given the external storage root and "video.mp4", and
                    // onActivityResult rebuilds that same path to find the file, so the two must
                    // stay in sync.
                    Intent intent = new Intent(context, VideoLibActivity.class);
                    intent.putExtra(CONFIG.VIDEO_PATH, "" + Environment.getExternalStorageDirectory());
                    intent.putExtra(CONFIG.VIDEO_NAME, "video.mp4");
                    startActivityForResult(intent, CONFIG.RESULT_CODE);
                } catch (Exception e) {
                    Log.e("-------->>>>", "onClick: "+e.toString() );
                    e.printStackTrace();
                }
                break;
            case R.id.ll_report:
                // The report screen gets mPersonId, possibly updated by the last fetch, and
                // mPersonName, which always comes from the intent's "name" extra.
                Log.e("------->>>", "onClick: "+name );
                Intent intent = new Intent(context,ReportActivity.class);
                intent.putExtra("personId",mPersonId);
                intent.putExtra("realname1",mPersonName);
                intent.putExtra("type","CONTACTRECORD");
                startActivity(intent);
                break;
        }
    }

    //上传消息到服务器
    private void pushMessage() {
        Log.e("---->>>", "pushMessage: "+sessionid+"-"+mId );
        // The records are shown by MessageBoardAdapter, which reads URL-encoded text wrapped in Base64, as the chat sends it.
        messageStr = Base64.encodeToString(MessageBoardActivity.stringToUtf8(messageStr).getBytes(), Base64.DEFAULT);
        DBManager.consignInput(sessionid, mId, messageStr, mContent2, mContent3, new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                try {
                    // Only a message of "2" counts as success; any other value shows the failure
                    // toast. A null body throws inside the try, and the catch still re-enables the
                    // send button.
                    if ("2".equals(response.body().getMessage())) {
                        //刷新数据
                        getDataFromServer();
                        tvSend.setEnabled(true);
                        //清空输入框
                        etMessage.setText("");
                        etMessage.clearFocus();
                        //隐藏软键盘
                        hideInput();
                    } else {
                        ToastUtil.toast(context, "发送失败！");
                        tvSend.setEnabled(true);
                    }
                } catch (Exception e) {
                    tvSend.setEnabled(true);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                Log.e("--->", "onFailure: " + t.toString());

                // A network failure only re-enables the button; the input text is kept so the user
                // can send it again.
                tvSend.setEnabled(true);
            }
        });
    }


    //隐藏软键盘
    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input field's window token, so this closes whichever keyboard is open for this
        // screen.
        imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
    }

    //判断输入框是否为空
    private boolean checkMessageInput() {
        // The text is trimmed first, so input made only of whitespace is rejected as empty.
        messageStr = etMessage.getText().toString().trim();
        if (messageStr.length() == 0) {
            ToastUtil.toast(context, "不能发送空内容！");
            tvSend.setEnabled(true);
            return false;
        } else {
            return true;
        }
    }


    @Override
    protected int getLayout() {
        // Reuses the message board layout; findViews depends on the ids it defines.
        return R.layout.activity_message_board;
    }

    //调用相册或者照相，取得图片后上传到服务器
    @Override
    protected void sendImageToServer(Bitmap bitmap, String s) {
        uploadDialog.show();
        File file = new File(s);
        // The file goes in a multipart part named "file" under its own file name; the same form is
        // built for videos.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

// MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        RequestBody description =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"), file.getName());
        // Pictures and videos both go through uploadImage; only where the returned path is placed
        // tells them apart.
        DBManager.uploadImage(body, new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                if (response.body() == null) {
                    uploadDialog.dismiss();
                    return;
                }
                // Picture post: the text is empty, the path goes in mContent2, and mContent3 is
                // cleared so an earlier video path is not sent with it.
                mFilePath = response.body().getFilePath();
                messageStr = "";
                mContent2 = mFilePath;
                mContent3 = "";
                pushMessage();
                // The dialog closes as soon as the post is queued, before consignInput answers;
                // the send result is reported by pushMessage's own callback.
                uploadDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {

                uploadDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling once the activity is destroyed; without this the runnable would keep
        // refetching and touching views of a finished screen.
        mDate = 1;
        // 停止轮询
        mHandler.removeCallbacks(runnable);
    }

    //录制完成后发送视频到服务器
    @Override
    public void sendVideoToServer(File mVideoFile) {
        uploadDialog.show();

        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), mVideoFile);

// MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", mVideoFile.getName(), requestFile);

        RequestBody description =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"), mVideoFile.getName());
        DBManager.uploadImage(body, new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                if (response.body() == null) {
                    uploadDialog.dismiss();
                    return;
                }
                // Video post: the same flow as pictures, but the path goes in mContent3 and
                // mContent2 is cleared.
                mFilePath = response.body().getFilePath();
                messageStr = "";
                mContent2 = "";
                mContent3 = mFilePath;
                pushMessage();
                uploadDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {

                uploadDialog.dismiss();
            }
        });
    }

    private void showUploadDialog() {
        uploadDialog = new AlertDialog.Builder(context).setMessage("正在上传中,请稍候...").setTitle("提示").create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the recorder's request code with data are handled. A result of
        // RESULT_VIDEO_OK triggers the upload, while back and cancel results are only logged.
        if (requestCode == CONFIG.RESULT_CODE && data != null) {
            String outRes = data.getStringExtra(CONFIG.RESULT);
            if (CONFIG.RESULT_VIDEO_OK.equals(outRes)) {
                Log.e("--->>", "onActivityResult: 拍摄成功");
                // Rebuilds the storage root plus "/video.mp4" path given to the recorder when it
                // was launched.
                sendVideoToServer(new File(Environment.getExternalStorageDirectory() + "/video.mp4"));
            } else if (CONFIG.RESULT_VIDEO_BACK.equals(outRes)) {
                Log.e("--->>", "onActivityResult: 拍摄返回");
            } else if (CONFIG.RESULT_VIDEO_CANCEL.equals(outRes)) {
                Log.e("--->>", "onActivityResult: 拍摄取消");
            }
        }

    }
}
