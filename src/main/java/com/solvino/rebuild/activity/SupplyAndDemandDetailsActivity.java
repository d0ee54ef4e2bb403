/*
 * Shows one supply-or-demand listing fetched by id, fills the detail views from the server reply,
 * and offers actions: open the linked depot page, dial the poster, report, leave a message, or
 * start Baidu turn-by-turn navigation to the listing's coordinates. initView fixes the order: read
 * the id, bind views, send the request, wire clicks, then ask for storage and location permission
 * before initializing the navigation engine. The response callback stores the poster id, depot id,
 * condition, phone and coordinates in fields that onClick reads later; until it arrives they keep
 * their empty-string defaults. Navigation shows a progress dialog, builds start and end nodes in
 * routeplanToNavi, and DemoRoutePlanListener dismisses the dialog and opens the guide screen.
 */
package com.solvino.rebuild.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.bumptech.glide.Glide;
import com.solvino.R;
import com.solvino.activity.GraintInfoActivity;
import com.solvino.application.MyApplicantion;
import com.solvino.custom.ProgressDialog;
import com.solvino.rebuild.base.BaseActivity;
import com.solvino.rebuild.bean.ret.SupplyAndDemandRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.solvino.route.BNDemoGuideActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 供需详情界面
 */
public class SupplyAndDemandDetailsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Depot id from the listing; when it is null the depot link is hidden, otherwise it is sent to
     * GraintInfoActivity as "grain_id".
     */
    private String mGraindepotid="";
    private TextView tvDetails, tvDetailsName, tvStartTime, tvEndTime, tvType, tvNumber, tvPrice, tvPlayTime, tvRemark;
    private TextView tvPersonName, tvPersonType, tvLocation, tvPhone, tvAddress;
    private ImageView ivImage;
    /**
     * Listing id from the "id" intent extra, 0 when the extra is absent; it is sent with the
     * details request.
     */
    private int id;
    private TextView tvStatus;
    private TextView tvProgress;
    private ImageButton pullRebackBtn;
    private TextView tv_report ;
    private TextView tv_contact ;
    private SupplyAndDemandRet.SupplyAndDemand supplyAndDemand;
    /**
     * Poster's user id (gxuserid). It is compared with the logged-in userId to hide contact and
     * report, and is passed to the report and message-board screens.
     */
    private String  user_id = "";
    private TextView tv_hyd;
    private String mLocation = "";
    private String condition = "";
    private String tel="";
    private ImageView ivNavigation;//导航
    private ImageView ivPhone;//拨打电话

    /**
     * Latitude (wd) and longitude (jd) strings from the reply, used as the navigation end point
     * and forwarded to the depot page; empty until the response arrives.
     */
    private String wd = "";
    private String jd = "";
    /**
     * External storage root set by initDirs and handed to the navigation engine together with
     * APP_FOLDER_NAME.
     */
    private String mSDCardPath = "";
    /**
     * Text of the key check result, written in onAuthResult and only logged.
     */
    private String authinfo = "";
    private static final String APP_FOLDER_NAME = "BNSDKSimpleDemo";
    /**
     * Bundle key under which the start node is passed to BNDemoGuideActivity.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    /**
     * A new dialog is created on each navigation tap and dismissed by the route-plan listener or
     * by onClick's catch block.
     */
    private ProgressDialog progress;
    private TextView tv_star;
    private RatingBar rb_star;
    /**
     * Poster's real name, which may be null; it is passed to the report and message-board screens.
     */
    private String mPersonName = "";

    @Override
    protected int getLayout() {
        return R.layout.activity_supply_and_demand_details;
    }

    @Override
    protected void initView() {

        MyApplicantion myApplicantion = (MyApplicantion) getApplication();

        MyApplicantion.addActivity(this);

        // The id must be read first because getDataFromServer sends it.
        getDataFromIntent();

        // Views are bound before the request and before setEvent, because both the callback and
        // the listeners use these fields.
        findViews();

        // The request completes through a callback, so fields read by onClick hold defaults until
        // onResponse runs.
        getDataFromServer();

        setEvent();

        initBD();

    }

    private void initBD() {

        // The navigation engine is initialized only when both permission groups are granted and
        // initDirs succeeds. If storage is not mounted, initDirs returns false and the engine
        // stays uninitialized with no message shown.
        AndPermission.with(this)
                .permission(Permission.Group.STORAGE, Permission.Group.LOCATION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // initDirs must run first because it sets mSDCardPath, which initNavi
                        // passes to the engine.
                        if (initDirs()) {
                            initNavi();
                        }

                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {

                        Toast.makeText(context, "请授权应用否则无法导航", Toast.LENGTH_SHORT).show();
                    }
                })
                .start();

    }

    private void getDataFromServer() {
        Log.e("-->", "getDataFromServer: "+sessionid );
        // The callback fills the detail views from the reply and stores the fields later used by
        // the click actions.
        DBManager.getSupplyAndDemandDetails(sessionid, id, new Callback<SupplyAndDemandRet>() {
            @Override
            public void onResponse(Call<SupplyAndDemandRet> call, Response<SupplyAndDemandRet> response) {
                // Any exception here, such as a null body, an empty row list or a null field, is
                // printed and stops the fill partway. For example, a null getAppgraintypename()
                // throws at the crop-name line, so tvType and every view after it keep their
                // layout values.
                try {
                    List<SupplyAndDemandRet.SupplyAndDemand> supplyAndDemandList = response.body().getRows();
                    // A null rows list throws NullPointerException on this toString call, and the
                    // outer catch handles it.
                    Log.e("-->", "getDataFromServer: "+supplyAndDemandList.toString() );
                    if (supplyAndDemandList != null) {
                        // Only the first row is shown; an empty list throws
                        // IndexOutOfBoundsException here, which the outer catch handles.
                        final SupplyAndDemandRet.SupplyAndDemand supplyAndDemand = supplyAndDemandList.get(0);
                        tvDetailsName.setText(supplyAndDemand.getGxtitle());
                        tvStartTime.setText(supplyAndDemand.getCreatetime());
                        tvEndTime.setText(supplyAndDemand.getGxvalidday());

                        Log.e("------->>", "onResponse: "+supplyAndDemand.getGxpicturename1() );
                        // "".equals(null) is false, so the null check still runs. When a picture
                        // name exists, it is loaded and tapping it opens showImageDialog at full
                        // size.
                        if (!"".equals(supplyAndDemand.getGxpicturename1())&&supplyAndDemand.getGxpicturename1()!=null){
                            Glide.with(context).load(supplyAndDemand.getGxpicturename1().toString().trim()).into(ivImage);
                        ivImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showImageDialog(supplyAndDemand.getGxpicturename1());
                            }
                        });}

                        //作物名称
                        String gxname = "";
                        // Type name and grain name are concatenated, and the other-grain name is
                        // appended only when it is non-null.
                        gxname = supplyAndDemand.getAppgraintypename().toString().trim() + supplyAndDemand.getAppgrainname();
                        if (supplyAndDemand.getOtappgrainname() != null) {
                            gxname = gxname + supplyAndDemand.getOtappgrainname();
                        }
                        tvType.setText(gxname);

                        // Amount gets a ton suffix only when non-empty, e.g. "30" becomes "30吨";
                        // otherwise the view is cleared.
                        if (!"".equals(supplyAndDemand.getGxamount())&&supplyAndDemand.getGxamount()!=null) {
                            tvNumber.setText(supplyAndDemand.getGxamount() + "吨");
                        } else {
                            tvNumber.setText("");
                        }
                        // Price is shown per jin, e.g. "1.2" becomes "1.2元/斤".
                        tvPrice.setText(supplyAndDemand.getGxprice() + "元/斤");
                        tvPlayTime.setText(supplyAndDemand.getGxdeliverday());

                        if (supplyAndDemand.getGxrequirement() != null) {
                            tvRemark.setText(supplyAndDemand.getGxrequirement());
                        } else {
                            tvRemark.setText("");
                        }
                        // The name is stored even when null so later intents carry the same value,
                        // while the view shows empty text.
                        mPersonName = supplyAndDemand.getRealname();
                        if (mPersonName!=null) {
                            tvPersonName.setText(supplyAndDemand.getRealname());
                        }else {
                            tvPersonName.setText("");
                        }

                        tvLocation.setText(supplyAndDemand.getCityname());
                        mLocation = supplyAndDemand.getCityname();
                        tvPhone.setText(supplyAndDemand.getTelphone());
                        tvAddress.setText(supplyAndDemand.getAddress());
                        // Only gxtype "1" shows 供; any other value, including null, shows 需.
                        if ("1".equals(supplyAndDemand.getGxtype())) {
                            tvStatus.setText("供");
                        } else {
                            tvStatus.setText("需");
                        }

                        // User-level codes map to labels; a code not listed here, or null, shows
                        // 其他.
                        if ("7".equals(supplyAndDemand.getUserlevel())) {
                            tvPersonType.setText("种粮大户");
                        } else if ("8".equals(supplyAndDemand.getUserlevel())) {
                            tvPersonType.setText("普通市民");
                        } else if ("9".equals(supplyAndDemand.getUserlevel())) {
                            tvPersonType.setText("普通农户");
                        } else if ("11".equals(supplyAndDemand.getUserlevel())) {
                            tvPersonType.setText("加工企业");
                        } else if ("12".equals(supplyAndDemand.getUserlevel())) {
                            tvPersonType.setText("其他企业");
                        } else if ("6".equals(supplyAndDemand.getUserlevel())) {
                            tvPersonType.setText("库点");
                        } else {
                            tvPersonType.setText("其他");
                        }

                        // "100" shows 已完成, "40" shows 完成40%, and null or "0" leaves tvProgress as
                        // the layout set it.
                        if ("100".equals(supplyAndDemand.getGxpercentage())) {
                            tvProgress.setText("已完成");
                        } else if (supplyAndDemand.getGxpercentage() != null&&!"0".equals(supplyAndDemand.getGxpercentage())) {
                            tvProgress.setText("完成" + supplyAndDemand.getGxpercentage() + "%");
                        }

                        // Any non-null depot id, even an empty string, makes the depot link
                        // visible.
                        mGraindepotid = supplyAndDemand.getGraindepotid();
                        if (mGraindepotid != null) {
                            tvDetails.setVisibility(View.VISIBLE);
                        } else {
                            tvDetails.setVisibility(View.GONE);
                        }
                        user_id = supplyAndDemand.getGxuserid();

                        // A null user_id throws here and is caught locally, so both buttons keep
                        // their layout visibility and the rest of the fill continues. When the
                        // poster is the current user, contact and report are hidden.
                        try {
                            if (user_id.equals(userId)){
                                tv_contact.setVisibility(View.GONE);
                                tv_report.setVisibility(View.GONE);
                            }else {
                                tv_contact.setVisibility(View.VISIBLE);
                                tv_report.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // These fields are read later by onClick for the depot page, the phone
                        // call and navigation.
                        condition = supplyAndDemand.getCondition();

                        tel = supplyAndDemand.getTelphone();
                        wd = supplyAndDemand.getLatitude();
                        jd = supplyAndDemand.getLongitude();

                        // The same appraisal value feeds both the star text and the rating bar.
                        tv_hyd.setText("活跃度"+DataHandleUtil.handleNUllToInt(supplyAndDemand.getActivenu()));
                        tv_star.setText(DataHandleUtil.handleNull(supplyAndDemand.getAppraises()));
                        rb_star.setRating(DataHandleUtil.handleNUllToInt(supplyAndDemand.getAppraises()));
                    }
                } catch (Exception mE) {
                    mE.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<SupplyAndDemandRet> call, Throwable throwable) {
                // On failure the error is only logged and the views keep their layout values.
                Log.e("---->", "onFailure: "+throwable.toString() );
            }
        });
    }

    private void getDataFromIntent() {
        id = getIntent().getIntExtra("id", 0);
        Log.e("-->", "getDataFromIntent: "+id );
    }

    /**
     * All clickable views route to onClick, which branches on the view id.
     */
    private void setEvent() {
        pullRebackBtn.setOnClickListener(this);
        tvDetails.setOnClickListener(this);
        ivNavigation.setOnClickListener(this);
        tv_report.setOnClickListener(this);
        tv_contact.setOnClickListener(this);
        // onClick has no iv_image branch; the image tap is handled by the listener set in
        // onResponse when a picture exists.
        ivImage.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
    }

    private void findViews() {
        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);
        tvDetails = (TextView) findViewById(R.id.tv_details);
        tvDetailsName = (TextView) findViewById(R.id.tv_details_name);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPlayTime = (TextView) findViewById(R.id.tv_play_time);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        tvPersonName = (TextView) findViewById(R.id.tv_person_name);
        tvPersonType = (TextView) findViewById(R.id.tv_person_type);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        ivImage = (ImageView) findViewById(R.id.iv_image);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        ivNavigation =  findViewById(R.id.iv_navigation);
        ivPhone =  findViewById(R.id.iv_phone);
        tv_report = (TextView) findViewById(R.id.tv_report);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_hyd = (TextView) findViewById(R.id.tv_hyd);
        tv_star = (TextView) findViewById(R.id.tv_star);
        rb_star = (RatingBar) findViewById(R.id.rb_star);
    }

    @Override
    public void onClick(View v) {
        Intent intent=null;
        switch (v.getId()){
            case R.id.pull_reback_btn:
                finish();
                break;
            // Opens the depot page with the listing's poster, depot, condition, coordinates and
            // phone; "tssgflag" is always "0".
            case R.id.tv_details:
                intent = new Intent(context, GraintInfoActivity.class);
                intent.putExtra("user_id",user_id);
                intent.putExtra("grain_id",mGraindepotid);
                intent.putExtra("condition",condition);
                intent.putExtra("tssgflag","0");
                intent.putExtra("wd",wd);
                intent.putExtra("jd",jd);
                intent.putExtra("tel",tel);
                startActivity(intent);
                break;
            case R.id.iv_navigation:
                try {
                    // The dialog is shown before planning starts and is dismissed by
                    // DemoRoutePlanListener, on jump to the navigator or on failure, or below if planning throws.
                    progress = new ProgressDialog.Builder(this.context).create();
                    progress.show();
                    // wd goes in as the end latitude and jd as the end longitude.
                    routeplanToNavi(BNRoutePlanNode.CoordinateType.
                            BD09LL, wd, jd, "终点");

                } catch (Exception e) {
                    // This also catches a NumberFormatException when wd or jd is still empty or
                    // not numeric, and the dialog is dismissed.
                    e.printStackTrace();
                    if (progress != null) {
                        progress.dismiss();
                    }
                }
                break;
            case R.id.iv_phone:
                // Dials only when a phone number was received. ACTION_CALL places the call
                // directly and needs the CALL_PHONE permission.
                if (tel!=null&&!tel.equals("")){
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:"+tel));
                    startActivity(intent);
                }
                break;
            case R.id.tv_report:
                // Visitors, whose userLevel equals the visitor_level string, get the login dialog
                // instead of the report screen.
                if (getResources().getString(R.string.visitor_level).equals(userLevel)) {
                    showLoginDialog();
                } else {
                    intent = new Intent(this.context, ReportActivity.class);
                    intent.putExtra("personId", user_id);
                    intent.putExtra("realname1", mPersonName);
                    intent.putExtra("type", "GX");
                    startActivity(intent);
                }
                break;
            case R.id.tv_contact:
            if(getResources().getString(R.string.visitor_level).equals(userLevel)){
                showLoginDialog();
            }else{
                // Opens the message board for the poster, then finishes this screen and, when its
                // static reference is set, the SupplyAndDemandActivity list as well.
                intent = new Intent(this.context, MessageBoardActivity.class);
                intent.putExtra("name", mPersonName);
                intent.putExtra("id", user_id+"");
                intent.putExtra("type", "1");
                startActivity(intent);
                finish();
                if (SupplyAndDemandActivity.supplyAndDemandActivity != null) {
                    SupplyAndDemandActivity.supplyAndDemandActivity.finish();
                }
            }

                break;
        }
    }

    private void showImageDialog(String path) {
        // Inflates dialog_image, shows it, loads the picture path into its image, and tapping that
        // image closes the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image, null);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).show();
        ImageView imageView = view.findViewById(R.id.iv_image);
        Glide.with(context).load(path).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 内部TTS播报状态回传handler
     */
    private Handler ttsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what 1 and 2 are logged as TTS start and end; other values are ignored. The
            // handler is passed to the engine in initNavi.
            int type = msg.what;
            switch (type) {
                case 1: {
                    Log.d("--->>", "Handler : TTS play start");
                    break;
                }
                case 2: {
                    Log.d("--->>", "Handler : TTS play end");
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 内部TTS播报状态回调接口
     */
    private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {

        // Both callbacks do nothing; the object is passed to init() alongside ttsHandler.
        @Override
        public void playEnd() {
        }

        @Override
        public void playStart() {
        }
    };

    /**
     * 导航事件回调接口
     */
    BaiduNaviManager.NavEventListener eventListerner = new BaiduNaviManager.NavEventListener() {
        // Empty event callback passed to launchNavigator.
        @Override
        public void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle) {
        }

    };

    private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {

        @Override
        public void stopTTS() {
            // Every TTS callback here only logs its name; playTTSText and getTTSState return 1.
            Log.e("test_TTS", "stopTTS");
        }

        @Override
        public void resumeTTS() {
            Log.e("test_TTS", "resumeTTS");
        }

        @Override
        public void releaseTTSPlayer() {
            Log.e("test_TTS", "releaseTTSPlayer");
        }

        @Override
        public int playTTSText(String speech, int bPreempt) {
            Log.e("test_TTS", "playTTSText_" + speech + "_" + bPreempt);

            return 1;
        }

        @Override
        public void phoneHangUp() {
            Log.e("test_TTS", "phoneHangUp");
        }

        @Override
        public void phoneCalling() {
            Log.e("test_TTS", "phoneCalling");
        }

        @Override
        public void pauseTTS() {
            Log.e("test_TTS", "pauseTTS");
        }

        @Override
        public void initTTSPlayer() {
            Log.e("test_TTS", "initTTSPlayer");
        }

        @Override
        public int getTTSState() {
            Log.e("test_TTS", "getTTSState");
            return 1;
        }
    };

    /**
     * 创建导航SDK所需的SD卡目录
     */
    private boolean initDirs() {
        // A null path means storage is not mounted, so false is returned and the navigation engine
        // is never initialized.
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        // The folder is created under the storage root only when missing; only an exception thrown
        // by mkdirs leads to false.
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private String getSdcardDir() {
        // The storage state is compared case-insensitively with MEDIA_MOUNTED; any other state
        // yields null.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    private void initNavi() {

        // Initializes the engine with the storage root and folder name; the callbacks below report
        // the key check and the init result.
        BaiduNaviManager.getInstance().init(SupplyAndDemandDetailsActivity.this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // A status of 0 is treated as a passed key check; either way the message is only
                // logged.
                if (0 == status) {
                    authinfo = "key校验成功!";
                } else {
                    authinfo = "key校验失败, " + msg;
                }
                Log.e("------>>>", "onAuthResult: "+authinfo );

            }

            public void initSuccess() {

                Log.e("---->>", "百度导航引擎初始化成功");
                // Navigation settings are applied only after the engine reports successful
                // initialization.
                BNaviSettingManager.setShowTotalRoadConditionBar(1);
                BNaviSettingManager.setVoiceMode(1);
                BNaviSettingManager.setRealRoadCondition(1);
                BNaviSettingManager.setIsAutoQuitWhenArrived(true);
                Bundle bundle = new Bundle();
                bundle.putString("tts_app_id", "YOUR_TTS_APP_ID");
                BNaviSettingManager.setNaviSdkParam(bundle);

            }

            public void initStart() {
                Log.e("----->>>", "百度导航引擎初始化开始");
            }

            public void initFailed() {
                // Initialization failure is shown as a toast; the navigation button still exists,
                // and route planning then depends on the engine's own state.
                Toast.makeText(SupplyAndDemandDetailsActivity.this.context, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
            }

        }, null, ttsHandler, ttsPlayStateListener);

    }

    /***
     * 算路设置起终点，起点为当前位置
     *
     * @param coType       坐标类型
     * @param endLATITUDE  终点纬度
     * @param endLONGITUDE 终点经度
     * @param endLocation  终点名称
     */
    public void routeplanToNavi(BNRoutePlanNode.CoordinateType coType, String endLATITUDE, String endLONGITUDE,
                                String endLocation) {

        // The start point is the position held by MyApplicantion. getLon() goes into LATITUDE and
        // getLat() into LONGITUDE, so both nodes receive the longitude-sourced value first:
        // getLon() then getLat() for the start, and jd then wd for the end.
        MyApplicantion application = (MyApplicantion) this.getApplication();
        double LATITUDE = application.getLon();
        double LONGITUDE = application.getLat();
        String startLocation="我的位置";

        BNRoutePlanNode sNode = new BNRoutePlanNode(LATITUDE, LONGITUDE, startLocation, null, coType);
        // Double.valueOf throws on an empty or non-numeric string and on null; the exception
        // reaches onClick's catch, which dismisses the dialog.
        BNRoutePlanNode eNode = new BNRoutePlanNode(Double.valueOf(endLONGITUDE), Double.valueOf(endLATITUDE), endLocation, null, coType);

        Log.d("--->>>", "endLocation:" + endLocation);
        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            // The list holds the start node and then the end node. The route listener keeps the
            // start node for the guide screen.
            BaiduNaviManager.getInstance().launchNavigator(
                    (Activity) this.context, list, 1, true, new DemoRoutePlanListener(sNode), eventListerner);
        } else {
            progress.dismiss();
        }
    }

    /**
     * Carries the start node from routeplanToNavi to the guide screen and closes the progress
     * dialog on either outcome.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {
        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            // Passes the start node to BNDemoGuideActivity under ROUTE_PLAN_NODE, then closes the
            // dialog opened in onClick.
            Intent intent = new Intent(SupplyAndDemandDetailsActivity.this.context, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
            progress.dismiss();
        }

        @Override
        public void onRoutePlanFailed() {
            // Failure closes the dialog and shows a toast; the user stays on this screen.
            progress.dismiss();
            Toast.makeText(SupplyAndDemandDetailsActivity.this.context, "算路失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Public with a single View parameter, the signature an XML android:onClick handler needs; it
     * finishes the screen like the back button.
     */
    public void history_back(View v){
        finish();
    }
}
