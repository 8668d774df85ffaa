// Stand-in for the Tencent TRTC SDK's callback class: empty defaults for the callbacks the app overrides.
package com.tencent.trtc;

import android.os.Bundle;
import java.util.ArrayList;

/**
 * Far fewer callbacks than the SDK's listener, which also has onWarning, onConnectionLost and
 * others.
 */
public abstract class TRTCCloudListener {
    public void onEnterRoom(long result) {}
    public void onExitRoom(int reason) {}
    public void onRemoteUserEnterRoom(String userId) {}
    public void onRemoteUserLeaveRoom(String userId, int reason) {}
    public void onScreenCaptureStarted() {}
    public void onScreenCaptureResumed() {}
    public void onScreenCaptureStopped(int reason) {}
    public void onUserSubStreamAvailable(String userId, boolean available) {}
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {}
    public void onStatistics(TRTCStatistics statistics) {}
    public void onSwitchRole(int errCode, String errMsg) {}
    public void onSendFirstLocalVideoFrame(int streamType) {}
    public void onUserAudioAvailable(String userId, boolean available) {}
    public void onUserVideoAvailable(String userId, boolean available) {}
    public void onError(int errCode, String errMsg, Bundle extraInfo) {}
}
