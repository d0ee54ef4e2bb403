/*
 * Shows a two-party message board for one peer and order: it loads the whole conversation from the
 * server, rebuilds the shared list behind the RecyclerView adapter, and scrolls to the newest
 * entry. A Handler reruns that load every 10 seconds until onDestroy stops it through the mDate
 * counter. Text is sent from the input box, while pictures and videos are uploaded first and then
 * sent as a message carrying the returned server path. Each send reloads the conversation, and the
 * upload dialog covers the time each file is in transit.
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
import com.solvino.rebuildthird.bean.MessageEvent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * sessionid, userId and context are used here without being declared, so they come from the base
 * class chain; sendImageToServer and sendVideoToServer override hooks of TakeVideoActivity.
 */
public class MessageBoardActivity extends TakeVideoActivity implements View.OnClickListener {


    /**
     * getDataFromServer takes one of these three flags, but every call in this class passes INIT.
     */
    private final static int INIT = 1;//初始化
    private final static int REFRESH = 2;//刷新
    private final static int LOAD_MORE = 3;//加载更多

    private RecyclerView rvMessage;             //列表
    private TextView tvSend;                    //发送
    private TextView tvTitle;                   //标题
    private EditText etMessage;                 //输入框
    private ImageButton pullRebackBtn;          //返回

    private ImageView ivShow;                   //显示加号

    private LinearLayout llShowAdd;             //显示加号布局

    private LinearLayout llAlbum;               //相册
    private LinearLayout llPhoto;               //拍照
    private LinearLayout llReport;               //上报

    private MessageBoardAdapter mAdapter;       //适配器

    /**
     * The same list instance is handed to MessageBoardAdapter, so it must be cleared and refilled
     * in place rather than reassigned, or the adapter would keep showing the old list.
     */
    private List<MessageInfoBean> mList = new ArrayList<>();

    /**
     * Holds the trimmed raw text after checkMessageInput, is replaced by its encoded form inside
     * pushMessage, and is set to "" by the upload callbacks before a media send.
     */
    private String messageStr = "";                   // 消息

    /**
     * Mirrors whether llShowAdd is visible; the plus button and the input box both rely on it
     * being kept in step with the view.
     */
    private boolean isShow = false;                   //加号是否显示

    private int mFlag = INIT;                         //刷新状态

    private String mId = "";                          //人员ID
    private String mContent1 = "";                   //内容
    /**
     * mContent2 and mContent3 hold the server path returned by an upload and go to messageInput as
     * the picture and video fields.
     */
    private String mContent2 = "";                   //照片
    private String mContent3 = "";                   //视屏

    private String mOrderId = "";                   //订单号

    /**
     * Overwritten in getDataFromIntent, so it is null when the "type" extra is missing; the value
     * "1" makes leaving this screen reopen PlantingOrdersActivity on page 3.
     */
    private String mType = "1";

    private Handler mHandler = new Handler();           //定时器

