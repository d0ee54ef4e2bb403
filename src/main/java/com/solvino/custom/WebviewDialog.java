/*
 * Shows a dialog holding a WebView that loads the privacy policy page from the server base
 * address, plus one button that closes it. The nested Builder does all the setup: its constructor
 * inflates the layout, looks up the button and the WebView, then configures the WebView and starts
 * loading the page, so loading begins before create is called. create wraps that same inflated
 * layout in a dialog using the Dialog style and wires the button to dismiss it.
 */
package com.solvino.custom;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.solvino.R;
import com.solvino.rebuild.util.Contants;

public class WebviewDialog extends Dialog {

    public WebviewDialog(@NonNull Context context) {
        super(context);
    }

    public WebviewDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Holds one inflated layout and its views from construction until create hands the layout to a
     * dialog.
     */
    public static class Builder {

        private Context context;

        private WebView wvAgreement;
        private View layout;

        private Button positiveButton;

        public Builder(Context context) {

            this.context = context;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with a null parent because it becomes the dialog's content view in create.
            layout = inflater.inflate(R.layout.dialog_webview, null);

            // 得到控件
            positiveButton = (Button) layout.findViewById(R.id.positiveButton);
            wvAgreement = (WebView) layout.findViewById(R.id.wv_agreement);
            // Runs last in the constructor because it needs the WebView looked up just above.
            setWebView();

        }
        // 设置web

        private void setWebView() {

            wvAgreement.loadUrl(Contants.BASE_URL + "privacyPolicy.html");
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.e("url", "shouldOverrideUrlLoading: " + url);
                    // Loading the link in the same view and returning true keeps navigation inside
                    // the dialog instead of passing the link to another app.
                    view.loadUrl(url);
                    return true;
                }
            };
            wvAgreement.setWebViewClient(webViewClient);
            WebSettings setting = wvAgreement.getSettings();
            // 设置支持JavaScript脚本
            setting.setJavaScriptEnabled(true);
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // 适配屏幕大小
            setting.setUseWideViewPort(true);
            setting.setBlockNetworkImage(false);
            //表单数据是否保存
            setting.setSaveFormData(true);
            setting.setUseWideViewPort(true);//将图片调整到适合WebView的大小
            // Together with the wide viewport, this lays the page out zoomed to fit the view
            // width.
            setting.setLoadWithOverviewMode(true);
            setting.setBuiltInZoomControls(false);//用于设置是否使用内置的缩放机制
            setting.setSupportZoom(false);//设置是否支持缩放
            setting.setJavaScriptCanOpenWindowsAutomatically(true);//支持JS弹窗
            setting.setAllowFileAccess(true);//允许在WebView中访问文件
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
            setting.setAppCacheEnabled(true);//设置是否开启应用程序缓存机制
            //HTML5 支持本地存储
            setting.setDomStorageEnabled(true);

        }

        public WebviewDialog create() {
            final WebviewDialog dialog = new WebviewDialog(context, R.style.Dialog);

            // The listener captures the dialog just built, so the button closes only that
            // instance.
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // 设置dialog的布局
            dialog.setContentView(layout);

            return dialog;
        }

    }
}
