// Stand-in for the Tencent chat UI kit's message row model.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMMessage;

public class MessageInfo {
    private final TIMMessage message;
    private final boolean self;

    public MessageInfo(TIMMessage message, boolean self) {
        this.message = message;
        this.self = self;
    }

    public TIMMessage getTIMMessage() { return message; }
    public boolean isSelf() { return self; }
}
