/*
 * Runs a checkout page inside an embedded web view and reports the outcome back to the activity
 * that started it. onCreate reads the res_id, customer_id and amount extras, and initViews then
 * fills them into the checkout URL template and loads it. Each time a page starts loading,
 * onPageStarted compares its URL with the success and cancel prefixes. On a match it finishes with
 * a result intent that holds the URL and a success flag, while the other listener callbacks only
 * log or do nothing.
 */
package com.alrovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.alrovik.R;
import com.alrovik.base.BaseActivity;
import com.alrovik.utils.LogUtils;

import im.delight.android.webview.AdvancedWebView;

public class WebViewActivity extends BaseActivity implements AdvancedWebView.Listener {

    private String checkoutUrl = "https://www.orders-host.example/checkouts/paypalios/$res_id/$cust_id/$amount";
    String successUrl = "https://www.orders-host.example/checkouts/success";
    String cancelUrl = "https://www.orders-host.example/checkouts/cancel";
    private AdvancedWebView webView;
    private ProgressBar progressBar;
    private String res_id;
    private String customer_id;
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three extras must be present in the starting intent, because initViews passes them
        // to String.replace, which throws NullPointerException when the replacement is null.
        res_id = getIntent().getStringExtra("res_id");
        customer_id = getIntent().getStringExtra("customer_id");
        amount = getIntent().getStringExtra("amount");
        // The layout is set before initViews runs so that findViewById can find the web view.
        setContentView(R.layout.activity_webview);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        checkoutUrl = "https://www.meals-host.example/checkouts/paypalios/$res_id/$cust_id/$amount";
        // Each placeholder is replaced literally, so res_id "12", customer_id "7" and amount
        // "20.00" turn the end of the template into /12/7/20.00.
        checkoutUrl = checkoutUrl.replace("$res_id", res_id);
        checkoutUrl = checkoutUrl.replace("$cust_id", customer_id);
        checkoutUrl = checkoutUrl.replace("$amount", amount);
        webView = (AdvancedWebView) findViewById(R.id.webView);
        webView.setListener(this, this);
        webView.setMixedContentAllowed(false);
        webView.loadUrl(checkoutUrl);
    }

    @Override
    public void onPageStarted(String url, Bitmap bitmap) {
        LogUtils.e("started url ", url);
        successUrl = "https://www.meals-host.example/checkouts/success";
        // Matching is by prefix, so a success URL that carries an extra path or a query string
        // still counts as success.
        if (url.startsWith(successUrl)) {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("success", true);
            // Both outcomes return RESULT_OK, and the caller tells them apart by the boolean
            // "success" extra, which is false on the cancel branch.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        cancelUrl = "https://www.meals-host.example/checkouts/cancel";
        // The two prefixes differ after /checkouts/, so at most one branch can match a given URL.
        if (url.startsWith(cancelUrl)) {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("success", false);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onPageFinished(String url) {
        LogUtils.e("finished url ", url);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {
        LogUtils.e("external url ", url);

    }
}
