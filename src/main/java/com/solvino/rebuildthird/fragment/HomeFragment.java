/*
 * Builds the home screen: an image carousel, a scrolling line of supply-and-demand headlines, a
 * list of news rows, a grid of feature shortcuts, a city picker, a temperature label and an
 * unread-message dot. initView binds the views, reads stored user data and resolves the current
 * city from a bundled city list. It then fires separate RxJava requests whose results arrive on
 * the main thread, refill shared lists and refresh their views. The field cityids is the shared
 * state that most requests send. Choosing a city posts EventBus code 4, which this fragment also
 * receives and uses to reload the marquee, news rows, banner and weather.
 */
package com.solvino.rebuildthird.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.gongwen.marqueen.util.OnItemClickListener;
import com.solvino.rebuild.util.Contants;
import com.solvino.R;
import com.solvino.activity.ElectronicMapActivity;
import com.solvino.activity.MessageActivity;
import com.solvino.activity.PriceCalculateActivity;
import com.solvino.adapter.GridAdapter;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.activity.MyQuestionActivity;
import com.solvino.rebuild.activity.PlantingOrdersActivity;
import com.solvino.rebuild.activity.SupplyAndDemandActivity;
import com.solvino.rebuild.activity.SupplyAndDemandDetailsActivity;
import com.solvino.rebuild.bean.ret.Result;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.activity.HongganServiceActivity;
import com.solvino.rebuildthird.activity.LiangShiTopActivity;
import com.solvino.rebuildthird.activity.MainActivity;
import com.solvino.rebuildthird.activity.MenuActivity;
import com.solvino.rebuildthird.activity.NewsDetailActivity;
import com.solvino.rebuildthird.activity.PriceTrendActivity;
import com.solvino.rebuildthird.activity.SearchActivity;
import com.solvino.rebuildthird.activity.SellActivity;
import com.solvino.rebuildthird.activity.WeatherActivity;
import com.solvino.rebuildthird.adapter.HomeTopAdapter;
import com.solvino.rebuildthird.bean.BannerBean;
import com.solvino.rebuildthird.bean.MarqueeViewBean;
import com.solvino.rebuildthird.bean.MenuBean;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.solvino.rebuildthird.bean.Weather2Bean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.solvino.rebuildthird.util.GlideImageLoader;
import com.solvino.rebuildthird.util.NoScrollGridView;
import com.nostra13.universalimageloader.utils.L;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述：首页
 *
 */

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private Banner banner;//轮播图
    private NoScrollGridView gridView;
    /**
     * Grid items as maps with keys "text" and "image", rebuilt by setGridView. The click handler
     * reads "text" at the clicked position, so the order here is the on-screen tile order.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();//放gv数据的map
    private GridAdapter adapter;
    private SimpleMarqueeView marqueeView;
    /**
     * Marquee lines, at most three, built by getMarqueeData and handed to a new factory in
     * setMarqueeView.
     */
    ArrayList<String> marqueeData = new ArrayList<>();
    /**
     * The six show/noShow lists are filled in parallel by getMenus: entry i of showMenus,
     * showMenuImages and showMenusIndex describe one menu, and the same holds for the noShow
     * lists. All six are passed to MenuActivity from the "其他" tile.
     */
    ArrayList<String> showMenus = new ArrayList<>();
    ArrayList<String> noShowMenus = new ArrayList<>();
    ArrayList<Integer> showMenuImages = new ArrayList<>();
    ArrayList<Integer> showMenusIndex = new ArrayList<>();
    ArrayList<Integer> noShowMenusIndex = new ArrayList<>();
    ArrayList<Integer> noShowMenuImages = new ArrayList<>();
    /**
     * Fixed catalog of thirteen menus. The three lists are parallel, and server menu id n maps to
     * index n - 1: id 4 gives "农业气象", R.mipmap.p_nyqx_icon and index value 4.
     */
    final List<String> menus = Arrays.asList("收购政策", "质价标准", "库点导航", "农业气象", "价格走势",
            "卖粮预约", "烘干服务", "产销衔接", "订单种植", "问卷调查", "价格测算", "粮情快讯", "企业黄页");
    final List<Integer> menusIndex = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);
    final List<Integer> menuImages = Arrays.asList(R.mipmap.p_sgzc_icon, R.mipmap.p_zjbz_icon,
            R.mipmap.p_kddh_icon, R.mipmap.p_nyqx_icon, R.mipmap.p_jgzs_icon, R.mipmap.p_mlyy_icon,
            R.mipmap.p_hgfw_icon, R.mipmap.p_cxlj_icon, R.mipmap.icon_main_2, R.mipmap.icon_main_3,
            R.mipmap.icon_main_7, R.mipmap.main_08, R.mipmap.p_more_icon);
    private LinearLayout llSearch;
    private RecyclerView rvTop;
    private TextView tvMore;
    private TextView tvCity;
    /**
     * City id sent with most requests. It starts from MainActivity.cityids and changes when a city
     * is picked or EventBus code 4 arrives. Null, empty or the text "null" count as no city chosen
     * in selectCity.
     */
    private String cityids; //传服务器的城市id
    /**
     * Backing list shared with HomeTopAdapter. It is cleared and refilled in place before the
     * adapter is notified, so the adapter must keep this same list instance.
     */
    private List<BannerBean.Rows> topList = new ArrayList<>();
    private HomeTopAdapter mTopAdapter;
    private ArrayList<Map<String, String>> cityList = new ArrayList<>(); // 放城市列表的map
    private HashMap<String, String> cityMap = new HashMap<String, String>(); //中间vlaue
    private JSONObject areaObj; //城市和id的jsonobj
    /**
     * Parallel arrays built by getCity: namestr[k] is the label shown in the dialog, and idstr[k]
     * is the id stored when that label is picked.
     */
    private String[] namestr, idstr;
    private String userlevel;
    /**
     * Index into namestr/idstr of the current city, used to preselect the dialog row. It stays 0
     * if the current id never matches an entry.
     */
    private int selectid; //选中城市的下标

    private ImageView ivMessage;

    /**
     * Full rows of the last marquee response. A marquee click position indexes this list, which
     * lines up because the marquee lines are built from the first rows in order.
     */
    private List<MarqueeViewBean.MarqueeViewB> marqueeDataArr = new ArrayList<>();

    private String[] text;
    private int[] image;
    private Map<String, Object> map;

    private TextView tv_weather;
    private FrameLayout fl_message;
    private TextView tv_message;
    /**
     * Entries carrying the key "isyd", read by setNotice.
     */
    private ArrayList<Map<String, Object>> data4;
    private ImageView iv_msg;

    @Override
    protected int getLayout() {
        return R.layout.fragment_home_third;
    }

    @Override
    protected void initView() {
        // Registration comes first so that events posted during the setup below are received.
        // onDestroy removes it.
        EventBus.getDefault().register(this);
        // Views must be bound before any of the steps below touch them.
        findViews();
        // Must precede getCity, which reads userlevel and cityids, and the requests, which read
        // sp_user.
        getDataFromShared();
        // Sets the tvCity text that getWeather matches against weatherStr, so it has to run before
        // getWeather.
        getCity();
        setBanner();
        setTop();
        // Draws a grid holding only the "其他" tile until getMenus fills the show lists and calls
        // this again.
        setGridView();
        setEvent();
        getDataFromServer();

        getWeather();
    }

    /**
     * Finds the city label in weatherStr and sends the code at the same index. Example: the label
     * "苏州市" matches index 3, so weatherCodeStr[3] is sent. If no name matches, code stays empty
     * and the request is still sent. The temperature is then passed to mHandler as what = 1.
     */
    private void getWeather() {
        String code = "";
        for (int i = 0; i < weatherStr.length; i++) {
            if (weatherStr[i].equals(tvCity.getText().toString().trim())) {
                code = weatherCodeStr[i];
                break;
            }
        }

        ApiManager.getInstance().httpService().news_findWeather(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Weather2Bean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(Weather2Bean responseBody) {
                        // A null response or a missing temperature leaves the previous weather
                        // text as it is.
                        if (responseBody == null) {
                            return;
                        }
                        if (responseBody.getWendu() == null) {
                            return;
                        }
                        Message message = new Message();
                        message.what = 1;
                        message.obj = responseBody.getWendu();
                        mHandler.sendMessage(message);
                    }
                });
    }

    /**
     * The adapter reads topList directly, so getTop only has to update that list and notify. A row
     * click opens NewsDetailActivity with the row position, type 5 and an empty search string.
     */
    private void setTop() {
        rvTop.setLayoutManager(new LinearLayoutManager(context));
        mTopAdapter = new HomeTopAdapter(context, topList, 5);
        rvTop.setAdapter(mTopAdapter);
        mTopAdapter.setOnAttentionClickListener(new HomeTopAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick(int position) {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("type", 5);
                intent.putExtra("searchStr", "");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView. Without it, EventBus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on the main thread. Code 1 reloads the menu grid. Code 2 empties the news rows at once,
     * then reloads them. Code 4 reads the new city from the application object and refreshes every
     * city-dependent part. Other codes, including the 3 posted by the message icon, are ignored
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getCode()) {
            case 1:
                getMenus();
                break;
            case 2:
                topList.clear();
                mTopAdapter.notifyDataSetChanged();
                getTop();
                break;
            case 4:
                // selectCity stores the city name and id in the application object before it posts
                // this event, so they are current here.
                MyApplicantion applicantion = (MyApplicantion) getActivity().getApplication();
                tvCity.setText(applicantion.getCityName());
                cityids = applicantion.getCityId();
                getMarqueeData();
                getTop();
                setBanner();

                getWeather();
                break;
        }
    }

    private void getDataFromShared() {
        // sp_user is assigned here and read later by getMarqueeData, selectCity and onResume, so
        // this method must run first.
        sp_user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        MyApplicantion applicantion = (MyApplicantion) getActivity().getApplication();
        // Empty when no level is stored. getCity compares this value against "1" and "2".
        userlevel = sp_user.getString("userlevel", "");
        //初化城市id信息
        cityids = MainActivity.cityids;
    }

    /**
     * Three independent requests. Their results may arrive in any order, since each one fills only
     * its own view.
     */
    private void getDataFromServer() {
        getMarqueeData();
        getMenus();
        getTop();
    }

    /**
     * Requests news for the current cityids with the value 100, then replaces the contents of
     * topList with the returned rows.
     */
    private void getTop() {
        ApiManager.getInstance().httpService().news_findLiangQingNews(cityids, 100, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BannerBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(BannerBean responseBody) {
                        // Clearing happens before the null checks, so a null or row-less response
                        // leaves the list empty rather than stale.
                        topList.clear();
                        mTopAdapter.notifyDataSetChanged();
                        if (responseBody == null) {
                            return;
                        }
                        if (responseBody.getRows() == null) {
                            return;
                        }
                        for (BannerBean.Rows rows : responseBody.getRows()) {
                            topList.add(rows);
                        }
                        mTopAdapter.notifyDataSetChanged();

                    }
                });
    }

    /**
     * Asks the server for this user's menu ids: getRows holds the shown menus and getRows2 the
     * hidden ones. Each id becomes a label, image and index by subtracting one, and the grid is
     * then rebuilt.
     */
    private void getMenus() {
        ApiManager.getInstance().httpService().appMenu_findAppMenuByUserid(userid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MenuBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(MenuBean responseBody) {
                        // The lists are cleared before the checks. An incomplete response
                        // therefore leaves them empty, but setGridView is not called in that case,
                        // so the grid keeps its old tiles.
                        showMenus.clear();
                        showMenuImages.clear();
                        noShowMenus.clear();
                        noShowMenuImages.clear();
                        showMenusIndex.clear();
                        noShowMenusIndex.clear();
                        if (responseBody == null) {
                            return;
                        }
                        if (responseBody.getRows() == null) {
                            return;
                        }
                        if (responseBody.getRows2() == null) {
                            return;
                        }
                        for (int i = 0; i < responseBody.getRows().size(); i++) {
                            // Only ids 1 to 13 are used, which keeps id - 1 inside the 13-element
                            // catalog; 0, negatives and 14 are skipped. Example: rows [2, 14, 5]
                            // give "质价标准" then "价格走势".
                            if (responseBody.getRows().get(i) <= 13 && responseBody.getRows().get(i) > 0) {
                                showMenus.add(menus.get(responseBody.getRows().get(i) - 1));
                                showMenuImages.add(menuImages.get(responseBody.getRows().get(i) - 1));
                                showMenusIndex.add(menusIndex.get(responseBody.getRows().get(i) - 1));
                            }
                        }

                        for (int j = 0; j < responseBody.getRows2().size(); j++) {
                            if (responseBody.getRows2().get(j) <= 13 && responseBody.getRows2().get(j) > 0) {
                                noShowMenus.add(menus.get(responseBody.getRows2().get(j) - 1));
                                noShowMenuImages.add(menuImages.get(responseBody.getRows2().get(j) - 1));
                                noShowMenusIndex.add(menusIndex.get(responseBody.getRows2().get(j) - 1));
                            }
                        }
                        setGridView();
                    }
                });
    }

    /**
     * Sends the fixed value 4, userid, the stored provinceid (empty when absent) and cityids, then
     * builds at most three marquee lines from the reply.
     */
    private void getMarqueeData() {
        // Cleared when the request is sent, not when the response arrives.
        marqueeData.clear();
        String provinceid = sp_user.getString("provinceid", "");
        ApiManager.getInstance().httpService().releaseGX_findReleaseGX(4, userid, provinceid, cityids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MarqueeViewBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(MarqueeViewBean responseBody) {
                        if (responseBody == null) {
                            return;
                        }
                        if (responseBody.getRows() == null) {
                            return;
                        }

                        // Kept whole so the marquee click handler can reach the row behind each
                        // line.
                        marqueeDataArr = responseBody.getRows();
                        for (int i = 0; i < responseBody.getRows().size(); i++) {
                            // Stops after three lines. A null row also ends the loop, so no row
                            // after it is shown.
                            if (i == 3) {
                                break;
                            }

                            MarqueeViewBean.MarqueeViewB bean = responseBody.getRows().get(i);
                            if (bean == null) {
                                break;
                            }
                            String str = "";
                            // Uses kdmc if present, else username, then appends gxtitle. Example:
                            // kdmc null, username "A", gxtitle "B" gives "* AB".
                            if (bean.getKdmc() == null) {
                                if (bean.getUsername() != null) {
                                    str = bean.getUsername();
                                }
                            } else {
                                str = bean.getKdmc();
                            }
                            if (bean.getGxtitle() != null) {
                                str += bean.getGxtitle();
                            }
                            String title = "* " + str;
                            marqueeData.add(title);
                        }
                        setMarqueeView();
                    }
                });
    }

    /**
     * Routes the four header controls to onClick and attaches the click handlers for marquee lines
     * and grid tiles.
     */
    private void setEvent() {
        llSearch.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        ivMessage.setOnClickListener(this);

        marqueeView.setOnItemClickListener(new OnItemClickListener<TextView, String>() {
            @Override
            public void onItemClickListener(TextView mView, String mData, int mPosition) {
                Intent intent = new Intent(context, SupplyAndDemandDetailsActivity.class);
                intent.putExtra("id", marqueeDataArr.get(mPosition).getGxid());
                startActivity(intent);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatches on the tile label rather than its position, because the tiles vary
                // with the server's menu list. A label not listed here does nothing.
                switch (data.get(position).get("text").toString()) {
                    case "收购政策":
                        // "收购政策" and "质价标准" open the same screen, with tab values 3 and 4.
                        Intent intent = new Intent(context, LiangShiTopActivity.class);
                        intent.putExtra("tab", 3);
                        startActivity(intent);
                        break;
                    case "质价标准":
                        Intent intent1 = new Intent(context, LiangShiTopActivity.class);
                        intent1.putExtra("tab", 4);
                        startActivity(intent1);
                        break;
                    case "库点导航":
                        Intent intent2 = new Intent(context, ElectronicMapActivity.class);
                        startActivity(intent2);
                        break;
                    case "农业气象":
                        Intent intent3 = new Intent(context, WeatherActivity.class);
                        startActivity(intent3);
                        break;
                    case "价格走势":
                        Intent intent4 = new Intent(context, PriceTrendActivity.class);
                        startActivity(intent4);
                        break;
                    case "卖粮预约":
                        Intent intent5 = new Intent(context, SellActivity.class);
                        startActivity(intent5);
                        break;
                    case "烘干服务":
                        Intent intent6 = new Intent(context, HongganServiceActivity.class);
                        startActivity(intent6);
                        break;
                    case "产销衔接":
                        Intent intent7 = new Intent(context, SupplyAndDemandActivity.class);
                        startActivity(intent7);
                        break;
                    case "订单种植":
                        Intent intent8 = new Intent(context, PlantingOrdersActivity.class);
                        startActivity(intent8);
                        break;
                    case "问卷调查":
                        Intent intent9 = new Intent(context, MyQuestionActivity.class);
                        startActivity(intent9);
                        break;
                    case "价格测算":
                        Intent intent10 = new Intent(context, PriceCalculateActivity.class);
                        intent10.putExtra("title", "价格测算");
                        intent10.putExtra("flag", "1");
                        startActivity(intent10);
                        break;
                    case "粮情快讯":
                        Intent intent11 = new Intent(context, MessageActivity.class);
                        intent11.putExtra("title", "粮情快讯");
                        startActivity(intent11);
                        break;
                    case "企业黄页":
                        // This tile only shows a toast and opens no screen.
                        ToastUtil.toast(context, "暂无页面");
                        break;
                    case "其他":
                        // Passes all six menu lists so MenuActivity receives both the shown and
                        // the hidden menus with their images and ids. It is started through
                        // context, unlike the other tiles.
                        Intent intent12 = new Intent(context, MenuActivity.class);
                        intent12.putIntegerArrayListExtra("showMenuImages", showMenuImages);
                        intent12.putIntegerArrayListExtra("noShowMenuImages", noShowMenuImages);
                        intent12.putIntegerArrayListExtra("showMenusIndex", showMenusIndex);
                        intent12.putIntegerArrayListExtra("noShowMenusIndex", noShowMenusIndex);
                        intent12.putStringArrayListExtra("showMenus", showMenus);
                        intent12.putStringArrayListExtra("noShowMenus", noShowMenus);
                        context.startActivity(intent12);
                        break;
                }
            }
        });
    }

    /**
     * Builds a new factory from the current marqueeData on each call and restarts flipping, so
     * every marquee refresh replaces the old lines.
     */
    private void setMarqueeView() {
        SimpleMF<String> marqueeFactory1 = new SimpleMF<>(context);
        marqueeFactory1.setData(marqueeData);
        marqueeView.setMarqueeFactory(marqueeFactory1);
        marqueeView.startFlipping();
    }

    /**
     * Relies on getView(), so it works only once the fragment's view has been created.
     */
    private void findViews() {
        banner = getView().findViewById(R.id.home_banner);
        tvCity = getView().findViewById(R.id.tv_city);
        gridView = getView().findViewById(R.id.home_gridview);
        marqueeView = getView().findViewById(R.id.simpleMarqueeView);
        llSearch = getView().findViewById(R.id.ll_search);
        rvTop = getView().findViewById(R.id.rv_top);
        tvMore = getView().findViewById(R.id.tv_more);
        ivMessage = getView().findViewById(R.id.iv_message);
        tv_weather = getView().findViewById(R.id.tv_weather);
        fl_message = getView().findViewById(R.id.fl_message);
        tv_message = getView().findViewById(R.id.tv_message);
        iv_msg = getView().findViewById(R.id.iv_msg);
    }

    /**
     * 轮播图加载网络图片
     */
    private void setBanner() {
        // Requests news for cityids with the value 90. Images come from at most the first four
        // rows, each URL built by prefixing Contants.BASE_URL to the row's subjecticon.
        ApiManager.getInstance().httpService().news_findLiangQingNews(cityids, 90, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BannerBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(BannerBean responseBody) {
                        if (responseBody == null) {
                            return;
                        }
                        if (responseBody.getRows() == null) {
                            return;
                        }
                        List<String> images = new ArrayList<>();
                        for (int i = 0; i < responseBody.getRows().size(); i++) {
                            if (i == 4) {
                                break;
                            }
                            images.add(Contants.BASE_URL + responseBody.getRows().get(i).getSubjecticon());
                        }
                        // The loader, images and click listener are set again on each response, so
                        // a city change replaces the carousel content.
                        banner.setImageLoader(new GlideImageLoader());
                        banner.setImages(images);
                        banner.start();
                        // The click position indexes this same response's rows. This lines up
                        // because the images were taken from rows 0 to 3 in order. The intent type
                        // 90 matches the value used in the request.
                        banner.setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                Intent intent = new Intent(context, NewsDetailActivity.class);
                                intent.putExtra("type", 90);
                                intent.putExtra("position", position);
                                intent.putExtra("id", DataHandleUtil.handleNull(responseBody.getRows().get(position).getNewsid()));
                                intent.putExtra("iscollect", DataHandleUtil.handleNUllToInt(responseBody.getRows().get(position).getIscollect()));
                                startActivity(intent);
                            }
                        });
                    }
                });
    }

    /**
     * Rebuilds data from the show lists and always appends the "其他" tile last, so the grid holds
     * at least one tile even when no menus arrive. A new GridAdapter is created on each call.
     */
    private void setGridView() {
        data.clear();
        for (int i = 0; i < showMenus.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("text", showMenus.get(i));
            item.put("image", showMenuImages.get(i));
            data.add(item);
        }
        Map<String, Object> item1 = new HashMap<String, Object>();
        item1.put("text", "其他");
        item1.put("image", R.mipmap.p_more_icon);
        data.add(item1);

        adapter = new GridAdapter(data, getActivity());
        gridView.setAdapter(adapter);
    }


    /**
     * 设置监听事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The message icon posts EventBus code 3 instead of starting an activity itself.
        switch (v.getId()) {
            case R.id.ll_search:
                startActivity(new Intent(context, SearchActivity.class));
                break;
            case R.id.tv_more:
                startActivity(new Intent(context, LiangShiTopActivity.class));
                break;
            case R.id.tv_city:
                selectCity(v);
                break;
            case R.id.iv_message:
                EventBus.getDefault().post(new MessageEvent(3, "跳转到消息页"));
                break;
        }
    }


    //选择城市 用Dialog来展示
    private void selectCity(View v) {
        // Shows namestr with selectid preselected. Picking a row stores its id under "cityid" in
        // the "user" preferences, updates cityids and the application object, sets its flag with
        // setSet(1), then posts code 4. This fragment handles that code by reloading everything
        // that depends on the city.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("请选择城市")
                .setIcon(R.mipmap.ic_dialog_info)
                .setCancelable(false)
                .setSingleChoiceItems(namestr, selectid, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplicantion applicantion = (MyApplicantion) getActivity().getApplication();
                        selectid = which;
                        tvCity.setText(namestr[selectid]);
                        SharedPreferences.Editor editor = sp_user.edit();
                        editor.putString("cityid", idstr[selectid]);
                        // commit writes synchronously, so the stored id is in place before the
                        // event below starts the reloads.
                        editor.commit();
                        cityids = idstr[selectid];
                        applicantion.setCityName(namestr[selectid]);
                        applicantion.setCityId(cityids);
                        applicantion.setSet(1);
                        Log.d("TAG", cityids);
                        // Posted only after cityids and the application fields are set, because
                        // the code 4 handler reads them back.
                        EventBus.getDefault().post(new MessageEvent(4, "切换地址"));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // 未选过城市时不允许取消
        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // getButton is called after show(), when the button exists. Replacing its listener skips
        // the default dismiss, so the dialog closes only once a city id is set.
        // setCancelable(false) stops back presses and outside taps from closing it.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cityids == null || cityids.equals("") || cityids.equals("null")) {
                    Toast.makeText(context, "请选择城市！", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 获取城市
     */
    private void getCity() {
        // Reads the bundled asset cities.txt as a JSON array of objects with areaName and areaId,
        // builds cityList and the parallel namestr/idstr arrays, then matches the current cityids.
        // Any read or parse exception is caught and printed.
        try {
            String citiesJson = ConvertUtils.toString(context.getAssets().open("cities.txt"));
            JSONArray jsonArr = JSON.parseArray(citiesJson);
            // 获取城市
            cityList = new ArrayList<Map<String, String>>();
            cityMap = new HashMap<String, String>();
            // Levels "1" and "2" get an extra first entry "江苏省" with id "all". With n cities this
            // gives n + 1 entries, and the first city moves to index 1.
            if (userlevel.equals("2") || userlevel.equals("1")) {
                cityMap.put("name", "江苏省");
                cityMap.put("id", "all");
                cityList.add(cityMap);

                for (int j = 0; j < jsonArr.size(); j++) {
                    cityMap = new HashMap<String, String>();
                    areaObj = jsonArr.getJSONObject(j);
                    cityMap.put("name", areaObj.getString("areaName"));
                    cityMap.put("id", areaObj.getString("areaId"));
                    cityList.add(cityMap);
                }
                //值转换
                namestr = new String[cityList.size()];
                idstr = new String[cityList.size()];
                for (int k = 0; k < cityList.size(); k++) {
                    namestr[k] = cityList.get(k).get("name");
                    idstr[k] = cityList.get(k).get("id");
                }

            } else {
                for (int j = 0; j < jsonArr.size(); j++) {
                    cityMap = new HashMap<String, String>();
                    areaObj = jsonArr.getJSONObject(j);
                    cityMap.put("name", areaObj.getString("areaName"));
                    cityMap.put("id", areaObj.getString("areaId"));
                    cityList.add(cityMap);
                }
                //值转换
                namestr = new String[cityList.size()];
                idstr = new String[cityList.size()];
                for (int k = 0; k < cityList.size(); k++) {
                    namestr[k] = cityList.get(k).get("name");
                    idstr[k] = cityList.get(k).get("id");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Looks for the current id in idstr. On a match it updates the application's names, the
        // city label and selectid. With no match, all of these keep their previous values.
        MyApplicantion applicantion = (MyApplicantion) getActivity().getApplication();
        for (int i = 0; i < idstr.length; i++) {
            if (idstr[i].equals(cityids)) {
                applicantion.setCityName(namestr[i]);
                applicantion.setCityId(cityids);
                applicantion.setCityName2(namestr[i]);
                tvCity.setText(namestr[i]);
                selectid = i;
                break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            DBManager.getMessageForNot(sp_user.getString("sessionid", ""), new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    if (response.body() != null) {
                        String number = response.body().getNumber();
                        if (number != null) {
                            if ("0".equals(number)) {
                                iv_msg.setVisibility(View.GONE);
                            } else {
                                iv_msg.setVisibility(View.VISIBLE);
                            }
                        } else {
                            iv_msg.setVisibility(View.GONE);
                        }
                    } else {
                        iv_msg.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    iv_msg.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the temperature from getWeather as what = 1 and appends "℃" before showing it;
     * other codes are ignored. Returning false lets the Handler's own handleMessage run as well.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                String wendu = (String) msg.obj;
                tv_weather.setText(wendu + "℃");
            }
            return false;
        }
    });

    /**
     * Calls setNotice when it receives what = 3.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 3) {
                setNotice();
            }
            return false;
        }
    });

    /**
     * Hides the dot only when no entry in data4 has "isyd" equal to "0"; the first "0" found shows
     * it. An empty data4 hides the dot.
     */
    private void setNotice() {
        boolean flag = true;
        for (int i = 0; i < data4.size(); i++) {
            if (data4.get(i).get("isyd").equals("0")) {
                flag = false;
                break;
            }
        }
        if (flag) {
            iv_msg.setVisibility(View.GONE);
        } else {
            iv_msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parallel to weatherCodeStr: the name at index i pairs with the code at index i. A name must
     * equal the trimmed city label exactly to match.
     */
    String[] weatherStr = {"南京市", "无锡市", "镇江市", "苏州市", "南通市", "扬州市", "盐城市", "徐州市", "淮安市", "连云港市", "常州市", "泰州市", "宿迁市"};
    String[] weatherCodeStr = {"101190101", "101190201", "101190301", "101190401", "101190501", "101190601", "101190701", "101190801", "101190901", "101191001", "101191101", "101191201", "101191301"};
}
