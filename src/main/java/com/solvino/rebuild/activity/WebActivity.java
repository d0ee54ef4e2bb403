/*
 * Shows a titled web page in an in-app WebView. The title and address come from the launching
 * intent's "title" and "url" extras, and link clicks stay inside the same view. A WebChromeClient
 * drives the progress bar, and onDestroy tears the WebView down.
 */
package com.solvino.rebuild.activity;

import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.base.BaseActivity;
import com.solvino.rebuild.util.Contants;

public class WebActivity extends BaseActivity {

    private TextView tvTitle;
    private WebView wvAgreement;
    private String mTitle;
    private ProgressBar pbWeb;

    /**
     * Only a starting value: getDataFromIntent overwrites it with the "url" extra before
     * setWebView loads it.
     */
    private String mUrl = Contants.BASE_URL + "menu/help.html";

    @Override
    protected int getLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        MyApplicantion application = (MyApplicantion) getApplication();
        MyApplicantion.addActivity(this);
        findViews();
        // Must follow findViews and precede setWebView, which reads both mTitle and mUrl.
        getDataFromIntent();
        setWebView();
    }

    private void getDataFromIntent() {
        mTitle = getIntent().getStringExtra("title");
        mUrl = getIntent().getStringExtra("url");
    }

    private void setWebView() {
        //设置主标题
        try {
            tvTitle.setText(mTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        wvAgreement.loadUrl(mUrl);

        // 加载url时不跳转浏览器
        WebViewClient viewClient = new WebViewClient() {
            // Loading the requested address in the same view and returning true keeps navigation
            // inside this activity instead of handing it to an external browser.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url", "shouldOverrideUrlLoading: " + url);
                view.loadUrl(url);
                return true;
            }
        };
        wvAgreement.setWebViewClient(viewClient);

        WebSettings settings = wvAgreement.getSettings();
        // 设置WebView可以使用js
        settings.setJavaScriptEnabled(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置布局方式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置布局方式
        settings.setUseWideViewPort(true);//设置此属性，可以使webView支持双击缩放
        settings.setBlockNetworkImage(false);//是否显示网络图像
        settings.setSaveFormData(true);//保存表单数据
        settings.setUseWideViewPort(true);//启用wideviewport
        settings.setLoadWithOverviewMode(true);//以概览模式加载页面
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);//设置可以使用支持缩放的功能
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//设置允许js自动打开新窗口
        settings.setAllowFileAccess(true);//允许访问文件
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 缓存模式
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);// 存储
        wvAgreement.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //设置进度条改变
                if (newProgress == 100) {
                    pbWeb.setVisibility(View.GONE);
                } else {
                    pbWeb.setVisibility(View.VISIBLE);
                    pbWeb.setProgress(newProgress);
                }
            }
        });

    }

    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        wvAgreement = (WebView) findViewById(R.id.wv_agreement);
        pbWeb = (ProgressBar) findViewById(R.id.pb_web);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and the reference dropped before super.onDestroy. The null
        // check skips the destroy when the field is already cleared.
        if (wvAgreement != null) {
            wvAgreement.destroy();
            wvAgreement = null;
        }
        super.onDestroy();
    }

    /**
     * Takes a View so it can serve as a click handler; it only closes the page.
     */
    public void history_back(View v) {
        finish();
    }
}
