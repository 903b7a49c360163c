/*
 * A small replacement for the AdvancedWebView library (im.delight.android.webview), written for this
 * project because no registry here serves it. A WebView that reports page events to a Listener:
 * page started/finished, load errors, download requests, and links it cannot show itself
 * (schemes other than http/https, such as tel:, mailto: or intent:), which are passed to
 * onExternalPageRequest instead of being loaded.
 */
package im.delight.android.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {

    public interface Listener {

        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType,
                                 long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    private Listener listener;

    /**
     * The library turns on JavaScript and DOM storage when built; this leaves the WebView's
     * default settings.
     */
    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reports this view's page events to the listener; the activity is the screen that shows it. */
    public void setListener(Activity activity, Listener listener) {
        // The activity is not kept. The library holds it to run file uploads from web forms, but
        // no upload chooser is offered here.
        this.listener = listener;
        setWebViewClient(new ListenerClient());
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (this.listener != null) {
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                this.listener.onDownloadRequested(url, fileName, mimeType, contentLength,
                        contentDisposition, userAgent);
            }
        });
    }

    @SuppressLint("NewApi")
    public void setMixedContentAllowed(boolean allowed) {
        getSettings().setMixedContentMode(allowed
                ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    private static boolean isWebUrl(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private class ListenerClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) {
                listener.onPageStarted(url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) {
                listener.onPageFinished(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (listener != null && request.isForMainFrame()) {
                listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()),
                        request.getUrl().toString());
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Called instead of the method above before API 23.
            if (listener != null) {
                listener.onPageError(errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl().toString());
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        private boolean handleUrl(String url) {
            if (isWebUrl(url)) {
                return false;
            }
            if (listener != null) {
                listener.onExternalPageRequest(url);
            }
            return true;
        }
    }
}
