/*
 * Shows a web page in a WebView with a progress bar while it loads. The URL comes from the "url"
 * argument; getInstance sets no arguments beyond an empty bundle, so whoever opens this screen
 * must add it. initViews configures the WebView and its client, onViewCreated loads the URL, and
 * onDestroyView stops and destroys the WebView.
 */
package com.alrovik.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrovik.R;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.Validators;

public class WebviewFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar pbLoading;
    private String url;

    public static WebviewFragment getInstance() {
        WebviewFragment fragment = new WebviewFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Null when the argument is absent; onViewCreated then loads nothing and the WebView
            // stays blank.
            url = getArguments().getString("url");
        }
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!Validators.isNullOrEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        webView = view.findViewById(R.id.webView);
        pbLoading = view.findViewById(R.id.pbLoading);
        // JavaScript and DOM storage are turned on for pages that rely on scripts and web storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A WebViewClient keeps link navigation inside this view, and its callbacks show the
        // progress bar when a page starts and hide it when the page finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbLoading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops any load and releases the WebView before the view hierarchy is torn down.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroyView();
    }
}
