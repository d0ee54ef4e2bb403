/*
 * Shows three tabs of drying-service orders in one RecyclerView and lets the user act on them. Tab
 * 1 is loaded in one unpaged request, while tabs 2 and 3 are loaded ten rows per page.
 * setRecyclerView attaches a tab-specific adapter over one of three lists, and getDataFromServer
 * fills that list. Pull-to-refresh, load-more and tab clicks all lead to getDataFromServer with
 * the current page_type. Status changes, ratings and favourite toggles each call the server and
 * then reload the list. The paging fields mPage and isLoadAll are shared by all tabs, so every tab
 * switch starts with a refresh that resets them.
 */
package com.solvino.rebuildthird.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.adapter.HongganServiceAdapter;
import com.solvino.rebuildthird.adapter.HongganServiceMineAdapter;
import com.solvino.rebuildthird.adapter.HongganServiceMineYuyueAdapter;
import com.solvino.rebuildthird.bean.HongganServiceBean;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.solvino.rebuildthird.bean.MyServiceOrderBean;
import com.solvino.rebuildthird.bean.ResultBean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.nostra13.universalimageloader.utils.L;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的烘干服务列表
 */
public class ServiceMineFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvCity,tv1,tv2,tv3;
    private RecyclerView rvService;
    private SmartRefreshLayout smartRefresh;

    /**
     * Backs the tab 1 adapter. It is cleared and refilled in full on every tab 1 request, with no
     * paging.
     */
    private List<MyServiceOrderBean.Rows> mList = new ArrayList<>();

    private HongganServiceMineYuyueAdapter mAdapter;

    /**
     * Backs the tab 2 adapter. Each successful load-more appends one page of up to ten rows.
     */
    private List<HongganServiceBean.Rows> m2List = new ArrayList<>();

    private HongganServiceMineAdapter mAdapter2;

    /**
     * Backs the tab 3 adapter and is paged the same way as m2List.
     */
    private List<HongganServiceBean.Rows> m3List = new ArrayList<>();

    private HongganServiceAdapter mAdapter3;

    /**
     * Becomes true once the server's total fits within mPage * 10. After that, load-more stops the
     * spinner without sending a request. A refresh resets it to false.
     */
    private boolean isLoadAll = false;
    /**
     * LOAD_MORE and LOAD_REFRESH choose which indicator finishRefresh stops, and whether tabs 2
     * and 3 reset paging first.
     */
    int LOAD_MORE = 2;//加载更多
    /**
     * Selects the visible tab. It starts at 1 and is changed only in onClick, before the adapter
     * is rebuilt.
     */
    int page_type = 1;//1,2,3
    int LOAD_REFRESH = 1;//刷新
    /**
     * The next 1-based page to request for tabs 2 and 3. It advances only when the server reports
     * more rows than have been fetched so far.
     */
    int mPage = 1;//当前页
    /**
     * Read from preferences once in initView, and falls back to an empty string when nothing is
     * stored. It is passed to every paged query.
     */
    private String cityid;
    /**
     * The server-reported row count from the latest paged response. It is used only for the
     * isLoadAll check.
     */
    private int totalSize;

    @Override
    protected int getLayout() {
        return R.layout.fragment_service_mine;
    }

    @Override
    protected void initView() {
        // The order matters here. findViews must set rvService before setRecyclerView uses it, and
        // an adapter must be attached before getDataFromServer calls
        // rvService.getAdapter().notifyDataSetChanged().
        cityid = sp_user.getString("cityid", "");
        findViews();
        setRecyclerView(page_type);
        getDataFromServer(page_type, LOAD_REFRESH);
        setEvent();
    }

    /**
     * Stops the matching indicator after a 500 ms delay. Any type other than LOAD_REFRESH is
     * treated as a load-more.
     */
    private void finishRefresh(int refreshType) {
        if (refreshType == LOAD_REFRESH) {
            smartRefresh.finishRefresh(500);
        } else {
            smartRefresh.finishLoadmore(500);
        }
    }

    /**
     * tab picks the endpoint, the target list and the paging rules, and type decides whether
     * paging resets. All responses are delivered on the main thread, so the lists and adapters are
     * only modified there.
     */
    private void getDataFromServer(int tab, int type) {
        // Tab 1 ignores type and always clears and refetches everything. A load-more on tab 1
        // therefore downloads the whole list again.
        if (tab == 1) {
            mList.clear();
            m2List.clear();
            m3List.clear();
            // Notifies whichever adapter is attached right after all lists are cleared, so the
            // RecyclerView does not keep positions for rows that are gone.
            rvService.getAdapter().notifyDataSetChanged();
            // The request runs on the io scheduler, and the callbacks are delivered on the Android
            // main thread so they can touch views.
            ApiManager.getInstance().httpService().dryingOrder_appMyDryingOrder(userid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MyServiceOrderBean>() {
                        @Override
                        public void onCompleted() {
                            L.e("complete");
                            // onCompleted and onError both stop the indicator, because an Rx
                            // stream ends with exactly one of them.
                            finishRefresh(type);
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.e(e.toString());
                            finishRefresh(type);
                            ToastUtil.toast(context, "网络连接失败，请稍后重试！");
                        }

                        @Override
                        public void onNext(MyServiceOrderBean bean) {
                            // If the response or its rows are null, the list stays empty. The
                            // indicator is still stopped through onCompleted.
                            if (bean == null) {
                                return;
                            }
                            if (bean.getRows() == null) {
                                return;
                            }
                            L.e(bean.getRows().toString());
                            for (int i = 0; i < bean.getRows().size(); i++) {
                                mList.add(bean.getRows().get(i));
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
        } else if (tab == 2) {
            // A refresh goes back to page 1, empties all lists and re-enables loading. A load-more
            // keeps mPage and keeps the existing rows.
            if (type == LOAD_REFRESH) {
                mPage = 1;
                mList.clear();
                m2List.clear();
                m3List.clear();
                rvService.getAdapter().notifyDataSetChanged();
                isLoadAll = false;
            }
            // When all rows are loaded, only the spinner is ended so the refresh layout does not
            // stay stuck.
            if (isLoadAll) {
                finishRefresh(type);
                return;
            }
            // The final argument, 10, is the page size. It has to match the mPage * 10 check in
            // onNext, or isLoadAll will be set too early or too late.
            ApiManager.getInstance().httpService().dryingOrder_appFindAll(0, userid, "", cityid, 0, 2, tab, "", "", mPage, 10).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HongganServiceBean>() {
                        @Override
                        public void onCompleted() {
                            L.e("complete");
                            finishRefresh(type);
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.e(e.toString());
                            finishRefresh(type);
                            ToastUtil.toast(context, "网络连接失败，请稍后重试！");
                        }

                        @Override
                        public void onNext(HongganServiceBean bean) {
                            if (bean == null) {
                                return;
                            }
                            // Worked example with a total of 23: after page 1, 23 > 10 so mPage
                            // becomes 2; after page 2, 23 > 20 so mPage becomes 3; after page 3,
                            // 23 <= 30 so isLoadAll is set. With a total of 0, isLoadAll is set
                            // after the first response.
                            totalSize = bean.getTotal();
                            if (totalSize <= mPage * 10) {
                                isLoadAll = true;
                            } else {
                                isLoadAll = false;
                                mPage++;
                            }
                            // Paging state is updated before this null check. A response with a
                            // total but null rows still advances mPage.
                            if (bean.getRows() == null) {
                                return;
                            }
                            for (int i = 0; i < bean.getRows().size(); i++) {
                                m2List.add(bean.getRows().get(i));
                            }
                            mAdapter2.notifyDataSetChanged();
                        }
                    });
        } else if (tab == 3) {
            if (type == LOAD_REFRESH) {
                mPage = 1;
                mList.clear();
                m2List.clear();
                m3List.clear();
                rvService.getAdapter().notifyDataSetChanged();
                isLoadAll = false;
            }
            if (isLoadAll) {
                finishRefresh(type);
                return;
            }
            // Works the same way as tab 2, except for two query arguments and the list and adapter
            // that receive the rows.
            ApiManager.getInstance().httpService().dryingOrder_appFindAll(0, userid, "", cityid, 0, 0, tab, "", "", mPage, 10).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HongganServiceBean>() {
                        @Override
                        public void onCompleted() {
                            L.e("complete");
                            finishRefresh(type);
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.e(e.toString());
                            finishRefresh(type);
                            ToastUtil.toast(context, "网络连接失败，请稍后重试！");
                        }

                        @Override
                        public void onNext(HongganServiceBean bean) {
                            if (bean == null) {
                                return;
                            }
                            totalSize = bean.getTotal();
                            if (totalSize <= mPage * 10) {
                                isLoadAll = true;
                            } else {
                                isLoadAll = false;
                                mPage++;
                            }
                            if (bean.getRows() == null) {
                                return;
                            }
                            L.e(bean.getRows().toString());
                            for (int i = 0; i < bean.getRows().size(); i++) {
                                m3List.add(bean.getRows().get(i));
                            }
                            mAdapter3.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Creates a new adapter and layout manager on every call, wrapping the existing list. Because
     * tab clicks call this every time, listeners are registered again on each new adapter. Tab 2
     * gets no click listener.
     */
    private void setRecyclerView(int pageType) {
        rvService.setLayoutManager(new LinearLayoutManager(context));
        if (pageType == 1) {
            mAdapter = new HongganServiceMineYuyueAdapter(context, mList);
            rvService.setAdapter(mAdapter);
            // The tab 1 adapter reports two kinds of clicks: a status action on an order, and a
            // rating for a form.
            mAdapter.setOnAttentionClickListener(new HongganServiceMineYuyueAdapter.OnAttentionListener() {
                @Override
                public void onAttentionClick(int id, int action) {
                    // Maps each action code to its confirmation text. An unknown code leaves the
                    // message empty, but the dialog is still shown and the request is still sent.
                    String message = "";
                    switch (action) {
                        case 1://确认预约
                            message = "是否确认当前预约？";
                            break;
                        case 2://退回
                            message = "是否退回？";
                            break;
                        case 3://取消预约
                            message = "是否取消当前预约？\n取消后您的活跃度值将减2";
                            break;
                        case 4://完成交易
                            message = "是否确定预约人已完成交易？";
                            break;
                        case 5://未完成交易
                            message = "是否确定预约人未完成交易？";
                            break;
                    }
                    // Action 2 needs a written reason, so it uses the custom reject dialog. All
                    // other actions ask a yes/no question and send an empty remark.
                    if (action != 2) {
                        new AlertDialog.Builder(context).setTitle("提示").setMessage(message).setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dryingOrder_appDryingOrderStatus(id, action, "");
                            }
                        }).setNegativeButton("否", null).show();
                    } else {
                        View view = LayoutInflater.from(context).inflate(R.layout.dialog_reject_reason, null);
                        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).show();
                        EditText etContent = (EditText) view.findViewById(R.id.et_content);
                        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
                        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
                        tvOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String reason = etContent.getText().toString().trim();
                                // Input is trimmed, so text made only of spaces is rejected. The
                                // dialog stays open so the user can type a reason.
                                if (reason.isEmpty()) {
                                    ToastUtil.toast(context, "请输入退回理由");
                                } else {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    dryingOrder_appDryingOrderStatus(id, action, reason);
                                }
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAttentionClick(String formId, String userid,int position) {
                    View view = LayoutInflater.from(context).inflate(R.layout.dialog_evaluate, null);
                    AlertDialog dialog = new AlertDialog.Builder(context).setView(view).show();

                    RatingBar star = (RatingBar) view.findViewById(R.id.star);
                    TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
                    ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);

                    tvOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            float rating = star.getRating();
                            // RatingBar returns 0 when no star is chosen, so submission is blocked
                            // until at least one star is selected.
                            if (rating == 0) {
                                ToastUtil.toast(context, "请输入评分");
                                return;
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The score argument is fixed at 1, and the star value travels as a
                            // string in the content slot. For example, 4 stars is sent as the text
                            // "4.0".
                            appraise_updateAppraise(1, userid, rating + "", formId);
                        }
                    });
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            });
        } else if (pageType == 2) {
            // Tab 2 only displays rows and registers no action callbacks.
            mAdapter2 = new HongganServiceMineAdapter(context, m2List);
            rvService.setAdapter(mAdapter2);
        } else if (pageType == 3) {
            mAdapter3 = new HongganServiceAdapter(context, m3List);
            rvService.setAdapter(mAdapter3);
            // Favourite clicks on tab 3 pass the row's current favour value to collect, which then
            // flips it.
            mAdapter3.setOnAttentionClickListener(new HongganServiceAdapter.OnAttentionListener() {
                @Override
                public void onAttentionClick(int id, int orderId, int favour) {
                    collect(id, orderId, favour);
                }
            });
        }
    }

    private void collect(int id, int orderId, int favour) {
        // Flips the favourite flag: 0 becomes 1, and any other value becomes 0. For example, a
        // favour of 1 sends 0.
        final int newFavour = favour == 0 ? 1 : 0;
        // The request uses orderId, not id. Failures are only logged, and no message is shown to
        // the user.
        ApiManager.getInstance().httpService().dryingOrder_appDryingFavour(orderId, userid, newFavour).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(ResultBean bean) {
                        if (bean == null) {
                            return;
                        }
                        // Broadcasts event code 6 on the default EventBus to any subscriber. It
                        // then reloads the current tab from page 1 without running the pull
                        // animation.
                        EventBus.getDefault().post(MessageEvent.event(6,"刷新烘干服务信息列表"));
                        getDataFromServer(page_type,LOAD_REFRESH);
                    }
                });
    }


    /**
     * Sends the chosen action as the new status, together with the optional remark. Network errors
     * are only logged.
     */
    private void dryingOrder_appDryingOrderStatus(int id, int status, String remark) {
        ApiManager.getInstance().httpService().dryingOrder_appDryingOrderStatus(id, status, remark).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {

                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(ResultBean bean) {
                        if (bean == null) {
                            return;
                        }
                        // Only a message value of 2 counts as success. autoRefresh then fires the
                        // refresh listener, which reloads the current tab from page 1. Any other
                        // value shows a failure toast.
                        if (bean.getMessage() == 2) {
                            smartRefresh.autoRefresh();
                        } else {
                            ToastUtil.toast(context, "修改失败");
                        }
                    }
                });
    }

    /**
     * The parameter order differs from the API call, which takes formId first and userId, score
     * and content after it.
     */
    private void appraise_updateAppraise(Integer score, String userId, String content, String formId) {
        ApiManager.getInstance().httpService().appraise_updateAppraise(formId, userId, score, content).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(ResultBean bean) {
                        if (bean == null) {
                            return;
                        }
                        // Any non-null response triggers a reload. The response's message is not
                        // checked here.
                        smartRefresh.autoRefresh();
                    }
                });
    }

    /**
     * Looks up views in the fragment's inflated layout. This must run before any method that uses
     * these fields.
     */
    private void findViews() {
        ivBack = (ImageView) getView().findViewById(R.id.iv_back);
        tvCity = (TextView) getView().findViewById(R.id.tv_city);
        tv1 = (TextView) getView().findViewById(R.id.tv_1);
        tv2 = (TextView) getView().findViewById(R.id.tv_2);
        tv3 = (TextView) getView().findViewById(R.id.tv_3);
        rvService = (RecyclerView) getView().findViewById(R.id.rv_service);
        smartRefresh = (SmartRefreshLayout) getView().findViewById(R.id.smart_refresh);
    }

    /**
     * The back icon closes the host activity instead of only this fragment.
     */
    private void setEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        setRefresh();
    }

    /**
     * Both gestures read page_type when they fire, so they always act on the currently visible
     * tab.
     */
    private void setRefresh() {
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getDataFromServer(page_type,LOAD_REFRESH);
            }
        });
        smartRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                getDataFromServer(page_type,LOAD_MORE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab click follows the same order: reset all tab styles, highlight the chosen tab,
        // set page_type, rebuild the adapter, then autoRefresh. page_type must be set before
        // autoRefresh, because the refresh listener reads it to choose what to load.
        switch (v.getId()) {
            case R.id.tv_1:
                setDefault();
                tv1.setTextColor(getResources().getColor(R.color.title_bg));
                tv1.setBackgroundResource(R.drawable.bg_supply_1);
                page_type = 1;
                setRecyclerView(page_type);
                smartRefresh.autoRefresh();
                break;
            case R.id.tv_2:
                setDefault();
                tv2.setTextColor(getResources().getColor(R.color.title_bg));
                tv2.setBackgroundResource(R.drawable.bg_supply_1);
                page_type = 2;
                setRecyclerView(page_type);
                smartRefresh.autoRefresh();
                break;
            case R.id.tv_3:
                setDefault();
                tv3.setTextColor(getResources().getColor(R.color.title_bg));
                tv3.setBackgroundResource(R.drawable.bg_supply_1);
                page_type = 3;
                setRecyclerView(page_type);
                smartRefresh.autoRefresh();
                break;
        }
    }

    /**
     * A background resource of 0 removes the drawable, so all three tabs return to plain white
     * text before one is highlighted.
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
