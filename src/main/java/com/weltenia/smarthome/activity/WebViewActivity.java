/*
 * Shows a web page whose title and URL come from the launching intent, with a progress bar. onInit
 * reads the extras and sets the action bar title. onFindViews clears cookies, configures and loads
 * the WebView, and attaches clients that keep navigation inside it and drive the bar.
 */
package com.weltenia.smarthome.activity;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.youshang.R;

public class WebViewActivity extends BaseActivity {
    WebView mWebView;
    String title;
    String url;
    private ActionBar mActionBar;
    private ProgressBar mProgressBar;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_webview);
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        mActionBar.setTitle(title);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        // On older platform versions, CookieSyncManager must exist before CookieManager is used.
        // All cookies are then removed, so each page opens without cookies from earlier sessions.
        CookieSyncManager.createInstance(WebViewActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        mWebView = (WebView) this.findViewById(R.id.web);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        // With caching off, every load is fetched from the network; JavaScript is enabled for the
        // pages shown.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this view and returning true keeps navigation inside the
                // activity instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The WebView reports progress from 0 to 100, which matches the bar's range.
                mProgressBar.setProgress(newProgress);
                // The bar is hidden at 100 and shown again while a later page loads.
                if(newProgress == 100){
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }
}
