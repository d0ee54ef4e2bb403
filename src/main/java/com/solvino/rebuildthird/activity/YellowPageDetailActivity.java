/*
 * Shows the detail page of one directory entry whose user id arrives in the launching intent, and
 * lets the viewer edit or report it, bookmark it, dial its phone number, open its banner image or
 * start turn-by-turn navigation to it. The entry's profile is fetched again on every resume by
 * getDataFromServer, which fills the text views, the rating, the service summary and four image
 * grids, and stores the phone, the coordinates and the banner path that the click handlers later
 * read. A second list of services is paged in through getService, driven by the pull-to-refresh
 * and load-more gestures of the SmartRefreshLayout. initView must run findViews, then
 * getDataFromIntent, then setRecyclerView before any network result arrives, since the callbacks
 * write into those views and adapters. Navigation goes through BaiduNaviManager, with a progress
 * dialog shared between the click handler and the route-plan listener.
 */
package com.solvino.rebuildthird.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.solvino.rebuild.util.Contants;
import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.custom.ProgressDialog;
import com.solvino.rebuild.activity.ReportActivity;
import com.solvino.rebuildthird.adapter.HongganServiceMineAdapter;
import com.solvino.rebuildthird.adapter.ImageAdapter;
import com.solvino.rebuildthird.bean.HongganServiceBean;
import com.solvino.rebuildthird.bean.ResultBean2;
import com.solvino.rebuildthird.bean.YellowPageDetailBean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.solvino.route.BNDemoGuideActivity;
import com.nostra13.universalimageloader.utils.L;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 黄页详情
 */
