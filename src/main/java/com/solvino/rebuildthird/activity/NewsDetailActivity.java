/*
 * Shows one news item and lets the user step to the previous or next item of the same list and
 * mark it as collected. The list comes from the server, filtered by city, a server-side type
 * derived from the Intent's "type", and the search string. mPosition indexes into topList. Each
 * move reloads the WebView from newsid, reports a read through setRead, and shows the collect
 * state. A local per-position map keeps collect changes made on this screen. MessageEvent code 2
 * is posted on EventBus when the screen opens and again each time it stops.
 */
package com.solvino.rebuildthird.activity;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.rebuild.util.Contants;
import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuildthird.bean.BannerBean;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.solvino.rebuildthird.bean.ResultBean2;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;
import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private WebView wvContent;
    private TextView tvTitle;
    private TextView tvCollect;
    private TextView tvHeader;
    private TextView tvContent;
    private TextView tvLast;
    private TextView tvNext;
    private LinearLayout llNext;
    /**
     * Cleared and refilled on each fetch. The previous and next buttons only move inside it, so
     * its size bounds mPosition.
     */
    private List<BannerBean.Rows> topList = new ArrayList<>();
    private String title, content;
    /**
     * mPosition starts from the Intent's "position" extra. type picks both the header text and the
     * server filter.
     */
    private int mPosition, type;
    private String newsid, searchStr, cityid;
    private int iscollect;//是否收藏0否1是
    private SparseIntArray collectChanged = new SparseIntArray();//本页收藏或取消过的条目，按位置记其状态
    /**
     * Kept so onDestroy can unsubscribe, so a late reply cannot write into views of a destroyed
     * activity.
     */
    private Subscription newsSubscription;

    @Override
    protected void setEvent() {
        ivBack.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
        tvLast.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    /**
     * findViews must run before getDataFromIntent, because that method already writes tvHeader.
     * getDataFromServer also needs cityid, type and searchStr from the Intent.
     */
    @Override
    protected void initView() {
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.color_green1), 0);
        findViews();
        getDataFromIntent();
        setWebView();
        getDataFromServer();
        EventBus.getDefault().post(MessageEvent.event(2, "更新首页头条"));
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvCollect = (TextView) findViewById(R.id.tv_collect);
        wvContent = (WebView) findViewById(R.id.wv_content);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvHeader = (TextView) findViewById(R.id.tv_header);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvLast = (TextView) findViewById(R.id.tv_last);
        tvNext = (TextView) findViewById(R.id.tv_next);
        llNext = (LinearLayout) findViewById(R.id.ll_next);
    }

    /**
     * Maps the Intent type to the server type. For example, type 3 sends 12 and type 5 sends 100.
     * Types 11, 15, 16 and 90 pass through unchanged. Type 4 also ends up as 11. Any other type,
     * such as 7, sends 0 and keeps the city id.
     */
    private void getDataFromServer() {
        topList.clear();
        String cityId = cityid;
        int serverType = type;
        if (type == 1) serverType = 14;
        else if (type == 2) serverType = 13;
        else if (type == 3) serverType = 12;
        else if (type == 4) serverType = 11;
        else if (type == 5) serverType = 100;
        else if (type == 15 || type == 16 || type == 11) serverType = type;
        else if (type == 90) serverType = type;
        else if (type == 0) {
            serverType = type;
            cityId = "";
        }
        else serverType = 0;
        newsSubscription = ApiManager.getInstance().httpService().news_findLiangQingNews(cityId, serverType, searchStr)
                .subscribeOn(Schedulers.io())//在io线程中获取网络数据
                .observeOn(AndroidSchedulers.mainThread())//在主线程中执行回调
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
                    public void onNext(BannerBean entity) {
                        if (entity == null) return;
                        if (entity.getRows() == null) return;
                        // The rows are appended to the list cleared at the top of this method, so
                        // topList mirrors only the latest reply.
                        for (BannerBean.Rows rows : entity.getRows()) {
                            topList.add(rows);
                        }
                        // An empty result leaves the screen untouched. mPosition is limited to
                        // the last index of the fetched list.
                        if (topList.size() > 0) {
                            if (mPosition >= topList.size()) mPosition = topList.size() - 1;
                            // The header first shows the section name set in getDataFromIntent.
                            // Once items arrive it is overwritten with the item's subject.
                            tvHeader.setText(topList.get(mPosition).getSubject());
                            tvTitle.setText(topList.get(mPosition).getSubject());
                            tvContent.setText(topList.get(mPosition).getContent());
                            newsid = "" + topList.get(mPosition).getNewsid();
                            wvContent.loadUrl(Contants.BASE_URL + "news_detailforApp?id=" + newsid);
                            setRead();
                            // The neighbour labels come from the list. For example, with 3 items
                            // and mPosition 1, previous shows item 0 and next shows item 2. At
                            // either end, the matching button is hidden.
                            if (mPosition == 0) {
                                tvLast.setVisibility(View.GONE);
                            } else {
                                tvLast.setText("上一页：" + topList.get(mPosition - 1).getSubject());
                                tvLast.setVisibility(View.VISIBLE);
                            }

                            if (mPosition == topList.size() - 1) {
                                tvNext.setVisibility(View.GONE);
                            } else {
                                tvNext.setText("下一页：" + topList.get(mPosition + 1).getSubject());
                                tvNext.setVisibility(View.VISIBLE);
                            }

                            // On first display the collect state comes from the server row.
                            // collectChanged is still empty at this point.
                            iscollect = DataHandleUtil.handleNUllToInt(topList.get(mPosition).getIscollect());
                            if (iscollect == 0) {
                                tvCollect.setText("收藏");
                            } else {
                                tvCollect.setText("取消收藏");
                            }
                        }


                    }
                });
    }

    /**
     * Reports newsid as read using the stored sessionid. Both callbacks are empty, so the outcome
     * does not affect the screen.
     */
    private void setRead() {
        DBManager.readNumber(sp_user.getString("sessionid", ""), newsid, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }
        });
    }

    /**
     * The city id comes from the application object, not the Intent. searchStr may be null if the
     * extra was not given.
     */
    private void getDataFromIntent() {
        cityid = ((MyApplicantion) getApplication()).getCityId();
        searchStr = getIntent().getStringExtra("searchStr");
        mPosition = getIntent().getIntExtra("position", 0);
        type = getIntent().getIntExtra("type", 0);

        // Only the listed types set a header. Types 1 and 5 share one title, as do 4 and 11. Types
        // 0 and 90 keep the layout's text until the fetch replaces it.
        if (type == 1) {
            tvHeader.setText("粮食头条");
        } else if (type == 2) {
            tvHeader.setText("粮情快讯");
        } else if (type == 3) {
            tvHeader.setText("收购政策");
        } else if (type == 4) {
            tvHeader.setText("质价标准");
        } else if (type == 5) {
            tvHeader.setText("粮食头条");
        } else if (type == 15) {
            tvHeader.setText("市场行情");
        } else if (type == 16) {
            tvHeader.setText("市场公告");
        } else if (type == 11) {
            tvHeader.setText("质价标准");
        }

        // Type 0 hides the whole previous/next row, so no stepping happens for it.
        if (type == 0) {
            llNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_collect:
                collect();
                break;
            // The guard keeps mPosition at 0 or above. The steps below repeat what the fetch
            // callback does for the new position, then report the read.
            case R.id.tv_last:
                if (mPosition != 0) {
                    mPosition--;
                    //点击上一页时，界面显示更新
                    tvHeader.setText(topList.get(mPosition).getSubject());
                    tvTitle.setText(topList.get(mPosition).getSubject());
                    tvContent.setText(topList.get(mPosition).getContent());
                    newsid = "" + topList.get(mPosition).getNewsid();
                    wvContent.loadUrl(Contants.BASE_URL + "news_detailforApp?id=" + newsid);

                    if (mPosition == 0) {
                        tvLast.setVisibility(View.GONE);
                    } else {
                        tvLast.setText("上一页：" + topList.get(mPosition - 1).getSubject());
                        tvLast.setVisibility(View.VISIBLE);
                    }

                    if (mPosition == topList.size() - 1) {
                        tvNext.setVisibility(View.GONE);
                    } else {
                        tvNext.setText("下一页：" + topList.get(mPosition + 1).getSubject());
                        tvNext.setVisibility(View.VISIBLE);
                    }

                    // A state changed on this screen wins over the server value. For example, if
                    // item 2 was collected here, collectChanged holds 2→1 and the button shows the
                    // cancel text even though the row still says 0.
                    iscollect = collectChanged.get(mPosition, DataHandleUtil.handleNUllToInt(topList.get(mPosition).getIscollect()));
                    if (iscollect == 0) {
                        tvCollect.setText("收藏");
                    } else {
                        tvCollect.setText("取消收藏");
                    }
                    setRead();
                }
                break;
            // The guard keeps mPosition at the last index or below, so get(mPosition + 1) further
            // down runs only while a next item exists.
            case R.id.tv_next:
                if (mPosition < topList.size() - 1) {
                    mPosition++;
                    //点击下一页时，界面显示更新
                    tvHeader.setText(topList.get(mPosition).getSubject());
                    tvTitle.setText(topList.get(mPosition).getSubject());
                    tvContent.setText(topList.get(mPosition).getContent());
                    newsid = "" + topList.get(mPosition).getNewsid();
                    wvContent.loadUrl(Contants.BASE_URL + "news_detailforApp?id=" + newsid);

                    if (mPosition == 0) {
                        tvLast.setVisibility(View.GONE);
                    } else {
                        tvLast.setText("上一页：" + topList.get(mPosition - 1).getSubject());
                        tvLast.setVisibility(View.VISIBLE);
                    }

                    if (mPosition == topList.size() - 1) {
                        tvNext.setVisibility(View.GONE);
                    } else {
                        tvNext.setText("下一页：" + topList.get(mPosition + 1).getSubject());
                        tvNext.setVisibility(View.VISIBLE);
                    }
                    iscollect = collectChanged.get(mPosition, DataHandleUtil.handleNUllToInt(topList.get(mPosition).getIscollect()));
                    if (iscollect == 0) {
                        tvCollect.setText("收藏");
                    } else {
                        tvCollect.setText("取消收藏");
                    }
                    setRead();
                }
                break;
        }
    }

    /**
     * 收藏
     */
    private void collect() {
        // Picks the request from the current state: not collected sends 1 and collected sends 2.
        // The 1 before it is sent unchanged on both paths.
        int status = iscollect == 0 ? 1 : 2;//1 收藏  2 取消收藏
        ApiManager.getInstance().httpService().news_shouCang(newsid, 1, status)
                .subscribeOn(Schedulers.io())//在io线程中获取网络数据
                .observeOn(AndroidSchedulers.mainThread())//在主线程中执行回调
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
                    public void onNext(ResultBean2 entity) {
                        if (entity == null) return;
                        L.e(entity.getMessage() + "");

                        // Any non-null reply flips the local state and the button text, and keeps it
                        // for this item so previous and next show it again. The reply message is only
                        // logged.
                        if (iscollect == 0) {
                            iscollect = 1;
                            tvCollect.setText("取消收藏");

                        } else {
                            iscollect = 0;
                            tvCollect.setText("收藏");

                        }
                        collectChanged.put(mPosition, iscollect);
                    }
                });
    }

    /**
     * Posts event code 2 on every stop, including when the user leaves without finishing the
     * screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().post(MessageEvent.event(2, "刷新咨询列表"));
    }

    /**
     * Only the list request is cancelled here. Collect requests are not kept, so their replies can
     * still arrive after this point.
     */
    @Override
    protected void onDestroy() {
        if (newsSubscription != null) newsSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_news_detail;
    }

    private void setWebView() {
    }

}
