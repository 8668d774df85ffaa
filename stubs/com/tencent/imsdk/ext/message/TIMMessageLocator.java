// Stand-in for the Tencent IM SDK's message locator, here naming a revoked message by id.
package com.tencent.imsdk.ext.message;

public class TIMMessageLocator {
    private final String msgID;

    public TIMMessageLocator(String msgID) { this.msgID = msgID; }
    public String getMsgID() { return msgID; }
}
