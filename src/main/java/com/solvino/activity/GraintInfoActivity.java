/*
 * Shows the detail screen for one grain depot and the actions a user can take from it. onCreate
 * runs init to read preferences and bind views, then initSetting to read intent extras, build the
 * list, fetch the depot from the server and wire the find-all and collect links, then initListener
 * for the call, navigation, price and booking buttons. The server reply in getDataFromServer fills
 * fields that the click handlers read later: name, tel, endlat/endlon, companyname/companyid,
 * isCollection and userId. Navigation with the Baidu navi SDK only works after the permission
 * grant in initSetting has led to initNavi; routeplanToNavi then plans from the application's
 * position to the depot.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.solvino.rebuild.util.Contants;
import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.application.MyApplicantion;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.TextViewDialog;
import com.solvino.rebuild.activity.SupplyAndDemandActivity;
import com.solvino.rebuild.adapter.GrainInfoAdapter;
import com.solvino.rebuild.bean.GrainInfoBean;
import com.solvino.rebuild.bean.ret.GrainPointRet;
import com.solvino.rebuild.bean.ret.SupplyAndDemandRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuildthird.bean.ResultBean2;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.solvino.rebuildthird.util.GlideImageLoader;
import com.solvino.route.BNDemoGuideActivity;
import com.nostra13.universalimageloader.utils.L;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.youth.banner.Banner;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GraintInfoActivity extends Activity{

    private String name;
    private TextView tv_name;
    private TextView tv_position;
    private TextView tv_phone;
    private TextView tv_bottom;
    private String tel;
    private String TAG = "GraintInfoActivity";
    private LinearLayout lin_tel;
    private LinearLayout lin_guide;
    private LinearLayout lin_price;
    private LinearLayout lin_order;
    private TextView tv_storage;
    private TextView tv_demand;
    private TextView tv_collect,tv_number_1,tv_number_2,tv_hyd,tv_star;
    private TextView tv_supply;
    private RatingBar rb_star;
    private String supply;
    private String demand;
    private String pic;
    private Banner iv_point;
    private ImageView iv_tel;
    private String ip;
    private String port;
    private int mFrom;
    /**
     * Passed unchanged through DataHandleUtil.handleNull to PriceCalculateActivity as its "flag"
     * extra.
     */
    private String tssgflag;
    /**
     * Taken from the "graindepotid" extra; when that extra is absent, getDataFromServer falls back
     * to grain_id. Sent to OrderActivity as "kdid".
     */
    private String graindepotid;
    private SharedPreferences sp_user;
    private SharedPreferences sp_server;
    private ProgressDialog progress;
    /**
     * Initialized to the activity itself, so the anonymous listeners and the inner route listener
     * can build intents, toasts and dialogs with it.
     */
    private Context context = this;
    /**
     * The navigation destination. It starts empty, is replaced by the "wd"/"jd" extras and then by
     * the server's coordinates, and is parsed with Double.valueOf only when the guide button is
     * pressed.
     */
    private String endlat="";
    private String endlon="";
    private String session;
    /**
     * The start position, kept as a string built from the application's latitude and longitude so
     * routeplanToNavi can parse it back to a double.
     */
    public String slat;
    public String slon;
    private String userlevel;
    private String userid;
    private String companyname;
    private String companyid;
    public static List<Activity> activityList = new LinkedList<Activity>();
    /**
     * Name of the folder under external storage that initDirs creates and initNavi hands to the
     * navigation engine as its working folder.
     */
    private static final String APP_FOLDER_NAME = "BNSDKSimpleDemo";
    /**
     * Bundle key under which DemoRoutePlanListener passes the start node to BNDemoGuideActivity.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    private String mSDCardPath;
    private String authinfo;

    /**
     * Given to BaiduNaviManager.init; message 1 is logged as TTS start and 2 as TTS end, and any
     * other message is ignored.
     */
    private Handler ttsHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Log.d(TAG, "Handler : TTS play start");
                    break;
                }
                case 2: {
                    Log.d(TAG, "Handler : TTS play end");
                    break;
                }
                default:
                    break;
            }
        }
    };
    private String title;
    private RecyclerView rvInfo;
    private List<GrainInfoBean> mList = new ArrayList<>();
    private List<GrainInfoBean> mThreeList = new ArrayList<>();
    /**
     * Backs GrainInfoAdapter. It is cleared and refilled in place, never reassigned, and mAdapter
     * is notified after each change.
     */
    private List<GrainPointRet.GrainPoint> mTempList = new ArrayList<>();
    private String grainId = "";
    private String userId = "";
    private GrainInfoAdapter mAdapter;
    /**
     * 0 means not collected and 1 means collected, as reported by the server's iscollect.
     * collect(String) reads it to choose the request tag.
     */
    private int isCollection= 0;
    private TextView tvFindAll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graint_info);
        // init must run first, because initSetting and initListener use the view fields it binds.
        init();
        initSetting();
        initListener();
        ExitApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
    }

    private void init() {
        sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
        sp_server = getSharedPreferences("server", Context.MODE_PRIVATE);
        // The server address and port come from the "server" preferences, falling back to string
        // resources when they are not stored.
        ip = sp_server.getString("ip", getResources().getString(R.string.ip));
        port = sp_server.getString("port", getResources().getString(R.string.port));
        userlevel = sp_user.getString("userlevel", "");
        userid = sp_user.getString("userid", "");
        MyApplicantion myApplicantion = (MyApplicantion) getApplication();
        // Appending "" turns the numeric coordinates into strings. For example, a latitude of 30.5
        // becomes "30.5".
        slat=myApplicantion.getLat()+"";
        slon=myApplicantion.getLon()+"";
        session = sp_user.getString("sessionid", "");
        lin_tel = (LinearLayout) findViewById(R.id.lin_tel);
        lin_guide = (LinearLayout) findViewById(R.id.lin_guide);
        lin_price = (LinearLayout) findViewById(R.id.lin_price);
        lin_order = (LinearLayout) findViewById(R.id.lin_order);
        iv_point = (Banner) findViewById(R.id.iv_point);
        iv_tel = (ImageView) findViewById(R.id.iv_tel);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_storage = (TextView) findViewById(R.id.tv_storage);
        tv_supply = (TextView) findViewById(R.id.tv_supply);
        tv_demand = (TextView) findViewById(R.id.tv_demand);
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);
        rvInfo = (RecyclerView) findViewById(R.id.rv_info);
        tvFindAll = (TextView) findViewById(R.id.tv_find_all);
        tv_number_1 = (TextView) findViewById(R.id.tv_attention_num);
        tv_number_2 = (TextView) findViewById(R.id.tv_number_2);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_hyd = (TextView) findViewById(R.id.tv_hyd);
        tv_star = (TextView) findViewById(R.id.tv_star);
        rb_star = (RatingBar) findViewById(R.id.rb_star);
    }

    private void setEvent() {
        tvFindAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the supply and demand list on page 2, filtered by userId. After a server
                // reply, userId holds the depot owner's gxuserid rather than the user_id extra.
                Intent intent = new Intent(context, SupplyAndDemandActivity.class);
                intent.putExtra("page",2);
                intent.putExtra("p",2);
                intent.putExtra("mid",userId);
                startActivity(intent);
                // Closes this screen and, when the static reference is set, the
                // SupplyAndDemandActivity held there. The try/catch keeps an exception from that
                // finish call inside the click handler.
                finish();
                try {
                    if (SupplyAndDemandActivity.supplyAndDemandActivity != null){
                        SupplyAndDemandActivity.supplyAndDemandActivity.finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        tv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collect(grainId);

            }
        });
    }

    private void collect(String internalid) {
        // Picks the request tag from the current state. For example, isCollection 0 sends tag 1
        // and isCollection 1 sends tag 2.
        int tag = 1;
        if (isCollection == 0){
            tag = 1;
        }else {
            tag = 2;
        }
        // Sends the collect request with type 4 on the io scheduler and handles the result on the
        // main thread.
        ApiManager.getInstance().httpService().news_shouCang(internalid, 4, tag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultBean2>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request is only logged, so isCollection and the button label
                        // stay as they were.
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(ResultBean2 bean2) {
                        if (bean2 == null) return ;
                        // Rather than toggling the label locally, any non-null reply triggers a
                        // full reload, so isCollection and the label are taken from the server's
                        // iscollect.
                        getDataFromServer();
                    }
                });

    }

    private void getDataFromServer() {
        // Empties the list and notifies before the request so stale rows disappear. mAdapter must
        // already exist, which is why initSetting calls setRecyclerView first.
        mTempList.clear();
        mAdapter.notifyDataSetChanged();
        // Both ids are read from the intent again on every call, which undoes the gxuserid stored
        // in userId by an earlier reply.
        userId = getIntent().getStringExtra("user_id");
        grainId = getIntent().getStringExtra("grain_id");
        if (graindepotid == null) {
            graindepotid = grainId; // the live lists send the depot as grain_id, the booking button reads graindepotid
        }
        Log.e("------->>>>>>>>>>>>>>", "onResponse: "+ userId +"---"+ grainId);
        // Retrofit delivers this callback on the main thread on Android, so the views are updated
        // directly inside it.
        DBManager.getGrainDetail(session, grainId,userId,new Callback<GrainPointRet>() {
            @Override
            public void onResponse(Call<GrainPointRet> call, Response<GrainPointRet> response) {
                // The whole reply is handled inside this try. A null body or a failing getter
                // stops the update at that point, and the stack trace is printed.
                try {
                    List<GrainPointRet.Grain> rows = response.body().getRows();
                    List<GrainPointRet.GrainPoint> pzlist = response.body().getPzlist();
                    Log.e("------->>>>>>>>>>>>>>", "onResponse: " + response.body().toString());
                    // From here on, userId holds the owner id of the depot. Both the find-all link
                    // and the owner check below use it.
                    userId = response.body().getGxuserid();
                    if (pzlist != null) {
                        if (pzlist.size() > 0) {
                            for (int i = 0; i < pzlist.size(); i++) {
                                mTempList.add(pzlist.get(i));
                            }
                        }
                        // The find-all link is shown as soon as at least one entry has arrived; it
                        // is never hidden again here.
                        if (pzlist.size() >= 1){
                            tvFindAll.setVisibility(View.VISIBLE);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // Only the first row is used for the header, banner, coordinates, company and
                    // rating.
                    if (rows != null && rows.size() > 0) {
                        name = rows.get(0).getKdmc();
                        String address = rows.get(0).getXxdz();
                        String number1 = rows.get(0).getCollectnum() + "";
                        String number2 = rows.get(0).getSumyy();

                        tv_name.setText(name);
                        tv_position.setText(address);
                        tv_phone.setText(rows.get(0).getLxdh());
                        tel = rows.get(0).getLxdh();
                        tv_number_1.setText(number1 + "人已关注");
                        tv_number_2.setText("今日预约售粮" + number2 + "人");

                        String pic_url = "http://" + ip + ":" + port + "/grainplat/" + rows.get(0).getKdqmpath();
                        List<String> mList = new ArrayList<>();
                        // The banner shows two images, each path from the first row prefixed with
                        // Contants.BASE_URL, loaded through GlideImageLoader.
                        mList.add(Contants.BASE_URL + rows.get(0).getKdqmpath());
                        mList.add(Contants.BASE_URL + rows.get(0).getKdsypath());
                        iv_point.setImageLoader(new GlideImageLoader());
                        iv_point.setImages(mList);
                        iv_point.start();
                        // The server's longitude and latitude replace the coordinates taken from
                        // the intent, so navigation targets the position the server reports.
                        endlon = rows.get(0).getQyjd();
                        endlat = rows.get(0).getQywd();
                        companyname = rows.get(0).getCompanyname();
                        companyid = rows.get(0).getCompanyid();
                        tv_storage.setText(DataHandleUtil.handleNull(rows.get(0).getCondition()));
                        // A null company name or id becomes an empty string before it can reach
                        // the booking intent.
                        if (companyname == null) {
                            companyname = "";
                        }
                        if (companyid == null) {
                            companyid = "";
                        }

                        // Any value other than 0 counts as collected and switches the button to
                        // the cancel label.
                        if (DataHandleUtil.handleNUllToInt(rows.get(0).getIscollect()) == 0) {
                            isCollection = 0;
                            tv_collect.setText("收藏");
                        } else {
                            isCollection = 1;
                            tv_collect.setText("取消收藏");
                        }
                        tv_hyd.setText("活跃度 " + DataHandleUtil.handleNUllToInt(rows.get(0).getActivenu()));
                        tv_star.setText(DataHandleUtil.handleNull(rows.get(0).getAppraises()));
                        // The numeric rating is the appraisal value converted to an int by
                        // DataHandleUtil.handleNUllToInt, while tv_star shows its text form.
                        rb_star.setRating(DataHandleUtil.handleNUllToInt(rows.get(0).getAppraises()));
                    }
                    try {
                        // Hides the collect button when the depot's owner id equals the logged-in
                        // userid from preferences.
                        if (DataHandleUtil.handleNull(userId).equals(userid)) {
                            tv_collect.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<GrainPointRet> call, Throwable t) {
            }
        });
    }
    public void cancelAttention(){
        // Reads the attention, user and gxid extras and sends them to changeAttention with the
        // session.
        String suppliedId = getIntent().getStringExtra("attention_id");
        userId = getIntent().getStringExtra("user_id");
        String itemId = getIntent().getStringExtra("gxid");
        DBManager.changeAttention(session, userId,itemId+"", suppliedId, new Callback<SupplyAndDemandRet.SupplyAndDemand>() {
            @Override
            public void onResponse(Call<SupplyAndDemandRet.SupplyAndDemand> call, Response<SupplyAndDemandRet.SupplyAndDemand> response) {
                try {
                    // Only a reply message of "2" resets the label to the collect text;
                    // isCollection is not changed here.
                    if("2".equals(response.body().getMessage())){
                        tv_collect.setText("收藏");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<SupplyAndDemandRet.SupplyAndDemand> call, Throwable t) {
                Log.e("--->","onFailure: " + t.toString());
            }
        });

    }

    /**
     * Sends a collect request for grainId with type 2 and the given status. It only logs the reply
     * message and does not reload the screen.
     */
    private void collect(int status){
        ApiManager.getInstance().httpService().news_shouCang(grainId, 2, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultBean2>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(ResultBean2 bean2) {
                        if (bean2 == null) return ;
                        L.e(""+bean2.getMessage());
                    }
                });
    }

    private void setRecyclerView() {
        rvInfo.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is built with mTempList itself, which is why getDataFromServer refills that
        // list instead of replacing it.
        mAdapter = new GrainInfoAdapter(context, mTempList);
        rvInfo.setAdapter(mAdapter);
    }

    private void initSetting() {
        try {
            // Asks for the storage and location permission groups. Navigation is initialized only
            // when they are granted and initDirs succeeds; a denial shows a toast saying
            // navigation needs the permission.
            AndPermission.with(this).permission(Permission.Group.STORAGE,Permission.Group.LOCATION).onGranted(new Action() {
                @Override
                public void onAction(List<String> permissions) {

                    if (initDirs()) {
                        initNavi();
                    }
                }
            }).onDenied(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    Toast.makeText(context, "请授权应用否则无法导航", Toast.LENGTH_SHORT).show();
                }
            }).start();
            // The extras are read right after the permission request starts, without waiting for
            // the user's answer.
            mFrom = getIntent().getIntExtra("from", 0);
            tssgflag = getIntent().getStringExtra("tssgflag");
            graindepotid = getIntent().getStringExtra("graindepotid");

            // Gives the initial destination, which a later server reply may overwrite.
            endlat = getIntent().getStringExtra("wd");
            endlon = getIntent().getStringExtra("jd");


            supply = getIntent().getStringExtra("supply");
            // Only an empty string gets the "not yet published" placeholder. A missing extra
            // reaches setText as null, which a TextView shows as empty, whereas demand below
            // treats null as unpublished too.
            if ("".equals(supply)){
                tv_supply.setText("库点供应暂未发布");
            }else {
                tv_supply.setText(supply);
            }
            tv_demand.setMovementMethod(ScrollingMovementMethod.getInstance());

            demand = getIntent().getStringExtra("demand");
            // Shows the condition from the intent first; the server reply replaces it with its own
            // condition.
            tv_storage.setText(getIntent().getStringExtra("condition"));
            tv_supply.setMovementMethod(ScrollingMovementMethod.getInstance());
            if ("".equals(demand) || demand == null) {
                tv_demand.setText("库点需求暂未发布");
            }else{
                tv_demand.setText(demand);
            }
            // The adapter must exist before getDataFromServer notifies it, and setEvent needs the
            // views bound by init.
            setRecyclerView();
            getDataFromServer();
            setEvent();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initListener() {
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials only when the server reply has set a non-empty number. ACTION_DIAL opens
                // the dialer with the number filled in but does not place the call.
                if (tel!=null&&!tel.equals("")){
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + tel));
                    startActivity(callIntent);
                }
            }
        });
        lin_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.e(TAG, "onClick: "+ endlat + "--" + endlon + "--" + name);
                    // The progress dialog stays up until a route listener callback or the catch
                    // below dismisses it.
                    progress=new ProgressDialog.Builder(context).create();
                    progress.show();
                    // endlat and endlon arrive as routeplanToNavi's slat/slon parameters. If they
                    // are still empty, Double.valueOf throws; for example, "" gives a
                    // NumberFormatException, which the catch logs before closing the dialog.
                    routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL, endlat, endlon, name);
                }catch (Exception e){
                    Log.e(TAG,"onClick: "+e.toString());
                    if (progress != null) progress.dismiss();
                    e.printStackTrace();
                }
            }
        });
        lin_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PriceCalculateActivity.class);
                intent.putExtra("flag", DataHandleUtil.handleNull(tssgflag));
                startActivity(intent);
            }
        });
        lin_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Visitors get a login prompt. Levels 7, 8, 9, 11 and 12 open OrderActivity with the
            // depot and company, and any other level opens OrderHighActivity.
            if (userlevel.equals(getResources().getString(R.string.visitor_level))){
                TextViewDialog.Builder builder = new TextViewDialog.Builder(context);
                builder.setTitle("友情提示");
                builder.setMessage("该功能需要进行登录");
                builder.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, CheckPhoneActivity.class);
                        // Marks the login screen as opened from here through the "here" extra.
                        intent.putExtra("here","1");
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                TextViewDialog dialog = builder.create();
                dialog.show();
            }else
                if (userlevel.equals("7")||
                        userlevel.equals("8")||userlevel.equals("9")||userlevel.equals("11")||userlevel.equals("12")) {
                    Intent intent = new Intent(context, OrderActivity.class);
                    intent.putExtra("from", "1");
                    intent.putExtra("companyname",companyname);
                    intent.putExtra("companyid",companyid);
                    intent.putExtra("kdmc", name);
                    intent.putExtra("kdid", graindepotid);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, OrderHighActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Handed to BaiduNaviManager.init; both of its callbacks do nothing.
     */
    private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener =  new BaiduNaviManager.TTSPlayStateListener() {

        @Override
        public void playEnd() {
        }

        @Override
        public void playStart() {
        }
    };
    /**
     * Handed to launchNavigator as the event listener; every navigation event is ignored.
     */
    BaiduNaviManager.NavEventListener eventListerner= new BaiduNaviManager.NavEventListener() {

        @Override
        public void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle) {
        }
    };
    /**
     * Every callback only logs, and playTTSText and getTTSState report 1.
     */
    private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {

        @Override
        public void stopTTS() {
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
            Log.e("test_TTS", "playTTSText" + "_" + speech + "_" + bPreempt);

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
     * Returns false when external storage is not mounted or when mkdirs throws. In every other
     * case, including an existing folder, it returns true.
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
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
        // The state comparison ignores case, and any state other than mounted yields null.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
    private void initNavi() {
        // Starts the navigation engine with the storage folder. It passes null in the fourth slot
        // and the TTS handler and play-state listener last.
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // Status 0 counts as a passed key check; the result text is logged on the UI
                // thread.
                if (0 == status) {
                    authinfo = "key校验成功!";
                } else {
                    authinfo = "key校验失败, " + msg;
                }
                GraintInfoActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.e(TAG,authinfo);
                    }
                });
            }

            public void initStart() {
                Log.e(TAG,"百度导航引擎初始化开始");
            }

            public void initSuccess() {
                Log.e(TAG,"百度导航引擎初始化成功");
                // Once the engine is ready, it turns on the road-condition bar, voice mode 1,
                // real-time road conditions and automatic exit on arrival.
                BNaviSettingManager.setShowTotalRoadConditionBar(1);
                BNaviSettingManager.setVoiceMode(1);
                BNaviSettingManager.setRealRoadCondition(1);
                BNaviSettingManager.setIsAutoQuitWhenArrived(true);
                Bundle bundle = new Bundle();
                bundle.putString("tts_app_id", "YOUR_TTS_APP_ID");
                BNaviSettingManager.setNaviSdkParam(bundle);

            }

            public void initFailed() {
                Toast.makeText(context, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
            }
        }, null, ttsHandler, ttsPlayStateListener);

    }

    /**
     * Here the slat/slon parameters are the destination, and this.slat/this.slon are the start
     * from the application. Both pairs are given to BNRoutePlanNode as longitude first, then
     * latitude.
     */
    public void routeplanToNavi(BNRoutePlanNode.CoordinateType coType, String slat, String slon, String name) {
        Log.e(TAG, "routeplanToNavi: "+ this.slon + "-" + this.slat + "--" + slon + "-" + slat);
        BNRoutePlanNode sNode = new BNRoutePlanNode(Double.valueOf(this.slon), Double.valueOf(this.slat), "我的位置", null, coType);
        BNRoutePlanNode eNode = new BNRoutePlanNode(Double.valueOf(slon), Double.valueOf(slat), name, null, coType);

        Log.d(TAG,"endLocation:"+name);

        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            // Plans from the start node to the end node. DemoRoutePlanListener keeps the start
            // node so it can pass it on when guidance opens.
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode),eventListerner);
        } else {
            progress.dismiss();
        }
    }

    /**
     * Receives the route-planning result; both outcomes close the progress dialog opened by the
     * guide button.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Intent intent = new Intent(context, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            // The start node is put in the bundle as a Serializable under ROUTE_PLAN_NODE before
            // BNDemoGuideActivity is started.
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
            progress.dismiss();
        }

        @Override
        public void onRoutePlanFailed() {
            Toast.makeText(context, "算路失败", Toast.LENGTH_SHORT).show();
            progress.dismiss();
        }
    }

    /**
     * Has the public method-with-View signature that an XML onClick handler needs, and just closes
     * the screen.
     */
    public void history_back(View view) {
        finish();
    }
}
