// Stand-in for the Tencent chat UI kit's IM event listener (forced offline, disconnected).
package com.tencent.qcloud.tim.uikit.base;

public abstract class IMEventListener {
    public void onForceOffline() {}
    public void onDisconnected(int code, String desc) {}
}
