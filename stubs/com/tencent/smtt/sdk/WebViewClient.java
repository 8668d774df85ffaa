// Stand-in for the X5 WebViewClient: WebView adapts it to an android.webkit.WebViewClient.
package com.tencent.smtt.sdk;

public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
