// Stand-in for the Tencent IM SDK's text element.
package com.tencent.imsdk;

public class TIMTextElem extends TIMElem {
    private final String text;

    TIMTextElem(String text) { this.text = text; }

    public String getText() { return text; }
}
