// Stand-in for the Tencent TRTC SDK's TRTCCloud: an in-process room registry; what one client does
// (enter, leave, preview, audio, screen capture) reaches the other members' listeners on the main thread.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TRTCCloud {
    private static final Map<Integer, List<TRTCCloud>> ROOMS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int AUDIO_KBPS = 48, TICK_MS = 2000;
    private static TRTCCloud shared;

    private interface Call { void on(TRTCCloudListener l); }

    private volatile TRTCCloudListener listener;
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private TRTCCloudDef.TRTCVideoEncParam enc = new TRTCCloudDef.TRTCVideoEncParam(), subEnc;
    private TXCloudVideoView localView;
    private Integer roomId;
    private String userId;
    private boolean preview, audio, audioMuted, frontCamera = true;
    private int debugLevel;
    private long sendBytes, receiveBytes, lastTick;
    private Bitmap watermark;
    private final Runnable tick = this::tick;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (shared == null) shared = new TRTCCloud();
        return shared;
    }

    public static synchronized void destroySharedInstance() {
        if (shared == null) return;
        shared.listener = null;
        shared.exitRoom();
        shared = null;
    }

    /** Stand-in only: a fresh, non-shared client, to play another member of a room. */
    public static TRTCCloud createClient(Context context) { return new TRTCCloud(); }

    public void setListener(TRTCCloudListener listener) { this.listener = listener; }

    public TXBeautyManager getBeautyManager() { return beautyManager; }

    /**
     * Entering never fails, and sdkAppId, userSig and the scene argument are not checked or used.
     * onEnterRoom always gets the elapsed milliseconds, at least 1, whereas the SDK reports a
     * negative result when entry fails.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (params == null) return;
        exitRoom();
        final long start = SystemClock.elapsedRealtime();
        List<TRTCCloud> before;
        synchronized (ROOMS) {
            List<TRTCCloud> room = ROOMS.get(params.roomId);
            if (room == null) ROOMS.put(params.roomId, room = new ArrayList<>());
            before = new ArrayList<>(room);
            room.add(this);
            roomId = params.roomId;
            userId = params.userId;
        }
        sendBytes = receiveBytes = 0;
        lastTick = start;
        post(l -> l.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start)));
        for (TRTCCloud m : before) {
            final String uid = m.userId;
            final boolean video = m.videoOn(), sound = m.audioOn(), sub = m.subEnc != null;
            post(l -> l.onRemoteUserEnterRoom(uid));
            if (video) post(l -> l.onUserVideoAvailable(uid, true));
            if (sound) post(l -> l.onUserAudioAvailable(uid, true));
            if (sub) post(l -> l.onUserSubStreamAvailable(uid, true));
        }
        final String me = userId;
        others(l -> l.onRemoteUserEnterRoom(me));
        if (videoOn()) others(l -> l.onUserVideoAvailable(me, true));
        if (audioOn()) others(l -> l.onUserAudioAvailable(me, true));
        if (localView != null) localView.setStreamLabel(me);
        MAIN.postDelayed(tick, TICK_MS);
    }

    public void exitRoom() {
        if (roomId == null) return;
        stopScreenCapture();
        stopLocalPreview();
        stopLocalAudio();
        audioMuted = false;
        for (String uid : new ArrayList<>(remoteViews.keySet())) stopRemoteView(uid);
        final String me = userId;
        others(l -> l.onRemoteUserLeaveRoom(me, 0));
        synchronized (ROOMS) {
            List<TRTCCloud> room = ROOMS.get(roomId);
            room.remove(this);
            if (room.isEmpty()) ROOMS.remove(roomId);
            roomId = null;
        }
        MAIN.removeCallbacks(tick);
        post(l -> l.onExitRoom(0));
    }

    /**
     * No camera is opened and nothing is drawn: the view only gets the user id as its stream
     * label. The SDK renders the camera picture into it.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        boolean was = videoOn();
        this.frontCamera = frontCamera;
        if (localView != null && localView != view) localView.setStreamLabel(null);
        localView = view;
        if (view != null) view.setStreamLabel(userId == null ? "local" : userId);
        preview = true;
        videoChanged(was);
    }

    public void stopLocalPreview() {
        boolean was = videoOn();
        if (localView != null) localView.setStreamLabel(null);
        localView = null;
        preview = false;
        videoChanged(was);
    }

    public void startLocalAudio() { setAudio(true, audioMuted); }

    public void stopLocalAudio() { setAudio(false, audioMuted); }

    public void muteLocalAudio(boolean mute) { setAudio(audio, mute); }

    public void startRemoteView(String uid, TXCloudVideoView view) {
        if (uid == null || view == null) return;
        stopRemoteView(uid);
        for (Map.Entry<String, TXCloudVideoView> e : new ArrayList<>(remoteViews.entrySet())) {
            if (e.getValue() == view) remoteViews.remove(e.getKey());
        }
        remoteViews.put(uid, view);
        view.setStreamLabel(uid);
    }

    public void stopRemoteView(String uid) {
        TXCloudVideoView view = remoteViews.remove(uid);
        if (view != null && uid.equals(view.getStreamLabel())) view.setStreamLabel(null);
    }

    /** No rendering here, so fill modes change nothing. */
    public void setRemoteViewFillMode(String uid, int mode) {}

    public void setLocalViewFillMode(int mode) {}

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) { if (param != null) enc = param; }

    /**
     * No screen is captured and the share parameters go unused; only the started and sub-stream
     * callbacks fire.
     */
    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam param, TRTCCloudDef.TRTCScreenShareParams share) {
        if (roomId == null || subEnc != null) return;
        subEnc = param != null ? param : enc;
        final String me = userId;
        post(TRTCCloudListener::onScreenCaptureStarted);
        others(l -> l.onUserSubStreamAvailable(me, true));
    }

    public void stopScreenCapture() {
        if (roomId == null || subEnc == null) return;
        subEnc = null;
        final String me = userId;
        post(l -> l.onScreenCaptureStopped(0));
        others(l -> l.onUserSubStreamAvailable(me, false));
    }

    /**
     * The image is only kept in a field; unlike the SDK, no watermark is ever drawn onto a stream.
     */
    public void setWatermark(Bitmap image, int streamType, float x, float y, float width) { watermark = image; }

    /**
     * Only flips the flag shown in the debug label; no camera is switched.
     */
    public void switchCamera() { frontCamera = !frontCamera; }

    /** Level 1 or 2 adds the send bitrate and camera to the local view's label on each report. */
    public void showDebugView(int level) { debugLevel = level; }

    private boolean videoOn() { return preview; }

    private boolean audioOn() { return audio && !audioMuted; }

    private void videoChanged(boolean was) {
        final boolean now = videoOn();
        final String me = userId;
        if (roomId != null && was != now) others(l -> l.onUserVideoAvailable(me, now));
    }

    private void setAudio(boolean started, boolean muted) {
        boolean was = audioOn();
        audio = started;
        audioMuted = muted;
        final boolean now = audioOn();
        final String me = userId;
        if (roomId != null && was != now) others(l -> l.onUserAudioAvailable(me, now));
    }

    private int streams() { return (videoOn() ? 1 : 0) + (audioOn() ? 1 : 0) + (subEnc != null ? 1 : 0); }

    private int kbps() {
        return (videoOn() ? enc.videoBitrate : 0) + (audioOn() ? AUDIO_KBPS : 0) + (subEnc != null ? subEnc.videoBitrate : 0);
    }

    private List<TRTCCloud> members() {
        synchronized (ROOMS) {
            List<TRTCCloud> room = roomId == null ? null : ROOMS.get(roomId);
            return room == null ? new ArrayList<TRTCCloud>() : new ArrayList<>(room);
        }
    }

    private void post(final Call call) {
        MAIN.post(() -> {
            TRTCCloudListener l = listener;
            if (l != null) call.on(l);
        });
    }

    private void others(Call call) {
        for (TRTCCloud m : members()) if (m != this) m.post(call);
    }

    /** Quality on TRTC's 1 (best) .. 6 (worst) scale: one step worse per four streams the room carries. */
    private static int quality(int roomStreams, int ownStreams) { return Math.min(6, 1 + (roomStreams + ownStreams) / 4); }

    /**
     * Quality, loss, round-trip time and byte counts are computed from the room's stream count and
     * configured bitrates, not measured on any network.
     */
    private void tick() {
        if (roomId == null) return;
        long now = SystemClock.elapsedRealtime(), ms = now - lastTick;
        lastTick = now;
        List<TRTCCloud> members = members();
        int roomStreams = 0, inKbps = 0;
        for (TRTCCloud m : members) {
            roomStreams += m.streams();
            if (m != this) inKbps += m.kbps();
        }
        sendBytes += kbps() * ms / 8;
        receiveBytes += inKbps * ms / 8;
        final TRTCCloudDef.TRTCQuality local = new TRTCCloudDef.TRTCQuality();
        local.userId = userId;
        local.quality = quality(roomStreams, streams());
        final ArrayList<TRTCCloudDef.TRTCQuality> remote = new ArrayList<>();
        final TRTCStatistics stats = new TRTCStatistics();
        stats.rtt = 20 + 10 * (members.size() - 1) + 5 * roomStreams;
        stats.upLoss = 2 * (local.quality - 1);
        int lossSum = 0;
        for (TRTCCloud m : members) {
            if (m == this) continue;
            TRTCCloudDef.TRTCQuality q = new TRTCCloudDef.TRTCQuality();
            q.userId = m.userId;
            q.quality = quality(roomStreams, m.streams());
            remote.add(q);
            TRTCStatistics.TRTCRemoteStatistics r = new TRTCStatistics.TRTCRemoteStatistics();
            TRTCCloudDef.TRTCVideoEncParam e = m.subEnc != null ? m.subEnc : m.enc;
            boolean video = m.videoOn() || m.subEnc != null;
            r.userId = m.userId;
            r.audioBitrate = m.audioOn() ? AUDIO_KBPS : 0;
            r.videoBitrate = video ? m.kbps() - r.audioBitrate : 0;
            r.frameRate = video ? e.videoFps : 0;
            boolean hd = e.videoResolution == 112, portrait = e.videoResolutionMode == TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
            int w = video ? (hd ? 1280 : 640) : 0, h = video ? (hd ? 720 : 360) : 0;
            r.width = portrait ? h : w;
            r.height = portrait ? w : h;
            r.finalLoss = 2 * (q.quality - 1);
            lossSum += r.finalLoss;
            stats.remoteArray.add(r);
        }
        stats.downLoss = remote.isEmpty() ? 0 : lossSum / remote.size();
        stats.sendBytes = sendBytes;
        stats.receiveBytes = receiveBytes;
        if (localView != null) {
            localView.setStreamLabel(debugLevel == 0 ? userId
                    : userId + " " + kbps() + "kbps " + (frontCamera ? "front" : "back"));
        }
        post(l -> l.onNetworkQuality(local, remote));
        post(l -> l.onStatistics(stats));
        MAIN.postDelayed(tick, TICK_MS);
    }
}
