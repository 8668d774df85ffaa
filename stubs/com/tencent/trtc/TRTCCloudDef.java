// Stand-in for the Tencent TRTC SDK's definitions: room parameters, encoder settings and quality entries.
package com.tencent.trtc;

import android.view.View;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
    public static final int TRTCRoleAnchor = 20;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = 0;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;

    public static class TRTCParams {
        public int sdkAppId, roomId, role = TRTCRoleAnchor;
        public String userId, userSig, privateMapKey, businessInfo;
    }

    /** videoResolution 112 is 1280x720; anything else is taken as 640x360. */
    public static class TRTCVideoEncParam {
        public int videoResolution = 108, videoResolutionMode = TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        public int videoFps = 15, videoBitrate = 550;
        public boolean enableAdjustRes = true;
    }

    public static class TRTCScreenShareParams {
        public View floatingView;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }
}
