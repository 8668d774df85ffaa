// Stand-in for the Tencent chat UI kit's entry point: registers IM connection listeners.
package com.tencent.qcloud.tim.uikit;

import com.tencent.imsdk.ImCloud;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;

public class TUIKitImpl {
    public static void addIMEventListener(IMEventListener listener) { ImCloud.addIMEventListener(listener); }
    public static void removeIMEventListener(IMEventListener listener) { ImCloud.removeIMEventListener(listener); }
}
