/*
 * Lists the current user's collected items and lets each one be un-collected. initView finds the
 * views, builds the adapter over mList, then fetches the list. A tap on an item's collect control
 * sends news_shouCang with a mapped type, and any non-null reply starts a full reload. mList is
 * the one list shared by the adapter and by every fetch. It is emptied before each request and
 * filled on the main thread when the reply arrives.
 */
package com.solvino.rebuildthird.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.solvino.R;
import com.solvino.rebuildthird.adapter.CollectionMineAdapter;
import com.solvino.rebuildthird.bean.MyCollectionBean;
import com.solvino.rebuildthird.bean.ResultBean2;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CollectionMineActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private RecyclerView rvCollection;

    /**
     * This instance is handed to the adapter, so changes made here followed by
     * notifyDataSetChanged update the screen. Assigning a new list would detach it from the
     * adapter.
     */
    private List<MyCollectionBean.Rows> mList = new ArrayList<>();
    private CollectionMineAdapter mAdapter;

    @Override
    protected int getLayout() {
        return R.layout.activity_collection_mine_third;
    }

    @Override
    protected void setEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        // The order matters: setRecyclerView creates mAdapter, and getDataFromServer calls it
        // right away.
        findViews();
        setRecyclerView();
        getDataFromServer();
    }

    private void getDataFromServer() {
        // Clearing before each request keeps a reload after un-collecting from adding the same
        // rows twice. The list shows empty until the reply arrives. On an error it stays empty.
        mList.clear();
        mAdapter.notifyDataSetChanged();

        ApiManager
                .getInstance().httpService().user_findShoucangWd()
                .subscribeOn(Schedulers.io())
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
                        // A null body or null rows leaves the list empty.
                        if (bean == null) return;

                        if (bean.getRows() == null) return;

                        for (MyCollectionBean.Rows row : bean.getRows()) {
                            mList.add(row);
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void setRecyclerView() {
        rvCollection.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new CollectionMineAdapter(context, mList,3);
        rvCollection.setAdapter(mAdapter);
        mAdapter.setOnAttentionClickListener(new CollectionMineAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick(int position, String id, int type) {
                collect(position, id, type);
            }
        });

    }

    /**
     * Types 1 to 4 pass through unchanged and any other value is sent as 1. For example, type 7
     * sends 1.
     */
    private void collect(final int position, String id, int type) { // 收藏（取消收藏）
        int type2 = 4;

        switch (type) {
            case 1:
                type2 = 1;
                break;
            case 2:
                type2 = 2;
                break;
            case 3:
                type2 = 3;
                break;
            case 4:
                type2 = 4;
                break;

            default:
                type2 = 1;
                break;
        }
        ApiManager
                .getInstance().httpService().news_shouCang(id, type2, 1)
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
                    public void onNext(ResultBean2 bean) {
                        if (bean == null)
                            return;

                        // The reply's content is not checked: any non-null body reloads the list
                        // from the server. Errors are only logged, and the list is left as it was.
                        getDataFromServer();
                    }
                });
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rvCollection = (RecyclerView) findViewById(R.id.rv_collection);
    }

    @Override
    public void onClick(View v) {

    }
}
