/*
 * Shows a searchable list of rows fetched from the news_findLiangQingNews endpoint and lets the
 * user change the app's large-font setting. initView wires the views, binds the adapter to topList
 * and sets the switch from the saved "isbig" preference. onResume and the search button both call
 * getDataFromServer, which refills topList in place so the adapter keeps seeing the same list
 * object. Toggling the switch opens a confirmation dialog, and confirming sends the new font type
 * to the server. Only a "success" reply stores the setting and restarts the app at
 * WelcomeActivity; any other outcome flips the switch back through revertSwitch.
 */
package com.solvino.rebuildthird.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.activity.WelcomeActivity;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.adapter.WeatherAdapter;
import com.solvino.rebuildthird.bean.BannerBean;
import com.solvino.rebuildthird.bean.ResultBean2;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.nostra13.universalimageloader.utils.L;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description: 粮情界面
 */
public class WeatherActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvEditSave;
    private EditText etSearch;
    private TextView tvSearch;
    private SmartRefreshLayout smartRefresh;
    private RecyclerView rvWeather;

    /**
     * Owned by this activity and handed to WeatherAdapter by reference, so it is cleared and
     * filled in place, never replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<BannerBean.Rows> topList = new ArrayList<>();
    private WeatherAdapter mWeatherAdapter;
    private Switch switchSize;
    /**
     * Built on the first toggle and then reused; later toggles only update its message.
     */
    private AlertDialog mChangeTextBigdialog;
    /**
     * True only while revertSwitch changes the switch from code, so the checked-change listener
     * can ignore that change instead of opening the dialog again.
     */
    private boolean mRevertingSwitch;
    /**
     * The list request in flight, kept so a new fetch or onDestroy can unsubscribe it.
     */
    private Subscription mNewsSubscription;

    /**
     * Puts the switch back to its state before the user's toggle with the listener muted; the flag
     * can be cleared right after because setChecked notifies listeners synchronously.
     */
    private void revertSwitch() {
        mRevertingSwitch = true;
        switchSize.setChecked(!switchSize.isChecked());
        mRevertingSwitch = false;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_weather;
    }

    /**
     * 查找View
     */
    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvEditSave = (TextView) findViewById(R.id.tv_edit_save);
        etSearch = (EditText) findViewById(R.id.et_search);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        smartRefresh = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
        rvWeather = (RecyclerView) findViewById(R.id.rv_weather);

        switchSize = (Switch) findViewById(R.id.switch_size);
    }

    /**
     * 修改大字体
     */
    private void user_configDaZiTi() {
        // The switch has already moved when this runs, so its current state is the requested one:
        // checked sends 1 and unchecked sends 2, the same values written to "isbig" on success.
        int fontType = switchSize.isChecked() ? 1 : 2;
        //1是大字体，2是普通字体
        ApiManager.getInstance().httpService()
                .user_configDaZiTi(fontType)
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
                        // A network or parse failure undoes the toggle, so the switch keeps
                        // matching the stored setting.
                        revertSwitch();
                        ToastUtil.toast(context, "修改失败");
                    }

                    @Override
                    public void onNext(ResultBean2 resultBean2) {
                        // A null reply, a null message or any message other than "success" all
                        // undo the toggle; only "success" is accepted.
                        if (resultBean2 == null) {
                            revertSwitch();

                            return;
                        }
                        if (resultBean2.getMessage() == null) {
                            revertSwitch();
                            return;
                        }
                        if (resultBean2.getMessage().equals("success")) {
                            ToastUtil.toast(context, "修改成功，下次进入APP即可看到");
                            // The preference is written before the restart so that getBaseData
                            // reads the new value next time; commit writes synchronously.
                            SharedPreferences.Editor edit = sp_user.edit();
                            edit.putString("isbig", switchSize.isChecked() ? "1" : "2");
                            edit.commit();
                            // The app restarts from WelcomeActivity, and both this screen and the
                            // main screen are finished.
                            Intent intent = new Intent(context, WelcomeActivity.class);
                            startActivity(intent);
                            finish();
                            // MainActivity.mainActivity is a static reference; if it is null or
                            // finishing fails, the exception is caught and printed, and the
                            // restart still goes ahead.
                            try {
                                MainActivity.mainActivity.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            revertSwitch();

                        }
                    }
                });

    }

    @Override
    protected void setEvent() {
        ivBack.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        switchSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes made by revertSwitch stop here, so they never open the dialog.
                if (mRevertingSwitch) {
                    return;
                }
                // isChecked is the new state, so the prompt asks to turn large font on after the
                // switch was checked and off after it was unchecked.
                String message = isChecked ? "是否开启大字体" : "是否关闭大字体";
                if (mChangeTextBigdialog == null) {
                    mChangeTextBigdialog = new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the request; the switch stays in its new position
                                    // until the reply either confirms it or reverts it.
                                    user_configDaZiTi();
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining flips the switch back to the state it had before
                                    // the toggle.
                                    if (switchSize.isChecked()){
                                        switchSize.setChecked(false);
                                    }else{
                                        switchSize.setChecked(true);
                                    }

                                }
                            }).setCancelable(false)
                            .create();
                }
                mChangeTextBigdialog.setMessage(message);

                // Dismissing before show leaves a single visible dialog if the listener fires
                // again while the dialog is open.
                if (mChangeTextBigdialog.isShowing()) {
                    mChangeTextBigdialog.dismiss();
                }
                mChangeTextBigdialog.show();

            }
        });
    }

    @Override
    protected void initView() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_green1), 0);
        findViews();
        setRecyclerView();
        // Needs switchSize, so it runs after findViews; it sets the switch from the saved
        // preference.
        getBaseData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first start and returning from another screen, so
        // the list is reloaded each time with the current search text.
        getDataFromServer();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending list reply from being delivered to views after the activity is
        // destroyed.
        if (mNewsSubscription != null) {
            mNewsSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * 获取基本的信息
     */
    private void getBaseData() {
        isbig = sp_user.getString("isbig", "");
        // Only the stored value "1" checks the switch; "2", the empty default for a missing key,
        // or any other value leaves it unchecked.
        if (DataHandleUtil.handleNull(isbig).equals("1")) {
            switchSize.setChecked(true);
        } else {
            switchSize.setChecked(false);
        }
    }

    /**
     * 设置RecyclerView
     */
    private void setRecyclerView() {
        rvWeather.setLayoutManager(new LinearLayoutManager(context));
        // The adapter holds topList itself, which is why getDataFromServer must clear and refill
        // that same list.
        mWeatherAdapter = new WeatherAdapter(context, topList);
        rvWeather.setAdapter(mWeatherAdapter);
    }

    /**
     * 获取数据
     */
    private void getDataFromServer() {
        // Cleared first so that each fetch replaces the rows instead of appending to them.
        // A reply still pending for an earlier search is dropped, so it adds no rows.
        if (mNewsSubscription != null) {
            mNewsSubscription.unsubscribe();
        }
        topList.clear();
        mWeatherAdapter.notifyDataSetChanged();
        smartRefresh.autoRefresh();
        // The trimmed search text goes both to the adapter and to the request; an empty box sends
        // an empty string.
        String searchStr = etSearch.getText().toString().trim();
        mWeatherAdapter.setSearchStr(searchStr);

        // Arguments are an empty string, 10 and the search text; the detail screen sends the same
        // first two values.
        mNewsSubscription = ApiManager.getInstance().httpService()
                .news_findLiangQingNews("", 10, searchStr)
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
                        // A null reply or null rows leave the list empty, because it was cleared
                        // before the request.
                        if (bannerBean == null) {
                            return;
                        }
                        if (bannerBean.getRows() == null) {
                            return;
                        }
                        // Rows are appended in reply order, so a row's index here matches its
                        // position in the reply.
                        for (BannerBean.Rows row : bannerBean.getRows()) {
                            topList.add(row);
                        }
                        mWeatherAdapter.notifyDataSetChanged();

                    }
                });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                // Search reuses the same fetch, which drops any pending reply and reloads with the
                // current text.
                getDataFromServer();
                break;
        }
    }
}
