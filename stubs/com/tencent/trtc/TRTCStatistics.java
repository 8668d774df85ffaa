// Stand-in for the Tencent TRTC SDK's statistics report, filled from the in-process room's state.
package com.tencent.trtc;

import java.util.ArrayList;

public class TRTCStatistics {
    public int rtt, upLoss, downLoss;
    public long sendBytes, receiveBytes;
    public ArrayList<TRTCRemoteStatistics> remoteArray = new ArrayList<>();

    public static class TRTCRemoteStatistics {
        public String userId;
        public int finalLoss, width, height, frameRate, videoBitrate, audioBitrate;
    }
}
