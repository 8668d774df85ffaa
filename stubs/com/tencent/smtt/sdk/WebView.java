// Stand-in for the X5 (Tencent browser kernel) WebView: a layout view that hands on to
// Android's own android.webkit.WebView, which it holds as its only child.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
    private final android.webkit.WebView web;
    private WebSettings settings;
    private WebViewClient client;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web = new android.webkit.WebView(context);
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebSettings getSettings() {
        if (settings == null) settings = new WebSettings(web.getSettings());
        return settings;
    }

    public void loadUrl(String url) {
        web.loadUrl(url);
    }

    public String getUrl() {
        return web.getUrl();
    }

    public boolean canGoBack() {
        return web.canGoBack();
    }

    public void goBack() {
        web.goBack();
    }

    public void goBackOrForward(int steps) {
        web.goBackOrForward(steps);
    }

    public WebBackForwardList copyBackForwardList() {
        return new WebBackForwardList(web.copyBackForwardList());
    }

    public WebViewClient getWebViewClient() {
        return client;
    }

    public void setWebViewClient(final WebViewClient c) {
        client = c;
        // Only shouldOverrideUrlLoading is relayed to the given client; page-load and error
        // callbacks, which the X5 WebViewClient has, are never forwarded here.
        web.setWebViewClient(c == null ? null : new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return c.shouldOverrideUrlLoading(WebView.this, url);
            }
        });
    }
}
