/*
 * Shows the user's saved items in three tabs that share one RecyclerView: tab 1 lists saved
 * depots, tab 2 lists saved items from the user's collection query, and tab 3 lists news. Each tab
 * switch builds a fresh adapter over that tab's list and then calls getDataFromServer. That method
 * clears all three lists and fetches the chosen tab's rows. When an adapter item is tapped,
 * collect posts a request for that item and reloads the same tab. onResume reloads the tab stored
 * in tabIndex. An EventBus event with code 2 reloads the news rows.
 */
package com.solvino.rebuildthird.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuildthird.adapter.CollectionMineAdapter;
import com.solvino.rebuildthird.adapter.KdCollectionAdapter;
import com.solvino.rebuildthird.adapter.MyCollectionZixunAdapter;
import com.solvino.rebuildthird.bean.BannerBean;
import com.solvino.rebuildthird.bean.KdBean;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.solvino.rebuildthird.bean.MyCollectionBean;
import com.solvino.rebuildthird.bean.ResultBean2;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import qiu.niorgai.StatusBarCompat;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv1, tv2, tv3;
    private ImageView ivBack;
    private RecyclerView rvCollection;
    /**
     * Each list is owned by one tab's adapter and is filled in place, so the adapter sees the new
     * rows after it is notified.
     */
    private List<MyCollectionBean.Rows> mList = new ArrayList<>();
    private List<BannerBean.Rows> zixunList = new ArrayList<>();
    private List<KdBean.Rows> m1List = new ArrayList<>();
    private CollectionMineAdapter mAdapter;
    private MyCollectionZixunAdapter mAdapter3;
    private KdCollectionAdapter m1Adapter;
    private String cityid;
    /**
     * The tab that onResume reloads. The tab click handlers update it after they start their
     * fetch.
     */
    private int tabIndex = 1;

    @Override
    protected void setEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
    }

    /**
     * Registers with EventBus here, and onDestroy unregisters. setRecyclerView(1) runs before the
     * first onResume, so m1Adapter exists when getDataFromServer notifies it without a null check.
     */
    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_green1), 0);
        findViews();
        getBaseData();
        setRecyclerView(1);
    }

    private void getBaseData() {
        cityid = ((MyApplicantion) getApplication()).getCityId();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDataFromServer(tabIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Code 2 refetches the news rows (index 3) whatever tab is showing. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event.getCode() == 2) {
            zixunList.clear();
            getDataFromServer(3);
        }
    }

    private void findViews() {
        tv1 = (TextView) findViewById(R.id.tv_1);
        tv2 = (TextView) findViewById(R.id.tv_2);
        tv3 = (TextView) findViewById(R.id.tv_3);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rvCollection = (RecyclerView) findViewById(R.id.rv_collection);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_my_collection_third;
    }

    /**
     * Each tab resets all three headers, highlights its own, and builds its adapter before
     * fetching. The tab 2 reply calls mAdapter without a null check, so the adapter must exist
     * first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_1:
                setDefault();
                tv1.setTextColor(getResources().getColor(R.color.title_bg));
                tv1.setBackgroundResource(R.drawable.bg_supply_1);
                setRecyclerView(1);
                getDataFromServer(1);
                tabIndex = 1;
                break;
            case R.id.tv_2:
                setDefault();
                tv2.setTextColor(getResources().getColor(R.color.title_bg));
                tv2.setBackgroundResource(R.drawable.bg_supply_1);
                setRecyclerView(2);
                getDataFromServer(2);
                tabIndex = 2;
                break;
            case R.id.tv_3:
                setDefault();
                tv3.setTextColor(getResources().getColor(R.color.title_bg));
                tv3.setBackgroundResource(R.drawable.bg_supply_1);
                setRecyclerView(3);
                getDataFromServer(3);
                tabIndex = 3;
                break;
        }
    }

    /**
     * A new adapter is created on each call, but it wraps the same field list, so rows already
     * loaded stay shared. Each adapter's tap handler forwards to collect together with this tab's
     * type, so the reload targets this tab.
     */
    private void setRecyclerView(final int type) {
        rvCollection.setLayoutManager(new LinearLayoutManager(context));
        if (type == 1) {
            m1Adapter = new KdCollectionAdapter(context, m1List, type);
            rvCollection.setAdapter(m1Adapter);
            m1Adapter.setOnAttentionClickListener(new KdCollectionAdapter.OnAttentionListener() {
                @Override
                public void onAttentionClick(int position, String collectId, int newsType) {
                    collect(position, collectId, newsType, type);
                }
            });
        } else if (type == 2) {
            mAdapter = new CollectionMineAdapter(context, mList, type);
            rvCollection.setAdapter(mAdapter);
            mAdapter.setOnAttentionClickListener(new CollectionMineAdapter.OnAttentionListener() {
                @Override
                public void onAttentionClick(int position, String collectId, int newsType) {
                    collect(position, collectId, newsType, type);
                }
            });
        } else if (type == 3) {
            mAdapter3 = new MyCollectionZixunAdapter(context, zixunList, 0);
            rvCollection.setAdapter(mAdapter3);
            mAdapter3.setOnAttentionClickListener(new MyCollectionZixunAdapter.OnAttentionListener() {
                @Override
                public void onAttentionClick(int position, String collectId, int newsType) {
                    // News rows always pass newsType 1, whatever the adapter reports.
                    collect(position, collectId, 1, type);
                }
            });
        }
    }

    /**
     * Passes newsType 1–4 through unchanged. Any other value becomes 1, for example 7 → 1. It
     * sends collectId, that type and the constant 2 to news_shouCang. After any non-null reply it
     * reloads the tab given by index, so the changed item shows its new state.
     */
    private void collect(final int position, String collectId, int newsType, final int index) {
        int type = 1;
        if (newsType == 1) {
            type = 1;
        } else if (newsType == 2) {
            type = 2;
        } else if (newsType == 3) {
            type = 3;
        } else if (newsType == 4) {
            type = 4;
        }
        ApiManager.getInstance().httpService().news_shouCang(collectId, type, 2)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ResultBean2>() {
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
                if (null == resultBean2) {
                    return;
                }
                L.e("" + resultBean2.getMessage());
                getDataFromServer(index);
            }
        });
    }

    /**
     * Clears all three lists and notifies the adapters that exist, so old rows vanish before the
     * reply arrives. Then it requests only the chosen tab. type starts at 5 and becomes 6 for
     * index 2. Only the index 2 request uses it.
     */
    private void getDataFromServer(int index) {
        mList.clear();
        m1List.clear();
        zixunList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        m1Adapter.notifyDataSetChanged();
        int type = 5;
        if (index == 2) {
            type = 6;
        } else if (index == 3) {//资讯
            if (mAdapter3 != null) {
                mAdapter3.notifyDataSetChanged();
            }
        }
        if (index == 1) {//收藏的库点
            ApiManager.getInstance().httpService().releaseGX_findMyFavourGraindepot().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<KdBean>() {
                        @Override
                        public void onCompleted() {
                            L.e("complete");
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.e(e.toString());
                        }

                        @Override
                        public void onNext(KdBean bean) {
                            if (null == bean) {
                                return;
                            }
                            if (null == bean.getRows()) {
                                return;
                            }
                            L.e(bean.getRows().toString());
                            // Rows are appended to the list the adapter holds. That list is
                            // cleared first, so each reply replaces the old rows.
                            m1List.clear();
                            for (KdBean.Rows row : bean.getRows()) {
                                m1List.add(row);
                            }
                            m1Adapter.notifyDataSetChanged();
                        }
                    });
        } else if (index == 2) {//我的收藏
            // Saved items are requested with userid and type, which is always 6 here. A null reply
            // or null rows leave the list empty.
            ApiManager.getInstance().httpService().user_findMyShoucang(userid, type).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MyCollectionBean>() {
                        @Override
                        public void onCompleted() {
                            L.e("complete");
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.e(e.toString());
                        }

                        @Override
                        public void onNext(MyCollectionBean bean) {
                            if (null == bean) {
                                return;
                            }
                            if (null == bean.getRows()) {
                                return;
                            }
                            L.e(bean.getRows().toString());
                            mList.clear();
                            for (MyCollectionBean.Rows row : bean.getRows()) {
                                mList.add(row);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
        } else {//资讯
            ApiManager.getInstance().httpService().news_findLiangQingNews("", 0, "").subscribeOn(Schedulers.io())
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
                            if (null == bannerBean) {
                                return;
                            }
                            if (null == bannerBean.getRows()) {
                                return;
                            }
                            zixunList.clear();
                            for (BannerBean.Rows row : bannerBean.getRows()) {
                                zixunList.add(row);
                            }
                            if (mAdapter3 != null) {
                                mAdapter3.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    /**
     * Clears the highlight from all three tab headers, so the caller can mark exactly one as
     * selected.
     */
    private void setDefault() {
        tv1.setBackgroundResource(0);
        tv2.setBackgroundResource(0);
        tv3.setBackgroundResource(0);
        tv1.setTextColor(getResources().getColor(R.color.color_white));
        tv2.setTextColor(getResources().getColor(R.color.color_white));
        tv3.setTextColor(getResources().getColor(R.color.color_white));
    }
}
