/*
 * Shows a page inside an in-app WebView with scripts and DOM storage turned on, and copies each
 * reported page title into the title bar. Back, whether from the system or the title bar, walks
 * the WebView's history before finishing, and the WebView is destroyed along with the activity.
 */
package com.sysabex.pony.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.ui.BaseActivity;

/**
 * 网页：加载 extra "key_url"，标题取网页标题
 */
public class Act_WebView extends BaseActivity {

    private ImageView returnbtn;
    private TextView titlebar;
    private WebView webView;

    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);

        webView = (WebView) findViewById(R.id.webview_webview);
        WebSettings settings = webView.getSettings();
        // Pages that need scripts or localStorage would not work without these two settings.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this screen instead of the system browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Runs on every title the WebView reports and replaces the bar's text each time.
                titlebar.setText(title);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_webview);
        initViews();

        String url = getIntent().getStringExtra("key_url");
        // A missing or empty extra leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Goes back through the pages opened here before leaving the screen.
     */
    public void onTitleViewClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking is paired with this screen's visibility.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
