/*
 * Shows one consign record, fetched by the id passed in the launching Intent, and offers the
 * actions that fit the viewer's role and the record's status. getDataFromServer fills the shared
 * fields and the text views from the first returned row. It sets isOrderPlayer by comparing the
 * logged-in userId with the record's userid, and uses the numeric orderstatus to pick which of tv0
 * to tv3 are visible and what they say. onClick reads the same fields, so it acts on the latest
 * response; before any response arrives it works with the defaults (isOrderPlayer true, status 1,
 * empty strings). An action opens another screen, confirms and posts a status change through
 * changeStatus, posts a rating, or fetches a contract template through the bound DownloadService.
 */
package com.solvino.rebuild.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.base.BaseActivity;
import com.solvino.rebuild.bean.ret.ConsignRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.listener.DownloadService;
import com.solvino.rebuild.util.Contants;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.bean.ResultBean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for the four action views and the back button; onClick dispatches on
 * the view id.
 */
public class ConsignDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * tv0 to tv3 are the action views. getDataFromServer sets their visibility, labels and enabled
     * state from isOrderPlayer and status, and the same pair decides what a click on each one
     * does.
     */
    private TextView tv1, tv2, tv3, tv0;
    private ImageButton pullRebackBtn;
    /**
     * Set only once onServiceConnected runs; showDownloadProgress calls through it, so it needs
     * the binding to have completed first.
     */
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * True when the logged-in userId equals the record's userid, false otherwise; the default true
     * only lasts until the first response is applied.
     */
    private boolean isOrderPlayer = true;
    /**
     * Order status parsed from the record. The UI and onClick handle 0 to 3; any other value
     * leaves the action views as they were. The default 1 stays if the record carries no status.
     */
    private int status = 1;
    /**
     * Template address; its last path segment is the same file name that showToDownload looks for
     * in the public Downloads folder.
     */
    private String mLoadUrl = Contants.BASE_URL + "filemodel/wtddxys.docx";
    /**
     * Record id from the Intent extra "id"; it is sent with every detail, status and rating
     * request and is forwarded to the trace and edit screens.
     */
    private String mId = "";
    /**
     * The record's userid, which is also sent with every changeStatus call.
     */
    private String mUserId = "";
    private String mUserName = "";
    private String orderId = "";
    private String mPersonName = "";
    /**
     * Id of the other party: userid1 when the viewer's id is the record's userid, otherwise
     * userid.
     */
    private String mPersonId = "";
    private String mType = "";
    private String mArea = "";
    private String mPrice = "";
    private String mTime = "";
    private String mOther = "";
    /**
     * These pricing values are not displayed here; they are only carried into
     * GenerateConsignActivity when the edit path runs at status 0.
     */
    private String mPriceType = "";
    private String mPrice1 = "";
    private String mPrice2 = "";
    private String mPrice3 = "";
    private String mPrice4 = "";
    private String mContactId = "";
    /**
     * Name of the other party, paired with mPersonId. It is set from realname1 and replaced by
     * realname when isOrderPlayer is false.
     */
    private String mName = "";
    private TextView tvName1;
    private TextView tvName2;
    private TextView tvType;
    private TextView tvArea;
    private TextView tvPrice;
    private TextView tvPlayTime;
    private TextView tvOther;


    @Override
    protected int getLayout() {
        return R.layout.activity_check_consign;
    }

    /**
     * The order matters. Views must be found before the request whose callback writes into them,
     * and mId must be read from the Intent before getDataFromServer sends it. Binding starts
     * first, so the binder can arrive while the record loads.
     */
    @Override
    protected void initView() {
        openService();
        findViews();
        getDataFromIntent();
        getDataFromServer();
        setEvent();

    }

    /**
     * Requests the record and applies only its first row. Any exception thrown while applying it,
     * such as a non-numeric orderstatus in Integer.valueOf, is caught and printed, and the screen
     * stays as far as it got. A failed request is only logged, so the screen keeps its layout
     * defaults.
     */
    private void getDataFromServer() {
        Log.e("--->", "getDataFromServer: " + mId);
        DBManager.getConsignDetail(sessionid, mId,  new retrofit2.Callback<ConsignRet>() {
            @Override
            public void onResponse(Call<ConsignRet> call, Response<ConsignRet> response) {
                try {
                    // A null body or a null rows list changes nothing on screen.
                    if (response.body() != null) {
                    Log.e("---->>>", "onResponse: " +response.body().toString());
                    List<ConsignRet.Consign> rows = response.body().getRows();
                    if (rows != null) {
                        // Only the first row is used; an empty list takes the else branch below
                        // and hides all four action views.
                        if (rows.size() >0){
                            ConsignRet.Consign consign = rows.get(0);
                            if (consign != null) {
                                // These fields are kept so that onClick can forward the current
                                // values to GenerateConsignActivity without a second request.
                                mPersonName = consign.getRealname();
                                orderId = consign.getOrderid();
                                mType = consign.getTypeapp();
                                mArea = consign.getOrdernumber();
                                mPrice = consign.getPriceapp();
                                mTime = consign.getValidday();
                                mOther = consign.getOrderrequest();
                                mPriceType = consign.getPricetype();
                                mPrice1 = consign.getOrderprice1();
                                mPrice2 = consign.getOrderprice2();
                                mPrice3 = consign.getOrderprice3();
                                mPrice4 = consign.getOrderpriceother();

                                if (consign.getRealname() != null) {
                                    tvName1.setText(consign.getRealname());
                                } else {
                                    tvName1.setText("");
                                }

                                mName = consign.getRealname1();
                                tvName2.setText(consign.getRealname1());
                                Log.e("---->>>", "onResponse: " + consign.getTypeapp());
                                if (consign.getTypeapp() != null) {
                                    tvType.setText("" + consign.getTypeapp());
                                } else {
                                    tvType.setText("");
                                }

                                // The area value is shown with a unit suffix appended; for
                                // example, an ordernumber of 12 is shown as 12 followed by the
                                // unit character.
                                tvArea.setText(consign.getOrdernumber() + "亩");

                                if (tvPrice != null) {
                                    tvPrice.setText(consign.getPriceapp());
                                } else {
                                    tvPrice.setText("");
                                }

                                if (consign.getValidday() != null) {
                                    tvPlayTime.setText(consign.getValidday());
                                } else {
                                    tvPlayTime.setText("");
                                }

                                if (consign.getOrderrequest() != null) {
                                    tvOther.setText(consign.getOrderrequest());
                                } else {
                                    tvOther.setText("");
                                }

                                mUserId = consign.getUserid();
                                mUserName = consign.getRealname();

                                // The role decides who the counterpart is. When the viewer's
                                // userId equals the record's userid, the counterpart is userid1
                                // and its name stays realname1. Otherwise the counterpart is
                                // userid and the name is realname. For example, viewer A opening a
                                // record whose userid is A gets isOrderPlayer true and mPersonId
                                // set to userid1.
                                if (userId.equals(mUserId)) {
                                    mPersonId = consign.getUserid1();
                                    isOrderPlayer = true;
                                } else {
                                    mPersonId = consign.getUserid();
                                    mName = consign.getRealname();
                                    isOrderPlayer = false;
                                }

                                // Parsed with Integer.valueOf, so a value of "2" gives status 2. A
                                // null status keeps the previous value, which on the first load is
                                // the default 1.
                                if (consign.getOrderstatus() != null) {
                                    status = Integer.valueOf(consign.getOrderstatus());
                                }
                                Log.e("--->>", "onResponse: " + isOrderPlayer + "--" + status);

                                // isOrderPlayer side. Status 1 shows tv1, which leads to
                                // changeStatus(2), and tv2, which leads to changeStatus(0). Status
                                // 2 shows trace, template download and rating. Statuses 0 and 3
                                // keep only tv0.
                                if (isOrderPlayer) {
                                    if (status == 0) {
                                        tv0.setVisibility(View.VISIBLE);
                                        tv1.setVisibility(View.GONE);
                                        tv2.setVisibility(View.GONE);
                                        tv3.setVisibility(View.GONE);
                                        tv0.setText("查看交流");
                                    } else if (status == 1) {
                                        tv0.setVisibility(View.VISIBLE);
                                        tv1.setVisibility(View.VISIBLE);
                                        tv2.setVisibility(View.VISIBLE);
                                        tv3.setVisibility(View.GONE);
                                        tv0.setText("查看交流");
                                        tv1.setText("确认委托");
                                        tv2.setText("打回修改");
                                    } else if (status == 2) {
                                        tv0.setVisibility(View.VISIBLE);
                                        tv1.setVisibility(View.VISIBLE);
                                        tv2.setVisibility(View.VISIBLE);
                                        tv3.setVisibility(View.VISIBLE);
                                        tv0.setText("查看交流");
                                        tv1.setText("委托跟踪");
                                        tv2.setText("下载合同模板");

                                        // A getApprasise value above zero marks the record as
                                        // already rated, so tv3 is disabled and cannot open the
                                        // rating dialog again; the enabled state is set again on
                                        // every reload.
                                        if (consign.getApprasise() > 0) {
                                            tv3.setText("已评价");
                                            tv3.setEnabled(false);
                                        } else {
                                            tv3.setText("去评价");
                                            tv3.setEnabled(true);
                                        }

                                    } else if (status == 3) {
                                        tv0.setVisibility(View.VISIBLE);
                                        tv1.setVisibility(View.GONE);
                                        tv2.setVisibility(View.GONE);
                                        tv3.setVisibility(View.GONE);
                                        tv0.setText("查看交流");
                                    }
                                } else {
                                    // Other side. At status 0 the three extra views lead to
                                    // changeStatus(3), GenerateConsignActivity and
                                    // changeStatus(1). Status 1 leaves only tv0. Statuses 2 and 3
                                    // match the branch above.
                                    if (status == 0) {
                                        tv0.setVisibility(View.VISIBLE);
                                        tv1.setVisibility(View.VISIBLE);
                                        tv2.setVisibility(View.VISIBLE);
                                        tv3.setVisibility(View.VISIBLE);
                                        tv0.setText("查看交流");
                                        tv1.setText("取消委托");
                                        tv2.setText("修改委托");
                                        tv3.setText("提交委托");
                                    } else if (status == 1) {
                                        tv0.setVisibility(View.VISIBLE);
                                        tv1.setVisibility(View.GONE);
                                        tv2.setVisibility(View.GONE);
                                        tv3.setVisibility(View.GONE);
                                        tv0.setText("查看交流");
                                    } else if (status == 2) {
                                        tv0.setVisibility(View.VISIBLE);
                                        tv1.setVisibility(View.VISIBLE);
                                        tv2.setVisibility(View.VISIBLE);
                                        tv3.setVisibility(View.VISIBLE);
                                        tv0.setText("查看交流");
                                        tv1.setText("委托跟踪");
                                        tv2.setText("下载合同模板");
                                        if (consign.getApprasise() > 0) {
                                            tv3.setText("已评价");
                                            tv3.setEnabled(false);
                                        } else {
                                            tv3.setText("去评价");
                                            tv3.setEnabled(true);
                                        }

                                    } else if (status == 3) {
                                        tv0.setVisibility(View.VISIBLE);
                                        tv1.setVisibility(View.GONE);
                                        tv2.setVisibility(View.GONE);
                                        tv3.setVisibility(View.GONE);
                                        tv0.setText("查看交流");
                                    }
                                }
                            }
                        }else{
                            // With no rows every action view is hidden, including tv0, so nothing
                            // on the screen can act on the absent record.
                            tv0.setVisibility(View.GONE);
                            tv1.setVisibility(View.GONE);
                            tv2.setVisibility(View.GONE);
                            tv3.setVisibility(View.GONE);
                        }

                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ConsignRet> call, Throwable t) {
                Log.e("--->", "onFailure: " + t.toString());
            }
        });
    }

    /**
     * Reads the record id. If the extra is absent, getStringExtra returns null and later requests
     * send that null.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
    }

    /**
     * Starting the service as well as binding it keeps the service running after the unbind in
     * onDestroy, because a started service runs until it is stopped. Write access to external
     * storage is requested with request code 1, which onRequestPermissionsResult handles.
     */
    private void openService() {
        Intent intent = new Intent(context, DownloadService.class);
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new
                    String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Every action view and the back button route to this activity's onClick.
     */
    private void setEvent() {
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv0.setOnClickListener(this);
        tv3.setOnClickListener(this);
        pullRebackBtn.setOnClickListener(this);
    }

    private void findViews() {
        tv1 = (TextView) findViewById(R.id.tv_1);
        tv2 = (TextView) findViewById(R.id.tv_2);
        tv3 = (TextView) findViewById(R.id.tv_3);
        tv0 = (TextView) findViewById(R.id.tv_0);
        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);
        tvName1 = (TextView) findViewById(R.id.tv_name_1);
        tvName2 = (TextView) findViewById(R.id.tv_name_2);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPlayTime = (TextView) findViewById(R.id.tv_play_time);
        tvOther = (TextView) findViewById(R.id.tv_other);
    }

    /**
     * Dispatches on the view id. For tv1 to tv3 the action also depends on isOrderPlayer and
     * status, mirroring the visibility set in getDataFromServer, so each visible label leads to
     * its matching action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // tv0 is visible in every handled status. It opens TrackActivity with the
            // counterpart's id and the record's orderId rather than mId.
            case R.id.tv_0:
                Log.e("--->>>>", "onClick: " + mPersonId + "--" + orderId);
                Intent intent = new Intent(context, TrackActivity.class);
                intent.putExtra("id", mPersonId);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                break;

            case R.id.tv_1:
                if (isOrderPlayer) {
                    if (status == 0) {

                    } else if (status == 1) {
                        // Confirmation path: the dialog's positive button sends changeStatus(2).
                        showOKDialog();
                    } else if (status == 2) {
                        // Both roles open the same trace screen at status 2, passing page 2, the
                        // record id, and the counterpart's name and id.
                        Intent intent1 = new Intent(context, ConsignTraceActivity.class);
                        intent1.putExtra("page", 2);
                        intent1.putExtra("id", mId);
                        intent1.putExtra("name", mName);
                        intent1.putExtra("personId", mPersonId);
                        startActivity(intent1);
                    } else if (status == 3) {

                    }

                } else {
                    if (status == 0) {
                        // Cancel path: the dialog's positive button sends changeStatus(3).
                        showCancelDialog();
                    } else if (status == 1) {

                    } else if (status == 2) {
                        Intent intent1 = new Intent(context, ConsignTraceActivity.class);
                        intent1.putExtra("page", 2);
                        intent1.putExtra("id", mId);
                        intent1.putExtra("name", mName);
                        intent1.putExtra("personId", mPersonId);
                        startActivity(intent1);
                    } else if (status == 3) {

                    }
                }
                break;

            case R.id.tv_2:
                if (isOrderPlayer) {
                    if (status == 0) {


                    } else if (status == 1) {
                        // Sends status 0 directly, with no confirmation dialog, unlike the other
                        // status changes.
                        changeStatus(0);
                    } else if (status == 2) {
                        showToDownload();
                    } else if (status == 3) {

                    }
                } else {
                    if (status == 0) {
                        Log.e("--->>", "onClick: " + mType);
                        // Edit path: every field from the last response goes to
                        // GenerateConsignActivity, with mId passed as contactId and orderId kept
                        // separately. Finishing here means going back from the edit screen does
                        // not return to this one.
                        Intent intent1 = new Intent(context, GenerateConsignActivity.class);
                        intent1.putExtra("page", 2);
                        intent1.putExtra("name", mPersonName);
                        intent1.putExtra("orderId", orderId);
                        intent1.putExtra("personId", mPersonId);
                        intent1.putExtra("type", mType);
                        intent1.putExtra("area", mArea);
                        intent1.putExtra("price", mPrice);
                        intent1.putExtra("time", mTime);
                        intent1.putExtra("other", mOther);
                        intent1.putExtra("priceType", mPriceType);
                        intent1.putExtra("price1", mPrice1);
                        intent1.putExtra("price2", mPrice2);
                        intent1.putExtra("price3", mPrice3);
                        intent1.putExtra("price4", mPrice4);
                        intent1.putExtra("contactId", mId);
                        startActivity(intent1);
                        finish();

                    } else if (status == 1) {

                    } else if (status == 2) {
                        showToDownload();
                    } else if (status == 3) {

                    }
                }
                break;

            case R.id.tv_3:
                if (isOrderPlayer) {
                    if (status == 0) {

                    } else if (status == 1) {

                    } else if (status == 2) {

                        // Rating dialog: the view is inflated without a parent because the
                        // AlertDialog supplies the container, and show() returns the dialog so
                        // that the buttons below can dismiss it.
                        View view = LayoutInflater.from(context).inflate(R.layout.dialog_evaluate, null);
                        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).show();

                        final RatingBar star = (RatingBar) view.findViewById(R.id.star);
                        TextView okBtn = (TextView) view.findViewById(R.id.tv_ok);
                        ImageView closeBtn = (ImageView) view.findViewById(R.id.iv_close);

                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                float rating = star.getRating();
                                // A RatingBar left at zero is refused with a toast, and the dialog
                                // stays open. Any other value, for example 3.5, is sent as the
                                // string "3.5" with type 3, the counterpart's id and the record
                                // id.
                                if (rating == 0f) {
                                    ToastUtil.toast(context, "请输入评分");
                                    return;
                                }

                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                appraise_updateAppraise(3,mPersonId,rating+"",mId);

                            }
                        });

                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });

                    } else if (status == 3) {

                    }
                } else {
                    if (status == 0) {
                        // Submit path: the dialog's positive button sends changeStatus(1).
                        showSubmitDialog();
                    } else if (status == 1) {

                    } else if (status == 2) {

                        // Same rating dialog as the isOrderPlayer branch; both send identical
                        // arguments, so the role does not change what is posted.
                        View view = LayoutInflater.from(context).inflate(R.layout.dialog_evaluate, null);
                        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).show();

                        final RatingBar star = (RatingBar) view.findViewById(R.id.star);
                        TextView okBtn = (TextView) view.findViewById(R.id.tv_ok);
                        ImageView closeBtn = (ImageView) view.findViewById(R.id.iv_close);

                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                float rating = star.getRating();
                                if (rating == 0f) {
                                    ToastUtil.toast(context, "请输入评分");
                                    return;
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                appraise_updateAppraise(3,mPersonId,rating+"",mId);
                            }
                        });

                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });

                    } else if (status == 3) {

                    }
                }
                break;


            case R.id.pull_reback_btn:
                finish();
                break;
        }
    }

    /**
     * Posts a rating with RxJava. The call runs on the io scheduler and its result comes back on
     * the main thread. There, a non-null ResultBean triggers getDataFromServer, so tv3 is
     * refreshed from the server's apprasise value. Errors are only logged. The service call takes
     * the id first and the score last, an order that differs from this method's parameters.
     */
    private void appraise_updateAppraise(Integer type, String personId, String score, String id) {
        ApiManager.getInstance().httpService().appraise_updateAppraise(id,personId,type,score)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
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
                        getDataFromServer();
                    }
                });
    }

    /**
     * Asks the user to confirm sending the record to mUserName. setCancelable(false) means only
     * the two buttons close it; the positive button dismisses and sends changeStatus(1).
     */
    private void showSubmitDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("委托条件应该先在交流中商定，然后提交对方确认。您确定将委托提交给 " + mUserName + "对方进行确认？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                            changeStatus(1);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    /**
     * The negative button has an empty listener because AlertDialog buttons dismiss the dialog
     * themselves; only the positive button sends changeStatus(3).
     */
    private void showCancelDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("您确定取消本次委托？").setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                    changeStatus(3);
                }
            }
        }).setCancelable(false).show();
    }

    /**
     * Confirmation dialog: the positive button sends changeStatus(2), and the negative one only
     * closes it.
     */
    private void showOKDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("您确定同意委托内容条款？").setPositiveButton("确定提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                    changeStatus(2);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    /**
     * Posts the new status as a string, with the record id and mUserId. The screen reacts only
     * when the response message is exactly "2": it then shows the toast for the flag (3 cancel, 1
     * submit, 2 confirm, 0 send back) and finishes. Any other message, a null body or a failed
     * request leaves the screen open with nothing shown to the user.
     */
    private void changeStatus(final int flag) {
        DBManager.changeConsignStatus(sessionid, flag + "", mId, mUserId,new retrofit2.Callback<ConsignRet.Consign>() {
            @Override
            public void onResponse(Call<ConsignRet.Consign> call, Response<ConsignRet.Consign> response) {
                try {
                    Log.e("----->>>", "onResponse: " + response.body());
                    ConsignRet.Consign consign = response.body();
                    if (consign != null) {
                        String message = consign.getMessage();
                        Log.e("----->>>", "onResponse: " + message);
                        // For example, flag 1 with message "2" shows the waiting-for-confirmation
                        // toast and closes the screen, while flag 1 with message "1" does nothing.
                        if ("2".equals(message)) {
                            if (flag == 3) {
                                ToastUtil.toast(context, "取消成功！");
                                finish();
                            } else if (flag == 1) {
                                ToastUtil.toast(context, "您的委托已经提交对方确认，请耐心等待！");
                                finish();
                            } else if (flag == 2) {
                                ToastUtil.toast(context, "确认成功！");
                                finish();
                            } else if (flag == 0) {
                                ToastUtil.toast(context, "打回成功！");
                                finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("----->>>", "onResponse: " + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ConsignRet.Consign> call, Throwable t) {
                Log.e("----->>>", "onFailure: " + t.toString());
            }
        });
    }

    /**
     * Shows a notice before the template is fetched. Choosing download first checks the public
     * Downloads folder. If wtddxys.docx is already there, it is opened directly with a toast
     * naming that folder; otherwise showDownloadProgress fetches it.
     */
    private void showToDownload() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("合同文本仅供参考，本软件不承担相应法律责任。如对合同签订有疑问，可咨询当地农业部门或向市场监管部门举报。").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                    String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/wtddxys.docx";
                    boolean isExists = new File(destination).exists();
                    if (isExists) {
                        ToastUtil.toast(context, "提醒：文件已保存在本地Download文件夹中");
                        getWordFileIntent(destination);
                    } else {
                        showDownloadProgress();
                    }
                }

            }
        }).setCancelable(false).show();
    }

    /**
     * Opens a .docx with any app that handles its MIME type. A missing file is logged and ignored.
     * Any exception is caught and logged, for example when no viewer app matches or when the
     * FileProvider cannot resolve the authority.
     */
    public void getWordFileIntent(String strPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File file = new File(strPath);
            if (!file.exists()) {
                Log.e("apk", "installApk: " + "文件不存在");
                return;
            }
            Uri uri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this, "com.solvino.provider", file);//通过FileProvider创建一个content类型的Uri，进行封装

            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            startActivity(intent);
        } catch (Exception e) {
            Log.e("--------->>>", "getWordFileIntent: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable progress dialog without showing it and hands the dialog, its
     * ProgressBar and label, and the template URL to the service binder; showing and updating them
     * is left to startDownload. It requires downloadBinder, which is set only after
     * onServiceConnected.
     */
    private void showDownloadProgress() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_dialog_download_progress, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        ProgressBar pbLoad = (ProgressBar) view.findViewById(R.id.pb_load);
        TextView tvProgress = (TextView) view.findViewById(R.id.tv_progress);

        String downloadUrl = mLoadUrl;
        Log.e("----->>>>>>>", "downloadApk: " + downloadUrl);
        downloadBinder.startDownload(downloadUrl, dialog, pbLoad, tvProgress);
    }

    /**
     * Handles request code 1 from openService: a denial shows a toast and closes the screen. An
     * empty grantResults, as when the request is interrupted, is ignored and the screen stays.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.toast(this, "拒绝权限无法使用");
                    finish();
                }
                break;
        }
    }

    /**
     * Unbinds the connection bound in openService; the service was also started, so unbinding does
     * not stop it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(connection);
    }

    /**
     * Receives the service's binder and keeps it as a DownloadBinder for showDownloadProgress; the
     * cast fails if the service returns a different binder type. Disconnection does not clear the
     * field.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
}
