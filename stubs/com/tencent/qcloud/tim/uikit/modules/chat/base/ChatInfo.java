// Stand-in for the Tencent chat UI kit's chat description.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.TIMConversationType;

public class ChatInfo {
    private TIMConversationType type = TIMConversationType.Group;
    private boolean topChat;
    private String chatName, id;

    public TIMConversationType getType() { return type; }
    public void setType(TIMConversationType type) { this.type = type; }
    public boolean isTopChat() { return topChat; }
    public void setTopChat(boolean topChat) { this.topChat = topChat; }
    public String getChatName() { return chatName; }
    public void setChatName(String chatName) { this.chatName = chatName; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
