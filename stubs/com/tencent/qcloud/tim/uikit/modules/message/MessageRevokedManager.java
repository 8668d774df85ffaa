// Stand-in for the Tencent chat UI kit's revoke notifier: handlers hear of revoked messages.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.ImCloud;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

public class MessageRevokedManager {
    private static final MessageRevokedManager INSTANCE = new MessageRevokedManager();

    public interface MessageRevokeHandler {
        void handleInvoke(TIMMessageLocator locator);
    }

    public static MessageRevokedManager getInstance() { return INSTANCE; }
    public void addHandler(MessageRevokeHandler handler) { ImCloud.addRevokeHandler(handler); }
    public void removeHandler(MessageRevokeHandler handler) { ImCloud.removeRevokeHandler(handler); }
}
