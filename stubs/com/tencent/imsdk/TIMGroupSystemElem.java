// Stand-in for the Tencent IM SDK's group system element carrying the server's custom bytes.
package com.tencent.imsdk;

public class TIMGroupSystemElem extends TIMElem {
    private final byte[] userData;

    TIMGroupSystemElem(byte[] userData) { this.userData = userData; }

    public byte[] getUserData() { return userData; }
}
