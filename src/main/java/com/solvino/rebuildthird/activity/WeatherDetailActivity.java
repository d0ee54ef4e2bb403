/*
 * Shows one row of the same news list in detail and lets the user step to neighbouring rows and
 * toggle a collected flag. initView reads the starting index from the "position" extra and
 * requests the list again with the "searchStr" extra. When the reply arrives, the row at that
 * index fills the header, the text and a WebView page built from its newsid, and the previous and
 * next buttons are labelled with the neighbouring subjects. Each shown row is reported as read
 * through DBManager.readNumber. collectState remembers collect results from this visit by newsid,
 * so stepping back to a row shows the state set here rather than the one in the reply.
 */
package com.solvino.rebuildthird.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvino.rebuild.util.Contants;
import com.solvino.R;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuildthird.bean.BannerBean;
import com.solvino.rebuildthird.bean.ResultBean2;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;
import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description: 粮情详情页面
 */
public class WeatherDetailActivity extends BaseActivity implements View.OnClickListener {


    private ImageView ivBack;
    private TextView tvCollect;
    private TextView tvTitle;
    private TextView tvHeader;
    private TextView tvContent;
    private WebView wvContent;
    private TextView tvLast;
    private TextView tvNext;
    /**
     * Filled once from the reply; the display and the previous and next buttons all index into it
     * by mPosition.
     */
    private List<BannerBean.Rows> topList = new ArrayList<>();
    /**
     * Index of the shown row in topList; it starts from the "position" extra and moves by one per
     * button press.
     */
    private int mPosition;
    /**
     * 0 means not collected; any other value means collected, both for the label and for the
     * request collect() sends.
     */
    private int iscollect;
    private String title;
    private String content;
    /**
     * Id of the shown row as a string, used for the page URL, the collect request and the
     * collectState keys.
     */
    private String newsid;
    /**
     * Read from the "sessionid" preference in initView and passed to readNumber.
     */
    String session;
    private Subscription newsSubscription;
    /**
     * Maps newsid to the state sent by a collect during this visit, 1 for collected and 0 for not;
     * it overrides the reply's iscollect when stepping to that row.
     */
    private Map<String, Integer> collectState = new HashMap<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_weather_detail;
    }

    /**
     * 查找View
     */
    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvCollect = (TextView) findViewById(R.id.tv_collect);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvHeader = (TextView) findViewById(R.id.tv_header);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvLast = (TextView) findViewById(R.id.tv_last);
        tvNext = (TextView) findViewById(R.id.tv_next);
        wvContent = (WebView) findViewById(R.id.wv_content);
    }

    @Override
    protected void setEvent() {
        ivBack.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
        tvLast.setOnClickListener(this);
        tvNext.setOnClickListener(this);

    }

    @Override
    protected void initView() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_green1), 0);
        // Read before the request, whose reply calls setRead with this session.
        session = sp_user.getString("sessionid", "");
        findViews();
        // mPosition is set before the request so the reply can index topList with it.
        getDataFromIntent();
        getDataFromServer();
        setData();
    }

    private void getDataFromServer() {
        // Uses the same endpoint and first two arguments as the list screen, with the search
        // string passed through the intent, so the "position" extra picks the same row only if
        // this reply lists rows in the same order.
        newsSubscription = ApiManager.getInstance().httpService()
                .news_findLiangQingNews("", 10, getIntent().getStringExtra("searchStr"))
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
                    public void onNext(BannerBean bannerBean) {
                        if (bannerBean == null) {
                            return;
                        }
                        if (bannerBean.getRows() == null) {
                            return;
                        }
                        // Rows are appended to topList, which starts empty because this request is
                        // made once per activity.
                        for (BannerBean.Rows row : bannerBean.getRows()) {
                            topList.add(row);
                        }
                        // The index is not range-checked; it relies on the reply holding at least
                        // mPosition + 1 rows.
                        tvHeader.setText(topList.get(mPosition).getSubject());
                        tvContent.setText(topList.get(mPosition).getContent());
                        newsid = "" + topList.get(mPosition).getNewsid();
                        // The page URL is BASE_URL followed by news_detailforApp?id= and the
                        // newsid; for example, newsid 42 ends the URL with
                        // news_detailforApp?id=42.
                        wvContent.loadUrl(Contants.BASE_URL + "news_detailforApp?id=" + newsid);
                        //设置已阅
                        setRead();

                        // With 10 rows, index 0 hides the previous button and labels next with row
                        // 1; index 9 hides next and labels previous with row 8.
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

                        // The first state comes only from the reply, since collectState is still
                        // empty at this point.
                        iscollect = DataHandleUtil.handleNUllToInt(topList.get(mPosition).getIscollect());
                        if (iscollect == 0) {
                            tvCollect.setText("收藏");
                        } else {
                            tvCollect.setText("取消收藏");
                        }

                    }
                });
    }

    /**
     * 已阅
     */
    private void setRead() {
        // Reports the row at mPosition as read; both callbacks are empty, so the outcome is
        // ignored and nothing on screen changes.
        String id = "" + topList.get(mPosition).getNewsid();
        DBManager.readNumber(session, id, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void getDataFromIntent() {
        // Defaults to 0 when the extra is missing.
        mPosition = getIntent().getIntExtra("position", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_collect:
                //收藏
                collect();
                break;
            case R.id.tv_last:
                //大于0才可以往前
                if (mPosition != 0) {
                    // Repeats the reply's display steps for the new index, then applies
                    // collectState and marks the row read.
                    mPosition--;
                    tvHeader.setText(topList.get(mPosition).getSubject());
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

                    iscollect = DataHandleUtil.handleNUllToInt(topList.get(mPosition).getIscollect());
                    // A collect made during this visit takes precedence over the reply's iscollect
                    // for that row, because collect() never updates topList.
                    if (collectState.containsKey(newsid)) {
                        iscollect = collectState.get(newsid);
                    }
                    if (iscollect == 0) {
                        tvCollect.setText("收藏");
                    } else {
                        tvCollect.setText("取消收藏");
                    }
                    setRead();
                }
                break;
            case R.id.tv_next:
                //不等于size-1才可以往后
                if (mPosition != topList.size() - 1) {
                    // Same steps as going back, for the following row; the guard keeps mPosition
                    // at most size - 1.
                    mPosition++;
                    tvHeader.setText(topList.get(mPosition).getSubject());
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

                    iscollect = DataHandleUtil.handleNUllToInt(topList.get(mPosition).getIscollect());
                    if (collectState.containsKey(newsid)) {
                        iscollect = collectState.get(newsid);
                    }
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
        // status is what the request asks for: 1 to collect when iscollect is 0, and 2 to
        // uncollect otherwise.
        int status = 2;
        if (iscollect == 0) {
            status = 1;
        }
        // The id and target state are captured now, so the reply is recorded for the row that was
        // shown when the tap happened.
        final String id = newsid;
        // Maps the request code to the stored flag: status 1 gives state 1, and status 2 gives
        // state 0.
        final int state = status == 1 ? 1 : 0;
        ApiManager.getInstance().httpService()
                .news_shouCang(newsid, 1, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultBean2>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request changes nothing: the label and iscollect keep their
                        // previous values.
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(ResultBean2 resultBean2) {
                        if (resultBean2 == null) {
                            return;
                        }
                        L.e("" + resultBean2.getMessage());
                        // Any non-null reply sets the local state and the label to the action that
                        // was sent. The message is only logged.
                        collectState.put(id, state);
                        // With iscollect 0, a tap sends status 1, gets state 1 and shows the
                        // uncollect label; the next tap then sends status 2 and sets state 0.
                        if (state == 1) {
                            iscollect = 1;
                            tvCollect.setText("取消收藏");
                        } else {
                            iscollect = 0;
                            tvCollect.setText("收藏");
                        }
                    }
                });
    }

    private void setData() {

    }

    @Override
    protected void onDestroy() {
        // Drops a pending list reply so it does not touch views after the activity is destroyed.
        if (newsSubscription != null) {
            newsSubscription.unsubscribe();
        }
        super.onDestroy();
    }


}
