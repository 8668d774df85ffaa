// Stand-in for the X5 WebView's history list: hands on to Android's android.webkit.WebBackForwardList.
package com.tencent.smtt.sdk;

public class WebBackForwardList {
    private final android.webkit.WebBackForwardList list;

    WebBackForwardList(android.webkit.WebBackForwardList list) {
        this.list = list;
    }

    public int getCurrentIndex() {
        return list.getCurrentIndex();
    }

    public WebHistoryItem getItemAtIndex(int index) {
        return new WebHistoryItem(list.getItemAtIndex(index));
    }
}