public class YellowPageDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvEdit,tvCollect;
    private ImageView banner;
    private TextView tvName,tvHyd,tvAddress,tvCollectPerson,tvContent,tvFw,tvStar;
    private RatingBar rbStar;
    private RecyclerView rvImage2,rvImage3,rvImage4,rvImage5,rvService;
    /**
     * Type-1 images, stored as full URLs with Contants.BASE_URL prefixed; only its first entry is
     * used, as the banner.
     */
    private List<String> imageList1 = new ArrayList<>();
    /**
     * Image lists for types 2 to 5, each shown in its own two-column grid; URLs are kept exactly
     * as the server sent them.
     */
    private List<String> imageList2 = new ArrayList<>();
    private List<String> imageList3 = new ArrayList<>();
    private List<String> imageList4 = new ArrayList<>();
    private List<String> imageList5 = new ArrayList<>();
    private ImageAdapter mAdapter2,mAdapter3,mAdapter4,mAdapter5;
    /**
     * JSON of the entry's whole image list, rebuilt on each detail load and handed to the edit
     * screen.
     */
    private String images = "";
    private String phone = "";
    private LinearLayout llPhone;
    private ImageView ivNavigation;
    /**
     * Latitude and longitude strings from the last detail load; they stay null until that load
     * succeeds.
     */
    private String wd;
    private String jd;
    /**
     * User id of the entry being shown, taken from the intent; every request on this page is keyed
     * by it.
     */
    private String userid1 = "";
    /**
     * 0 when the viewer has not bookmarked the entry, 1 when they have, as reported by the last
     * detail load.
     */
    private int isCollect;
    private HongganServiceMineAdapter serviceAdapter;
    private List<HongganServiceBean.Rows> serviceList = new ArrayList<>();
    private SmartRefreshLayout smartRefresh;
    /**
     * Total number of service rows on the server, from the latest page response.
     */
    private int totalSize = 10;
    /**
     * Next page to request, 1-based; reset to 1 on refresh and advanced only while rows remain.
     */
    int mPage = 1;
    /**
     * Page size for the service list.
     */
    int rows = 100;
    /**
     * Set once the pages fetched so far cover the server total, so that further load-more gestures
     * just close the spinner.
     */
    private boolean isLoadAll = false;
    int LOAD_MORE = 2 ;
    int page_type = 1 ;
    int LOAD_REFRESH = 1 ;
    /**
     * Stays null when the entry has no type-1 image; the banner click still opens the viewer with
     * that null path.
     */
    private String bannerImagePath;

    @Override
    public Resources getResources() {
        // Adjusts the shared Resources object in place, so every lookup through this activity sees
        // the chosen font scale: 1.5 when the inherited isbig flag is "1", otherwise 1.
        final Resources resources = super.getResources();
        final Configuration configuration = resources.getConfiguration();
        if (isbig.equals("1")) {
            configuration.fontScale = 1.5f;
        }else{
            configuration.fontScale = 1f;
        }
        // updateConfiguration applies the altered fontScale to these resources; without it the
        // change to the configuration object would not take effect.
        resources.updateConfiguration(configuration,
                resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_yellow_page_detail;
    }
    /**
     * Binds every view field; it must run before getDataFromIntent and setRecyclerView, which use
     * these views.
     */
    private void findViews(){
        ivBack = (ImageView)findViewById(R.id.iv_back);
        tvEdit = (TextView)findViewById(R.id.tv_edit);
        tvCollect = (TextView)findViewById(R.id.tv_collect);
        banner = (ImageView)findViewById(R.id.banner);
        tvName = (TextView)findViewById(R.id.tv_name);
        tvHyd = (TextView)findViewById(R.id.tv_hyd);
        tvAddress = (TextView)findViewById(R.id.tv_address);
        tvCollectPerson = (TextView)findViewById(R.id.tv_collect_person);
        tvContent = (TextView)findViewById(R.id.tv_content);
        tvFw = (TextView)findViewById(R.id.tv_fw);
        tvStar = (TextView)findViewById(R.id.tv_star);
        rbStar = (RatingBar)findViewById(R.id.rb_star);
        rvImage3 = (RecyclerView)findViewById(R.id.rv_image_3);
        rvImage4 = (RecyclerView)findViewById(R.id.rv_image_4);
        rvImage5 = (RecyclerView)findViewById(R.id.rv_image_5);
        rvImage2 = (RecyclerView)findViewById(R.id.rv_image_2);
        rvService = (RecyclerView)findViewById(R.id.rv_service);
        llPhone = (LinearLayout) findViewById(R.id.ll_phone);
        ivNavigation = (ImageView) findViewById(R.id.iv_navigation);
        smartRefresh = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
    }

    @Override
    protected void setEvent() {
        ivBack.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
        ivNavigation.setOnClickListener(this);
        banner.setOnClickListener(this);
        // Pull-down reloads the service list from page 1; pull-up asks for the next page.
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getService(LOAD_REFRESH);
            }
        });
        smartRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                getService(LOAD_MORE);
            }
        });
    }

    @Override
    protected void initView() {
        // findViews comes before getDataFromIntent because the latter changes the edit and collect
        // buttons, and setRecyclerView comes before getService because the service callback
        // notifies serviceAdapter.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_green1), 0);
        findViews();
        getDataFromIntent();
        setRecyclerView();
        getService(LOAD_REFRESH);
    }

    /**
     * Closes the spinner that belongs to the gesture that started the request, after a 500 ms
     * delay.
     */
    private void finishRefresh(int type){
        if (type == LOAD_REFRESH){
            smartRefresh.finishRefresh(500);
        }else {
            smartRefresh.finishLoadmore(500);
        }
    }

    /**
     * Loads one page of the service list for userid1; a refresh clears the end-of-data flag and
     * restarts at page 1, while load-more fetches mPage.
     */
    private void getService(final int type) {
        if (type == LOAD_REFRESH) {
            mPage = 1;
            isLoadAll = false;
        }
        // Once everything is loaded, no request is sent, but the spinner must still be closed or
        // it would keep spinning.
        if (isLoadAll){
            finishRefresh(type);
            return;
        }
        ApiManager.getInstance().httpService().dryingOrder_appFindAll2(userid1, 0, 1, 2, mPage, rows)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HongganServiceBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                        // Success and failure both close the spinner.
                        finishRefresh(type);
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                        finishRefresh(type);
                    }

                    @Override
                    public void onNext(HongganServiceBean hongganServiceBean) {
                        if (hongganServiceBean == null){
                            return;
                        }
                        totalSize = hongganServiceBean.getTotal();
                        // Example with rows = 100 and total 150: after page 1, 150 <= 100 is
                        // false, so mPage becomes 2; after page 2, 150 <= 200 is true, so
                        // isLoadAll is set and later load-more gestures stop at the check above.
                        if (totalSize <= mPage * rows) {
                            isLoadAll = true;
                        } else {
                            isLoadAll = false;
                            mPage++;
                        }
                        // The page counter has already moved forward at this point, even when no
                        // rows came back.
                        if (hongganServiceBean.getRows() == null){
                            return;
                        }
                        // a refresh starts the list over
                        if (type == LOAD_REFRESH) {
                            serviceList.clear();
                        }
                        // Rows are appended, so on load-more the new page follows the pages
                        // already shown.
                        for (int i = 0; i < hongganServiceBean.getRows().size(); i++) {
                            serviceList.add(hongganServiceBean.getRows().get(i));
                        }
                        serviceAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void getDataFromIntent(){
        // Comparing this id with the inherited userid tells whether viewers are looking at their
        // own entry: they get an edit button and no bookmark button; anyone else gets a report
        // button and the bookmark button.
        userid1 = DataHandleUtil.handleNull(getIntent().getStringExtra("userid"));
        if (userid1.equals(userid)){
            //本人
            tvEdit.setText("编辑");
            tvCollect.setVisibility(View.GONE);
        }else {
            tvEdit.setText("举报");
            tvCollect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also shows changes saved on the edit screen when the user
        // comes back to this page.
        getDataFromServer();
    }

    /**
     * Each grid gets the image list field that getDataFromServer later fills; type-1 images have
     * no grid because they feed the banner.
     */
    private void setRecyclerView(){
        rvImage2.setLayoutManager(new GridLayoutManager(context, 2));
        mAdapter2 = new ImageAdapter(context, imageList2, false);
        rvImage2.setAdapter(mAdapter2);

        rvImage3.setLayoutManager(new GridLayoutManager(context, 2));
        mAdapter3 = new ImageAdapter(context, imageList3, false);
        rvImage3.setAdapter(mAdapter3);

        rvImage4.setLayoutManager(new GridLayoutManager(context, 2));
        mAdapter4 = new ImageAdapter(context, imageList4, false);
        rvImage4.setAdapter(mAdapter4);

        rvImage5.setLayoutManager(new GridLayoutManager(context, 2));
        mAdapter5 = new ImageAdapter(context, imageList5, false);
        rvImage5.setAdapter(mAdapter5);

        rvService.setLayoutManager(new LinearLayoutManager(context));
        serviceAdapter = new HongganServiceMineAdapter(context, serviceList);
        rvService.setAdapter(serviceAdapter);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                // The same button edits or reports, chosen by the same id comparison as in
                // getDataFromIntent.
                if (userid1.equals(userid)) {
                    intent = new Intent(context, UpdateYellowPageActivity.class);
                    // The edit screen is seeded with the displayed text and with the images JSON
                    // and phone saved by the last detail load.
                    intent.putExtra("name", tvName.getText().toString().trim());
                    intent.putExtra("address", tvAddress.getText().toString().trim());
                    intent.putExtra("content", tvContent.getText().toString().trim());
                    intent.putExtra("images", images);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                }else {
                    intent = new Intent(context, ReportActivity.class);
                    intent.putExtra("personId", userid1);
                    intent.putExtra("realname1", tvName.getText().toString().trim());
                    // Tells the report screen that the report concerns an enterprise entry, with
                    // userid1 as the reported person.
                    intent.putExtra("type","ENTERPRISEINFO");
                    startActivity(intent);
                }
                break;
            case R.id.ll_phone:
                toCallPhone();
                break;
            case R.id.tv_collect:
                collect(userid1);
                break;
            case R.id.iv_navigation:
                try {
                    // The dialog is stored in a field so the route-plan listener can dismiss it
                    // when planning ends.
                    progress = new ProgressDialog.Builder(context).create();
                    progress.show();
                    // If the coordinates are not loaded yet or do not parse, the Double.valueOf
                    // call inside throws, and the catch below closes the dialog.
                    routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL, wd, jd, "终点");

                } catch (Exception e) {
                    e.printStackTrace();
                    if (progress != null) {
                        progress.dismiss();
                    }
                }
                break;
            case R.id.banner:
                Intent intent1 = new Intent(context,ImageBigActivity.class);
                intent1.putExtra("imagePath", bannerImagePath);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the bookmark for userid1; the id parameter is not read. With isCollect 0 it sends
     * status 1, otherwise status 2.
     */
    private void collect(String id){
        int status = isCollect == 0 ? 1 : 2;
        ApiManager.getInstance().httpService().news_shouCang(userid1,3,status)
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
                    public void onNext(ResultBean2 resultBean2) {
                        if (resultBean2 == null){
                            return;
                        }
                        // Rather than flipping the label locally, it reloads the detail so that
                        // the label, isCollect and the bookmark count all come from the server.
                        getDataFromServer();
                    }
                });
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call; if the phone
     * was never loaded the URI is just "tel:".
     */
    private void toCallPhone() {
        //意图启动拨号界面
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * Fetches the entry's profile and fills the page; nothing on the page changes on error or on a
     * null body.
     */
    private void getDataFromServer(){
        ApiManager.getInstance().httpService().user_getQiyeDetail(userid1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<YellowPageDetailBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(YellowPageDetailBean bean) {
                        if (bean == null){
                            return;
                        }
                        phone = DataHandleUtil.handleNull(bean.getTelphone());
                        tvName.setText(DataHandleUtil.handleNull(bean.getRealname()));
                        tvAddress.setText(DataHandleUtil.handleNull(bean.getAddress()));
                        tvHyd.setText("活跃度" + DataHandleUtil.handleNUllToInt(bean.getActivenu()));
                        tvCollectPerson.setText("已有" + DataHandleUtil.handleNUllToInt(bean.getCollectnum()) + "人收藏");
                        tvContent.setText(DataHandleUtil.handleNull(bean.getErterprisedetail()));
                        // Each enabled service flag appends "/" and its label, so flags for seed
                        // supply and drying give "/供种/烘干", with the leading slash; with no flags
                        // set the placeholder text is shown instead.
                        String serviceText = "";
                        if (DataHandleUtil.handleNUllToInt(bean.getIsgongzhong()) == 1){
                            serviceText += "/供种";
                        }
                        if (DataHandleUtil.handleNUllToInt(bean.getIsnongji()) == 1){
                            serviceText += "/农机";
                        }
                        if (DataHandleUtil.handleNUllToInt(bean.getIsnongzi()) == 1){
                            serviceText += "/农资";
                        }
                        if (DataHandleUtil.handleNUllToInt(bean.getIshonggan()) == 1){
                            serviceText += "/烘干";
                        }
                        if (DataHandleUtil.handleNUllToInt(bean.getIszhengli()) == 1){
                            serviceText += "/整理";
                        }
                        if (DataHandleUtil.handleNUllToInt(bean.getIsrengong()) == 1){
                            serviceText += "/人工";
                        }
                        if (DataHandleUtil.handleNUllToInt(bean.getIsqita()) == 1){
                            serviceText += "/其他";
                        }
                        if (serviceText.equals("")){
                            serviceText = "暂未设置";
                        }
                        tvFw.setText(serviceText);
                        // A null bookmark flag counts as not bookmarked here only if
                        // handleNUllToInt maps it to 0.
                        if (DataHandleUtil.handleNUllToInt(bean.getIscollect()) == 0){
                            //没有收藏
                            isCollect = 0;
                            tvCollect.setText("收藏");
                        }else {
                            isCollect = 1;
                            tvCollect.setText("取消收藏");
                        }

                        // When the response carries no image list, the previous images, banner and
                        // JSON stay as they were.
                        if (bean.getImages() != null) {
                            images = new Gson().toJson(bean.getImages());
                            // The lists are cleared and refilled in place; they are the same list
                            // objects given to the adapters in setRecyclerView, which are notified
                            // afterwards.
                            imageList1.clear();
                            imageList2.clear();
                            imageList3.clear();
                            imageList4.clear();
                            imageList5.clear();
                            for (int i = 0;i < bean.getImages().size();i++){
                                // Images of an unknown type are dropped.
                                switch (DataHandleUtil.handleNUllToInt(bean.getImages().get(i).getType())){
                                    case 1:
                                        imageList1.add(Contants.BASE_URL + bean.getImages().get(i).getUrl());
                                        break;
                                    case 2:
                                        imageList2.add(bean.getImages().get(i).getUrl());
                                        break;
                                    case 3:
                                        imageList3.add(bean.getImages().get(i).getUrl());
                                        break;
                                    case 4:
                                        imageList4.add(bean.getImages().get(i).getUrl());
                                        break;
                                    case 5:
                                        imageList5.add(bean.getImages().get(i).getUrl());
                                        break;
                                    default:
                                        break;
                                }
                            }
                            mAdapter2.notifyDataSetChanged();
                            mAdapter3.notifyDataSetChanged();
                            mAdapter4.notifyDataSetChanged();
                            mAdapter5.notifyDataSetChanged();
                            if (imageList1 != null && imageList1.size() > 0) {
                                bannerImagePath = imageList1.get(0);
                                Glide.with(context)
                                        .load(imageList1.get(0))
                                        .into(banner);
                            }
                        }
                        //评分
                        Float rate = 0.0f;
                        // The double is passed through its decimal string to get a float for the
                        // RatingBar, for example 4.5 becomes "4.5" and then 4.5f; if parsing
                        // fails, the rating stays 0.
                        double avgapprasise = bean.getAvgapprasise();
                        try {
                            rate = Float.valueOf("" + avgapprasise);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tvStar.setText(bean.getAvgapprasise() + "");
                        rbStar.setRating(rate);

                        // Saved for the navigation button, since routeplanToNavi reads wd and jd
                        // when it is tapped.
                        wd = bean.getLatitude();
                        jd = bean.getLongitude();
                    }
                });
    }

    /**
     * Handed to launchNavigator; it ignores every navigation event.
     */
    private BaiduNaviManager.NavEventListener eventListerner = new BaiduNaviManager.NavEventListener() {
        @Override
        public void onCommonEventCall(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * Bundle key under which the start node is passed to BNDemoGuideActivity.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";

    private ProgressDialog progress;


    /**
     * Plans a route from the location stored on the application object to the given point, both
     * using the given coordinate type; the parameters shadow the fields of the same name.
     */
    public void routeplanToNavi(BNRoutePlanNode.CoordinateType mCoordinateType, String wd, String jd, String name) {
        MyApplicantion application = (MyApplicantion) getApplication();
        Double lon = application.getLon();
        Double lat = application.getLat();
        BNRoutePlanNode sNode = new BNRoutePlanNode(lon, lat, "我的位置", null, mCoordinateType);

        // Longitude comes first, matching the start node built from (lon, lat); Double.valueOf
        // throws when either string is null or not a number.
        BNRoutePlanNode eNode = new BNRoutePlanNode(Double.valueOf(jd), Double.valueOf(wd), name, null, mCoordinateType);

        Log.d("--->>>", "endLocation:" + name);

        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            // Starts planning; the outcome comes back through DemoRoutePlanListener, which also
            // closes the progress dialog.
            BaiduNaviManager.getInstance().launchNavigator((Activity) context, list, 1, true, new DemoRoutePlanListener(sNode), eventListerner);
        } else {
            progress.dismiss();
        }
    }

    /**
     * Receives the planning result; in both outcomes it dismisses the progress dialog that onClick
     * opened.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            // Opens the guidance screen, passing the start node given to the constructor under
            // ROUTE_PLAN_NODE.
            Intent intent = new Intent(context, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
            progress.dismiss();
        }

        @Override
        public void onRoutePlanFailed() {
            progress.dismiss();
            // Shows a short toast telling the user that route planning failed.
            Toast.makeText(context, "算路失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes this screen, the same as the back arrow.
     */
    public void history_back(View v) {
        finish();// 返回原界面
    }

    /**
     * Implements every TTS player callback by only logging it; playTTSText and getTTSState both
     * report 1.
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
     * Logs the start of TTS playback for message 1 and its end for message 2, and ignores any
     * other message.
     */
    private Handler ttsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
}
