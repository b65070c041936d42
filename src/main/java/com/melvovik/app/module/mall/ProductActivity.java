/*
 * Shows a product page in a WebView and lets the user pick a quantity and go on to order it. The
 * product id comes from an ACTION_VIEW link's product_id query or from a product_id extra, and a
 * zero id finishes the screen. When a usable url is given it is loaded directly; otherwise refresh
 * asks ProductPresenter for the product, and onSuccess loads the product's own url. Page finish or
 * error then sets the loading status.
 */
package com.melvovik.app.module.mall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melvovik.app.R;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.base.view.INormalView;
import com.melvovik.app.module.mall.presenter.ProductPresenter;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.Product;

public class ProductActivity extends BaseMVPActivity<ProductPresenter> implements INormalView<Product> {

    private WebView mWebView;
    private TextView mTextViewBuyNumber;
    /**
     * Product id passed to the presenter and to OrderPrepareActivity; zero finishes the screen.
     */
    private int mId;
    private String mUrl;

    @Override
    protected int getContentView() {
        return R.layout.activity_product;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            try {
                mId = Integer.parseInt(uri.getQueryParameter("product_id"));
            } catch (NumberFormatException e) {
                mId = 0; // 没有商品id，下面finish
            }
            mUrl = uri.getQueryParameter("url");
            // A link's url is kept only when its host equals the host of RestClient.URL_BASE. A
            // url on any other host becomes null, so the product's own page is fetched instead.
            if (mUrl != null && !TextUtils.equals(Uri.parse(mUrl).getHost(), Uri.parse(RestClient.URL_BASE).getHost())) {
                mUrl = null; // 只打开本站的页面，其余的取商品自己的页面
            }
        } else {
            mId = getIntent().getIntExtra("product_id", 0);
            mUrl = getIntent().getStringExtra("url");
        }
        if (mId == 0) {
            finish();
            return;
        }
        mTextViewBuyNumber = getViewFinder().find(R.id.product_tv_buyNumber);
        getViewFinder().onClick(this, R.id.product_iv_sub, R.id.product_iv_plus, R.id.product_tv_buy);
        mWebView = getViewFinder().find(R.id.product_wv_content);

        // With no url, the page address comes from the presenter. The WebViewClient set below
        // still applies because WebView loading finishes asynchronously.
        if (TextUtils.isEmpty(mUrl)) {
            refresh();
        }else{
            mWebView.loadUrl(mUrl);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setLoadingStatus(Status.SUCCESS);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                setLoadingStatus(Status.FAILED);
            }

        });

    }

    @Override
    protected void refresh() {
        super.refresh();
        getPresenter().getProduct(mId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.product_iv_sub:
                updateBuyNumber(false);
                break;
            case R.id.product_iv_plus:
                updateBuyNumber(true);
                break;
            case R.id.product_tv_buy:
                // The quantity is read back from the text view, which only updateBuyNumber
                // changes.
                startActivity(new Intent(this, OrderPrepareActivity.class).putExtra("product_id", mId).putExtra("amount_num", Integer.parseInt(mTextViewBuyNumber.getText().toString())));
                break;
            default:
                break;

        }
    }

    /**
     * Changes the shown quantity by one. Decreasing stops at 1, so 3 goes to 2 and 1 stays 1;
     * increasing has no upper bound here.
     */
    private void updateBuyNumber(boolean isAdd) {
        int count = Integer.parseInt(mTextViewBuyNumber.getText().toString());
        if (isAdd) {
            mTextViewBuyNumber.setText(String.valueOf(++count));
        } else {
            if (count >= 2) {
                mTextViewBuyNumber.setText(String.valueOf(--count));
            }
        }
    }

    @Override
    protected ProductPresenter createPresenter() {
        return new ProductPresenter(this);
    }

    @Override
    public void onSuccess(Product product) {
        // A null product leaves the page blank and the loading status unchanged.
        if (product != null) {
            // The fetched url is stored and loaded. The client set here replaces the one from
            // onCreateExecute with one that behaves the same.
            mUrl = product.getUrl();
            mWebView.loadUrl(product.getUrl());

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    setLoadingStatus(Status.SUCCESS);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    setLoadingStatus(Status.FAILED);
                }

            });
        }
    }
}
