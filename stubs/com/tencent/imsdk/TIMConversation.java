// Stand-in for the Tencent IM SDK's conversation: its kind and peer (here a group id).
package com.tencent.imsdk;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() { return type; }
    public String getPeer() { return peer; }
}
