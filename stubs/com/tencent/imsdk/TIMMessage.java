// Stand-in for the Tencent IM SDK's message: one element, its sender and id.
package com.tencent.imsdk;

public class TIMMessage {
    private final TIMConversation conversation;
    private final TIMElem elem;
    private final String sender, senderNickname, msgId;

    TIMMessage(TIMConversation conversation, TIMElem elem, String sender, String senderNickname, String msgId) {
        this.conversation = conversation;
        this.elem = elem;
        this.sender = sender;
        this.senderNickname = senderNickname;
        this.msgId = msgId;
    }

    public TIMConversation getConversation() { return conversation; }
    /**
     * Holds one element only: any index but 0 gives null, though SDK messages can carry several.
     */
    public TIMElem getElement(int i) { return i == 0 ? elem : null; }
    public String getSender() { return sender; }
    public String getSenderNickname() { return senderNickname; }
    public String getMsgId() { return msgId; }
}
