/*
 * Shows one news item: initView reads title, content, collect state and id from the launching
 * Intent, fills the text views, loads the item's page from the server's news_detailforApp endpoint
 * into the WebView, and reports the view through setRead. The collect toggle and the previous/next
 * bar are hidden at start, though setEvent wires their clicks. getDataFromServer fetches a
 * category's rows into topList and puts the row at mPosition on screen, and the previous/next
 * handlers then walk that list. When the screen stops, it posts an EventBus event with code 2.
 */
package com.solvino.rebuildthird.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.rebuild.util.Contants;
import com.solvino.R;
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
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchNewsDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvCollect;
    private TextView tvTitle;
    private TextView tvHeader;
    private TextView tvContent;
    private TextView tvLast;
    private TextView tvNext;
    private LinearLayout llNext;
    private WebView wvContent;

    /**
     * Category selector that getDataFromServer maps to the category id sent to the server.
     */
    private int type;
    /**
     * Id of the item on screen, used in the WebView URL and sent by setRead and collect; it starts
     * as the Intent's "id" extra and is replaced when server rows arrive.
     */
    private String newsid;
    /**
     * Collect state: 0 shows the collect label and makes collect send status 1, and any other
     * value shows the cancel label and sends status 2.
     */
    private int iscollect;

    private String cityid;
    private String searchStr;
    /**
     * Index into topList of the row on screen; it starts at 0 and is clamped when rows arrive.
     */
    private int mPosition;

    /**
     * Rows from the last server response, walked by the previous/next clicks; getDataFromServer
     * clears it before each request.
     */
    private List<BannerBean.Rows> topList = new ArrayList<>();

    /**
     * Intent values used only for the first render in initView.
     */
    private String title;
    private String content;

    @Override
    protected int getLayout() {
        return R.layout.activity_news_detail;
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvCollect = (TextView) findViewById(R.id.tv_collect);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvHeader = (TextView) findViewById(R.id.tv_header);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvLast = (TextView) findViewById(R.id.tv_last);
        tvNext = (TextView) findViewById(R.id.tv_next);
        llNext = (LinearLayout) findViewById(R.id.ll_next);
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
        findViews();

        // Must follow findViews, because it hides tvCollect and llNext, and must come before
        // setRead and the text setup, which read newsid, iscollect, title and content.
        getDataFromIntent();

        setRead();

        if (iscollect == 0) tvCollect.setText("收藏");
        else tvCollect.setText("取消收藏");

        tvHeader.setText(title);
        tvTitle.setText(title);
        tvContent.setText(content);

        // The page body is rendered from the server, with the id appended to the query string as
        // is.
        wvContent.loadUrl(Contants.BASE_URL + "news_detailforApp?id=" + newsid);
    }

    /**
     * Runs the request on an io thread and handles the reply on the main thread, so the view
     * updates in onNext run on the UI thread.
     */
    private void getDataFromServer() {
        topList.clear();
        // map the news type to the server's category id
        int id = 0;
        // Worked cases: type 3 sends 12, type 5 sends 100, types 11, 15 and 16 are sent unchanged,
        // and any other type sends 0.
        if (type == 1)
            id = 14;
        else if (type == 2)
            id = 13;
        else if (type == 3)
            id = 12;
        else if (type == 4)
            id = 11;
        else if (type == 5)
            id = 100;
        else if (type == 15 || type == 16 || type == 11)
            id = type;
        ApiManager.getInstance().httpService().news_findLiangQingNews(
                cityid, id, searchStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BannerBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged, so topList stays empty after the clear and the
                        // screen keeps its current item.
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(BannerBean bean) {
                        if (bean == null) return;
                        if (bean.getRows() == null) return;
                        for (BannerBean.Rows rows : bean.getRows()) {
                            topList.add(rows);
                        }

                        // An empty result leaves the screen as it was. mPosition is limited to
                        // the last index of the rows just received.
                        if (topList.isEmpty()) return;
                        // Example: with 3 rows and mPosition 5, the index becomes 2 and the last
                        // row is shown.
                        if (mPosition >= topList.size()) mPosition = topList.size() - 1;
                        tvTitle.setText(topList.get(mPosition).getSubject());
                        tvContent.setText(topList.get(mPosition).getContent());

                        // newsid switches to the shown row, so the WebView page, setRead and a
                        // later collect all refer to it.
                        newsid = topList.get(mPosition).getNewsid() + "";
                        wvContent.loadUrl(Contants.BASE_URL + "news_detailforApp?id=" + newsid);

                        setRead();

                        // The labels preview the neighbouring subjects; with 3 rows and mPosition
                        // 1, previous shows row 0 and next shows row 2.
                        if (mPosition == 0) tvLast.setText("上一页：没有了");
                        else tvLast.setText("上一页：" + topList.get(mPosition - 1).getSubject());
                        // topList was cleared before this request, so the rows received make up
                        // the whole list and their last index is the list's end.
                        if (mPosition == bean.getRows().size() - 1)
                            tvNext.setText("下一页：没有了");
                        else tvNext.setText("下一页：" + topList.get(mPosition + 1).getSubject());
                        iscollect = DataHandleUtil.handleNUllToInt(topList.get(mPosition).getIscollect());
                        if (iscollect == 0) tvCollect.setText("收藏");
                        else tvCollect.setText("取消收藏");
                    }
                });
    }

    /**
     * Reports the current newsid together with the stored session id; both the response and any
     * failure are ignored, so nothing on screen depends on this call.
     */
    private void setRead() {
        String sessionid = sp_user.getString("sessionid", "");
        DBManager.readNumber(sessionid, newsid, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
            }
        });
    }

    private void getDataFromIntent() {
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        // A missing iscollect extra counts as 0, the not-collected state.
        iscollect = getIntent().getIntExtra("iscollect", 0);
        newsid = getIntent().getStringExtra("id");

        tvCollect.setVisibility(View.GONE);
        llNext.setVisibility(View.GONE);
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

            case R.id.tv_last:
                // Previous on the first row does nothing; otherwise the index moves back one and
                // both neighbour labels are rebuilt around the new row.
                if (mPosition == 0)
                    break;
                --mPosition;
                tvTitle.setText(topList.get(mPosition).getSubject());
                tvContent.setText(topList.get(mPosition).getContent());

                if (mPosition == 0) tvLast.setText("上一页：没有了");
                else tvLast.setText("上一页：" + topList.get(mPosition - 1).getSubject());
                if (mPosition == topList.size() - 1)
                    tvNext.setText("下一页：没有了");
                else tvNext.setText("下一页：" + topList.get(mPosition + 1).getSubject());

                setRead();
                break;

            case R.id.tv_next:
                // Next stops at the last row of topList.
                if (mPosition == topList.size() - 1)
                    break;
                ++mPosition;
                tvTitle.setText(topList.get(mPosition).getSubject());
                tvContent.setText(topList.get(mPosition).getContent());

                if (mPosition == 0) tvLast.setText("上一页：没有了");
                else tvLast.setText("上一页：" + topList.get(mPosition - 1).getSubject());
                if (mPosition == topList.size() - 1)
                    tvNext.setText("下一页：没有了");
                else tvNext.setText("下一页：" + topList.get(mPosition + 1).getSubject());

                setRead();

                break;
        }
    }

    private void collect() {
        // Status 1 is sent when not collected and 2 when collected.
        int status = 1;
        if (iscollect == 0) status = 1;
        else status = 2;
        ApiManager.getInstance().httpService().news_shouCang(newsid, 1, status).subscribeOn(Schedulers.io())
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
                        // Any non-null reply flips iscollect and the label, whatever its message
                        // says; onError leaves both unchanged.
                        if (resultBean2 == null) return;
                        L.e(resultBean2.getMessage() + "");
                        if (iscollect == 0) {
                            iscollect = 1;
                            tvCollect.setText("取消收藏");
                        } else {
                            iscollect = 0;
                            tvCollect.setText("收藏");
                        }
                    }
                });
    }


    @Override
    protected void onStop() {
        // Runs on every stop, including when another screen covers this one, and posts event code
        // 2 to the default EventBus.
        super.onStop();
        EventBus.getDefault().post(MessageEvent.event(2, "刷新咨询列表"));
    }
}
