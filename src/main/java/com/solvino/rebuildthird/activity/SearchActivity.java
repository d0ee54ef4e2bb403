/*
 * Runs a keyword search against the server with paged loading and keeps a short history of past
 * terms. Each searched term is saved in a string set in the "search_history" preferences and shown
 * as tags, and clicking a tag runs that term again. Pull-to-refresh reloads from page one and
 * pull-up loads the next page of ten, both through getDataFromServer, which appends rows to mList
 * and tracks the page number and whether everything is loaded. An EventBus message with code 2
 * also forces a fresh reload.
 */
package com.solvino.rebuildthird.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.adapter.SearchResultAdapter;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.solvino.rebuildthird.bean.SearchResultBean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.nostra13.universalimageloader.utils.L;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import qiu.niorgai.StatusBarCompat;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity {
    private TextView tvSearch;
    private EditText etSearch;
    private ImageView ivBack;
    private ImageView ivDelete;
    private RecyclerView rvSearchResult;

    private SharedPreferences searchPrefs;

    private TagContainerLayout tagHistory;
    private List<String> mTagHistoryList = new ArrayList<>();
    /**
     * In-memory copy of the saved history. It becomes null when the history is deleted and is
     * rebuilt on the next search.
     */
    private HashSet<String> set = new HashSet<>();
    private SmartRefreshLayout smartRefresh;
    private List<SearchResultBean.Rows> mList = new ArrayList<>();
    private SearchResultAdapter mAdapter;

    @Override
    protected int getLayout() {
        return R.layout.activity_search;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so a destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        // Code 2 clears the shown results and reloads page one for the current search text. Other
        // codes are ignored.
        if (messageEvent.getCode() == 2) {

            mList.clear();
            mAdapter.notifyDataSetChanged();
            getDataFromServer(LOAD_REFRESH);
        }
    }

    @Override
    protected void setEvent() {
        tagHistory.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // The term must be in the field before autoRefresh, because the refresh path reads
                // it from etSearch.
                etSearch.setText(text);
                smartRefresh.autoRefresh();
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }
        });

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchStr = etSearch.getText().toString().trim();
                if (!"".equals(searchStr)) {

                    // set is null after the delete button was used, so it is rebuilt here before
                    // the new term is added.
                    if (set == null) {
                        set = new HashSet<>();
                    }
                    // 最多保留 6 条搜索记录
                    List<String> list = new ArrayList<>();
                    list.addAll(set);

                    // With six saved terms, one is dropped before the new term is added, so the
                    // history stays at six. The dropped entry is the first in the HashSet's
                    // iteration order, which does not follow the order the terms were entered.
                    if (list.size() >= 6) {
                        list.remove(0);
                    }
                    set.clear();
                    set.addAll(list);
                    set.add(searchStr);
                    SharedPreferences.Editor edit = searchPrefs.edit();
                    // A new HashSet is passed, so the set handed to the preferences is not the one
                    // that is later changed in place.
                    edit.putStringSet("search_set", new HashSet<>(set));
                    edit.commit();

                    setData();
                    smartRefresh.autoRefresh();


                } else {
                    ToastUtil.toast(context, "请输入搜索内容");
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when history exists. It drops the in-memory set, clears the tags and
                // removes every key in the search_history preferences file.
                if (set != null && set.size() > 0) {
                    set = null;
                    setData();
                    SharedPreferences.Editor edit = searchPrefs.edit();
                    edit.clear();
                    edit.apply();
                }

            }
        });


    }


    @Override
    protected void initView() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_green1),0);
        EventBus.getDefault().register(this);
        searchPrefs = getSharedPreferences("search_history", Context.MODE_PRIVATE);
        // When nothing is saved yet, the current empty set is used instead. A copy is kept, because
        // the set the preferences return must not be changed in place: the next save would then
        // match it and not be written.
        set = new HashSet<>(searchPrefs.getStringSet("search_set", set));
        tagHistory = findViewById(R.id.tag_history);
        tvSearch = findViewById(R.id.tv_search);
        etSearch = findViewById(R.id.et_search);


        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivDelete = findViewById(R.id.iv_delete);
        rvSearchResult = findViewById(R.id.rv_search_result);
        smartRefresh = findViewById(R.id.smart_refresh);
        setRefresh();
        setRecyclerView();
        setData();
    }

    private void setRefresh() {
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getDataFromServer(LOAD_REFRESH);
            }
        });
        smartRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                getDataFromServer(LOAD_MORE);
            }
        });
    }

    /**
     * Next page to request, starting at 1. onNext advances it only while more rows remain.
     */
    int mPage = 1;
    int LOAD_MORE = 2;
    int LOAD_REFRESH = 1;

    /**
     * Ends the matching indicator after a 500 ms delay: the refresh indicator for LOAD_REFRESH,
     * the load-more indicator for any other type.
     */
    private void finishRefresh(int type) {
        if (type == LOAD_REFRESH) {
            smartRefresh.finishRefresh(500);
        } else {
            smartRefresh.finishLoadmore(500);
        }
    }

    int totalSize = 0;
    /**
     * Set in onNext once the total fits in the pages already fetched. While it is true, a
     * load-more ends at once without sending a request.
     */
    boolean isLoadAll = false;

    private void setRecyclerView() {
        rvSearchResult.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new SearchResultAdapter(context, mList);
        rvSearchResult.setAdapter(mAdapter);
    }

    private void setData() {
        mTagHistoryList.clear();
        if (set != null && set.size() > 0) {
            for (String s : set) {
                mTagHistoryList.add(s);
            }
        }
        // The tag view is given the rebuilt list each time, so it mirrors set, and shows nothing
        // when set is null or empty.
        tagHistory.setTags(mTagHistoryList);

    }

    private void getDataFromServer(final int type) {
        // The user id and province id come from the user preferences, while the city id comes from
        // the application object.
        String userid = sp_user.getString("userid", "");

        String word = etSearch.getText().toString().trim();
        // An empty term still ends the indicator, so a pull with no text does not leave the
        // spinner running.
        if (word == null || word.equals("")) {
            ToastUtil.toast(context, "请输入内容");
            finishRefresh(type);
            return;
        }

        String provindid = sp_user.getString("provinceid", "");
        String cityid = ((MyApplicantion) getApplication()).getCityId();


        // A refresh restarts at page 1 and empties the list before the request, so new results are
        // not mixed with old ones.
        if (type == LOAD_REFRESH) {
            mPage = 1;
            mList.clear();
            mAdapter.notifyDataSetChanged();
        }

        if (type == LOAD_MORE) {
            if (isLoadAll) {
                finishRefresh(type);
                return;
            }
        }


        // Requests page mPage with ten rows per page, matching the mPage * 10 check in onNext.
        ApiManager.getInstance().httpService().appMenu_appFindAll(userid, word, provindid, cityid,"","",mPage,10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchResultBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                        finishRefresh(type);
                        // onNext only appends rows to mList. The adapter is told about them here,
                        // once the request completes.
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                        finishRefresh(type);
                        ToastUtil.toast(context, "网络连接失败，请稍后重试！");
                    }

                    @Override
                    public void onNext(SearchResultBean bean) {
                        if (bean == null) {
                            return;
                        }
                        totalSize = bean.getTotal();
                        // With a total of 25, page 1 sees 25 > 10 and moves to page 2. Page 2 sees
                        // 25 > 20 and moves to page 3. Page 3 sees 25 <= 30 and marks everything
                        // loaded.
                        if (totalSize <= (mPage * 10)) {
                            isLoadAll = true;
                        } else {
                            isLoadAll = false;
                            mPage++;
                        }

                        // The paging state is updated before this check, so a response with a
                        // total but no rows still advances or ends paging.
                        if (bean.getRows() == null) {
                            return;
                        }

                        L.e(bean.getRows().toString());
                        for (int i = 0; i < bean.getRows().size(); i++) {
                            mList.add(bean.getRows().get(i));
                        }
                    }
                });


    }
}
