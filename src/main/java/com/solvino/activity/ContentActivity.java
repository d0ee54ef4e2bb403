/*
 * Shows a title and an HTML body, both taken from the launching intent's extras "title" and
 * "content", with the body in a WebView that runs JavaScript and supports pinch zoom.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.ExitApplication;

import qiu.niorgai.StatusBarCompat;

public class ContentActivity extends Activity{

    private SharedPreferences sp_user;

    private TextView tv_bt;
    private WebView wv_content;

    private String content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        init();
        initSetting();
        ExitApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
    }

    private void init() {
        sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
        tv_bt = (TextView) findViewById(R.id.tv_bt);
        wv_content = (WebView) findViewById(R.id.wv_content);
    }

    private void initSetting(){
        // Title and body come only from the intent extras; sp_user is not read here.
        tv_bt.setText(getIntent().getStringExtra("title"));
        content = getIntent().getStringExtra("content");
        Log.e("contnet","initSetting: "+content);
        // With no content nothing is loaded and the only change to the WebView is a transparent
        // background.
        if (content != null) {
            // The HTML is loaded as-is with a null base URL, and the encoding is UTF-8.
            wv_content.loadDataWithBaseURL(null, content , "text/html", "UTF-8", null);
            wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            wv_content.getSettings().setJavaScriptEnabled(true);
            wv_content.requestFocus();
            // Transparent, so the layout background shows through.
            wv_content.setBackgroundColor(Color.TRANSPARENT);
            // Pinch zoom works but the on-screen zoom buttons stay hidden, and both scroll bars
            // are turned off.
            wv_content.getSettings().setSupportZoom(true);
            wv_content.getSettings().setBuiltInZoomControls(true);
            wv_content.getSettings().setDisplayZoomControls(false);
            wv_content.setHorizontalScrollBarEnabled(false);
            wv_content.setVerticalScrollBarEnabled(false);
        }
        else {
            wv_content.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void history_back(View view){
        finish();
    }
}
