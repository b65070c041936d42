/*
 * Shows the page whose address arrives in the url extra inside a WebView.
 */
package com.melvovik.app.module.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvovik.app.R;
import com.melvovik.app.base.BaseActivity;
import com.melvovik.app.base.helper.Status;

/**
 * 网页：加载传入的 url
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        setLoadingStatus(Status.SUCCESS);
        WebView webView = getViewFinder().find(R.id.webView_wv_content);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