    /**
     * Acts as the polling switch: it starts at 1 and each run first raises it, so live runs see 2,
     * 3 and so on. onDestroy resets it to 0, so the next run sees 1 and stops.
     */
    private int mDate = 1;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread, because the Handler was created on it, so the fetch and the
            // reposting share thread with the UI callbacks.
            mDate ++;
            if (mDate > 1){
                Log.e("---", "run: " + mDate );
                getDataFromServer(INIT);
                // Reposts itself regardless of whether the previous fetch succeeded, giving a
                // fixed 10-second poll.
                mHandler.postDelayed(this, 10000);
            }else {
                // No repost happens in this branch, so the loop ends here.
                mHandler = null;
            }
        }
    };

    private AlertDialog uploadDialog;                                  //显示上传UI

    private String mFilePath = "";

    private String mPersonId = "";

    private String name = "";

    @Override
    protected int getLayout() {
        return R.layout.activity_message_board;
    }

    /**
     * pageSize for paging requests; getMessageDetails receives no page argument.
     */
    private int mPageSize = 1;

    @Override
    protected void initView() {
        // findViews must run first because getDataFromIntent writes to tvTitle and setRecyclerView
        // uses rvMessage. The list is wired to its adapter before the first fetch, whose callback
        // calls mAdapter.
        findViews();                    //UI绑定
        getDataFromIntent();            //传参
        setRecyclerView();              //设置列表
        getDataFromServer(INIT);       //获取数据
        setRefresh();                   //设置刷新
        // Schedules only the first poll 10 seconds from now; the fetch at the previous line
        // already covers the initial load.
        getDataByThread();              //通过线程获取数据
        setEvent();                     // 事件监听
        showUploadDialog();             //设置加载
    }

    /**
     * 通过线程获取数据
     */
    private void getDataByThread() {
        mHandler.postDelayed(runnable,10000);
    }

    private void getDataFromIntent() {
        try {
            // getStringExtra returns null for a missing extra, so name, mId, mOrderId and mType
            // can all be null here without throwing.
            name = getIntent().getStringExtra("name");                  //姓名
            mId = getIntent().getStringExtra("id");                     //ID
            mOrderId = getIntent().getStringExtra("orderId");            //订单号
            mType = getIntent().getStringExtra("type");
            tvTitle.setText(name);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setEvent() {
        tvSend.setOnClickListener(this);
        pullRebackBtn.setOnClickListener(this);
        ivShow.setOnClickListener(this);
        etMessage.setOnClickListener(this);
        llAlbum.setOnClickListener(this);
        llPhoto.setOnClickListener(this);
        llReport.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity, so the navigation below runs while
        // it is finishing.
        super.onBackPressed();
        if ("1".equals(mType)){
            // The new PlantingOrdersActivity is started before the instance stored in its static
            // field is finished, mirroring the back-button branch in onClick.
            Intent intent = new Intent(context,PlantingOrdersActivity.class);
            intent.putExtra("page",3);
            startActivity(intent);
            try {
                if(PlantingOrdersActivity.plantingOrdersActivity != null) {
                    PlantingOrdersActivity.plantingOrdersActivity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer(final int flag) {
        try {
            Log.e("---->>>", "getDataFromServer: " + mId + mOrderId);
            // Fetches every message for this peer and order in one call.
            DBManager.getMessageDetails(sessionid,mType,mId, mOrderId, new Callback<MessageInfoRet>() {
                @Override
                public void onResponse(Call<MessageInfoRet> call, Response<MessageInfoRet> response) {
                    // A response without a body is ignored entirely, so neither the list nor the
                    // EventBus is touched.
                    if (response.body() != null) {
                        List<MessageInfoRet.MessageInfo> rows = response.body().getRows();
                        // Without a logged-in userId there is no way to tell own messages from the
                        // peer's, so the list is left as it was.
                        if (rows != null && userId != null){
                            // The list is emptied when the response arrives so it rebuilds the whole
                            // conversation rather than appending. The adapter is notified below.
                            mList.clear();
                            if (rows.size() > 0){
                                for (int i = 0;i < rows.size();i ++) {
                                    // Rows whose userid matches the current user become own
                                    // messages of type 2; every other row becomes a peer message
                                    // of type 1.
                                    if (userId.equals(rows.get(i).getUserid())){
                                        MessageInfoBean bean = new MessageInfoBean();
                                        bean.setType(2);
                                        // Style is 1 for text, 2 for picture and 3 for video,
                                        // chosen from the first non-empty field of recordtitle,
                                        // gx_picturename1 and videoname. A row with all three
                                        // empty still gets added with no content or style set.
                                        if (rows.get(i).getRecordtitle() != null && ! "".equals(rows.get(i).getRecordtitle())){
                                            bean.setContent(rows.get(i).getRecordtitle());
                                            bean.setStyle(1);
                                        }else {
                                            if (rows.get(i).getGx_picturename1() != null && ! "".equals(rows.get(i).getGx_picturename1())){
                                                bean.setContent(rows.get(i).getGx_picturename1());
                                                bean.setStyle(2);
                                            }else if (rows.get(i).getVideoname() != null && ! "".equals(rows.get(i).getVideoname())){
                                                bean.setContent(rows.get(i).getVideoname());
                                                bean.setStyle(3);
                                                Log.e("----->>>", "onResponse: " + rows.get(i).getVideoname());
                                            }
                                        }
                                        bean.setTime(rows.get(i).getCreatetime());
                                        bean.setUserpic(rows.get(i).getUserpic());
                                        mList.add(bean);
                                    }else {

                                        // Overwritten for every peer row, so after the loop it
                                        // holds the userid1 of the last peer message in the
                                        // response.
                                        mPersonId = rows.get(i).getUserid1();
                                        MessageInfoBean bean = new MessageInfoBean();
                                        bean.setType(1);
                                        // For the other party's rows the checks are exclusive too,
                                        // as for own messages: text wins over picture, and picture
                                        // wins over video.
                                        if (rows.get(i).getRecordtitle() != null && ! "".equals(rows.get(i).getRecordtitle())){
                                            bean.setContent(rows.get(i).getRecordtitle());
                                            bean.setStyle(1);
                                        }else if (rows.get(i).getGx_picturename1() != null && ! "".equals(rows.get(i).getGx_picturename1())){
                                            bean.setContent(rows.get(i).getGx_picturename1());
                                            bean.setStyle(2);
                                        }else if (rows.get(i).getVideoname() != null && ! "".equals(rows.get(i).getVideoname())){
                                            bean.setContent(rows.get(i).getVideoname());
                                            bean.setStyle(3);
                                        }
                                        bean.setTime(rows.get(i).getCreatetime());
                                        bean.setUserpic(rows.get(i).getUserpic());
                                        mList.add(bean);
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();

                            // Scrolls to the last index, so a response with three rows lands on
                            // position 2, the newest message as ordered by the server.
                            if (mList.size() > 0){
                                rvMessage.scrollToPosition(mList.size() - 1);
                            }

                        }
                        // Posted for every response with a body, even when rows is null or userId
                        // is missing, with event code 7.
                        EventBus.getDefault().post(MessageEvent.event(7, "更新消息"));

                    }
                }

                @Override
                public void onFailure(Call<MessageInfoRet> call, Throwable t) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置刷新
     */
    private void setRefresh() {

    }

    /**
     * 设置列表
     */
    private void setRecyclerView() {
        // A default LinearLayoutManager lays messages top to bottom, which is why the newest one
        // is reached by scrolling to the last index.
        rvMessage.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new MessageBoardAdapter(context,mList);
        rvMessage.setAdapter(mAdapter);
    }

    /**
     * UI绑定
     */
    private void findViews() {
        rvMessage = (RecyclerView)findViewById(R.id.rv_message);
        tvSend = (TextView)findViewById(R.id.tv_send);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        etMessage = (EditText)findViewById(R.id.et_message);
        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);
        ivShow = (ImageView)findViewById(R.id.iv_show);
        llShowAdd = (LinearLayout)findViewById(R.id.ll_show_add);

        llAlbum = (LinearLayout)findViewById(R.id.ll_album);
        llPhoto = (LinearLayout)findViewById(R.id.ll_photo);
        llReport = (LinearLayout)findViewById(R.id.ll_report);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_send:                          //发送
                // Disabled before validation so a second tap cannot send twice; every outcome of
                // checkMessageInput and pushMessage re-enables it.
                tvSend.setEnabled(false);
                if (checkMessageInput()){
                  // Clearing both media fields makes this a text-only message even if an earlier
                  // upload set one of them.
                  mContent2 = "";
                  mContent3 = "";
                  pushMessage();
                }
                break;

            case R.id.pull_reback_btn:
                // Same navigation as onBackPressed, so both ways out of the screen behave alike.
                if ("1".equals(mType)){
                    Intent intent = new Intent(context,PlantingOrdersActivity.class);
                    intent.putExtra("page",3);
                    startActivity(intent);
                    try {
                        if(PlantingOrdersActivity.plantingOrdersActivity != null) {
                            PlantingOrdersActivity.plantingOrdersActivity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                finish();
                break;

            case R.id.iv_show://点击加号显示隐藏

                // The keyboard is dismissed before the attachment panel toggles so the two do not
                // compete for the screen.
                hideInput();
                if (isShow){
                    llShowAdd.setVisibility(View.GONE);
                }else {
                    llShowAdd.setVisibility(View.VISIBLE);
                }
                isShow = !isShow;
                break;

            case R.id.et_message://点击输入框加号隐藏
                // Hides the panel and records it as hidden.
                if (isShow) {
                    llShowAdd.setVisibility(View.GONE);
                    isShow = false;
                }
                break;

            case R.id.ll_album://相册

                selectPhoto();
                break;

            case R.id.ll_photo://拍照

                try {
                    Intent videoIntent = new Intent(context, VideoLibActivity.class);

                    // The recorder is told to write video.mp4 in the external storage root, the
                    // same path onActivityResult later uploads.
                    videoIntent.putExtra(CONFIG.VIDEO_PATH, Environment.getExternalStorageDirectory() + "");
                    videoIntent.putExtra(CONFIG.VIDEO_NAME, "video.mp4");
                    // CONFIG.RESULT_CODE is used as the request code, and onActivityResult matches
                    // on it.
                    startActivityForResult(videoIntent, CONFIG.RESULT_CODE);
                }catch (Exception e){
                    Log.e("-------->>>>", "onClick: " + e.toString());
                    e.printStackTrace();
                }
                break;

            case R.id.ll_report://上报
                Intent intent = new Intent(context,ReportActivity.class);
                // The report screen receives mId, the peer ID from the intent, with type
                // "MESSAGES" to mark where the report came from.
                intent.putExtra("personId",mId);
                intent.putExtra("realname1",name);
                intent.putExtra("type","MESSAGES");
                startActivity(intent);
                break;
        }
    }

    /**
     * 发送消息
     */
    private void pushMessage() {

        // The text is URL-encoded, then wrapped in Base64, as the readers decode it. Base64.DEFAULT
        // wraps output every 76 characters and ends it with a line break. For example, "hi" is sent
        // as "aGk=\n". An empty messageStr, as set by the upload callbacks, encodes to "".
        messageStr = Base64.encodeToString(stringToUtf8(messageStr).getBytes(),Base64.DEFAULT);

        // mContent2 (picture) and mContent3 (video) carry what the upload callback stored; each
        // callback sets one and clears the other, and a text send clears both.
        DBManager.messageInput(sessionid, mId, messageStr, mContent2, mContent3,mOrderId, new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
              try {
                  Log.e("--->>", "onResponse: " + response.body().getMessage());
                  // Only a message field of "2" counts as success; any other value shows the
                  // failure toast. A null body throws into the catch, which also re-enables
                  // sending.
                  if ("2".equals(response.body().getMessage())){
                      // Reloads the whole conversation so the sent message appears as the server
                      // stored it, rather than being added locally.
                      getDataFromServer(INIT);
                      etMessage.setText("");
                      etMessage.clearFocus();
                      hideInput();
                      tvSend.setEnabled(true);
                  }else {
                      ToastUtil.toast(context,"发送失败！");
                      tvSend.setEnabled(true);
                  }
              }catch (Exception e){
                  e.printStackTrace();
                  tvSend.setEnabled(true);
              }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                Log.e("--->", "onFailure: " + t.toString());
                tvSend.setEnabled(true);
            }
        });
    }

    // 将字符串转为UTF-8格式
    public static String stringToUtf8(String inputStr) {
        // URLEncoder turns spaces into "+" and other non-ASCII or reserved characters into %XX
        // bytes, so "a b" becomes "a+b". Returns null if the encoding throws.
        String outputStr = null;
        try {
            outputStr = URLEncoder.encode(inputStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return outputStr;
    }

    //将UTF-8格式转为字符串
    public static String utf8ToString(String inputStr) {
        // Reverses stringToUtf8, so "a+b" decodes back to "a b"; returns null if decoding throws.
        String outputStr = null;
        try {
            outputStr = URLDecoder.decode(inputStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return outputStr;
    }

    private void hideInput(){
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input box's window token, so it works whichever view currently holds focus in
        // this window.
        imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
    }

    private boolean checkMessageInput() {
        // Trims first, so a message of only spaces counts as empty and is refused.
        messageStr = etMessage.getText().toString().trim();
        if ("".equals(messageStr)) {
            ToastUtil.toast(context, "不能发送空内容！");
            tvSend.setEnabled(true);
            return false;
        }
        return true;
    }

    /**
     * 发送图片
     * @param bit
     * @param uri
     */
    @Override
    protected void sendImageToServer(final Bitmap bit, final String uri) {
        // Shown for the length of the upload and dismissed in both callbacks, including when the
        // response handling throws.
        uploadDialog.show();
        // The uri argument is treated as a plain file-system path, not a content URI.
        final File file = new File(uri);

        Log.e("--->>", "sendImageToServer: " + uri);

        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // The file goes up as multipart part "file" under its own name; the server's reply
        // supplies the stored path.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        RequestBody des = RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());
        DBManager.uploadImage(part, new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
               try {
                   Log.e("---<>", "onResponse: " + response.body().getFilePath());
                   mFilePath = response.body().getFilePath();

                   // Emptying the text makes pushMessage send "" in the text field, so the message
                   // carries only the picture path.
                   messageStr = "";

                   mContent2 = mFilePath;

                   mContent3 = "";

                   // If the body is null, the NPE is caught before pushMessage runs, so nothing is
                   // sent, yet the dialog still closes below.
                   pushMessage();
               }catch (Exception e){
                   e.printStackTrace();
               }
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
        // Setting mDate to 0 stops polling at the next scheduled run; a run already queued still
        // performs one more fetch.
        mDate = 0;
    }

    /**
     * 发送视频
     * @param file
     */
    @Override
    public void sendVideoToServer(File file) {
        uploadDialog.show();

        // Uses the same upload endpoint as pictures; only which content field receives the
        // returned path differs.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        RequestBody des = RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());
        DBManager.uploadImage(part, new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {

                // A null body skips the send, leaving mContent2 and mContent3 as they were.
                if (response.body() != null) {
                    mFilePath = response.body().getFilePath();

                    messageStr = "";

                    mContent2 = "";

                    mContent3 = mFilePath;

                    pushMessage();
                }
                uploadDialog.dismiss();
                Log.e("--->>", "mFilePath: " + mFilePath);



            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                uploadDialog.dismiss();
            }
        });
    }

    /***
     * 显示上传的UI
     */
    private void showUploadDialog(){
        // Built once in initView and reused by both uploads; creating it does not show it.
        uploadDialog = new AlertDialog.Builder(context)
                .setMessage("正在上传中,请稍候...").setTitle("提示").create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONFIG.RESULT_CODE) {
            // data is read without a null check, so the recorder is expected to return an intent
            // carrying CONFIG.RESULT.
            String result = data.getStringExtra(CONFIG.RESULT);
            if (CONFIG.RESULT_VIDEO_OK.equals(result)) {
                Log.e("--->>", "onActivityResult: " + "拍摄成功");

                // Rebuilds the path given to VideoLibActivity in onClick: external storage root
                // plus "/video.mp4".
                sendVideoToServer(new File(Environment.getExternalStorageDirectory() + "/video.mp4"));
            } else if (CONFIG.RESULT_VIDEO_BACK.equals(result)) {
                Log.e("--->>", "onActivityResult: " + "拍摄返回");
            } else if (CONFIG.RESULT_VIDEO_CANCEL.equals(result)) {
                Log.e("--->>", "onActivityResult: " + "拍摄取消");
            }
        }
    }
}
