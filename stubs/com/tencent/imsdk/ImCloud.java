// Stand-in only: the in-process IM cloud behind the Tencent IM SDK stand-in (groups, logins,
// messages, revokes, connection events). Runs, tests and the API server stand-in drive it here.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageRevokedManager.MessageRevokeHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImCloud {
    static final class Group {
        String name;
        final Set<String> members = new LinkedHashSet<>();
        final List<TIMMessage> history = new ArrayList<>();
    }

    static final Map<String, Group> groups = new HashMap<>();
    private static final Map<String, String> nicks = new HashMap<>();
    private static final List<IMEventListener> imEventListeners = new ArrayList<>();
    private static final List<MessageRevokeHandler> revokeHandlers = new ArrayList<>();
    private static final List<WeakReference<Runnable>> watchers = new ArrayList<>();
    private static long seq;

    private ImCloud() {}

    public static synchronized void createGroup(String groupId, String groupName, Collection<String> memberIds) {
        Group g = groups.get(groupId);
        if (g == null) groups.put(groupId, g = new Group());
        g.name = groupName;
        if (memberIds != null) g.members.addAll(memberIds);
    }

    public static synchronized void sendGroupSystemMessage(String groupId, byte[] userData) {
        Group g = groups.get(groupId);
        String me = TIMManager.getInstance().loginUser;
        if (g == null || me == null || !g.members.contains(me)) return;
        deliver(new TIMMessage(new TIMConversation(TIMConversationType.System, groupId),
                new TIMGroupSystemElem(userData), "@TIM#SYSTEM", "", "msg-" + ++seq));
    }

    public static synchronized String sendGroupText(String groupId, String senderId, String senderNick, String text) {
        Group g = groups.get(groupId);
        if (g == null) throw new IllegalArgumentException("unknown group " + groupId);
        g.members.add(senderId);
        if (senderNick != null) nicks.put(senderId, senderNick);
        String nick = nicks.containsKey(senderId) ? nicks.get(senderId) : senderId;
        TIMMessage m = new TIMMessage(new TIMConversation(TIMConversationType.Group, groupId),
                new TIMTextElem(text), senderId, nick, "msg-" + ++seq);
        g.history.add(m);
        String me = TIMManager.getInstance().loginUser;
        if (me != null && !me.equals(senderId) && g.members.contains(me)) deliver(m);
        changed();
        return m.getMsgId();
    }

    public static synchronized void revoke(String groupId, String msgId) {
        Group g = groups.get(groupId);
        if (g == null) return;
        for (Iterator<TIMMessage> it = g.history.iterator(); it.hasNext(); ) {
            if (!it.next().getMsgId().equals(msgId)) continue;
            it.remove();
            List<MessageRevokeHandler> hs = new ArrayList<>(revokeHandlers);
            post(() -> { for (MessageRevokeHandler h : hs) h.handleInvoke(new TIMMessageLocator(msgId)); });
            changed();
            return;
        }
    }

    public static synchronized void forceOffline(String userId) {
        TIMManager client = TIMManager.getInstance();
        if (userId == null || !userId.equals(client.loginUser)) return;
        client.loginUser = null;
        List<IMEventListener> ls = new ArrayList<>(imEventListeners);
        post(() -> { for (IMEventListener l : ls) l.onForceOffline(); });
    }

    public static synchronized void disconnect(String userId, int code, String desc) {
        if (userId == null || !userId.equals(TIMManager.getInstance().loginUser)) return;
        List<IMEventListener> ls = new ArrayList<>(imEventListeners);
        post(() -> { for (IMEventListener l : ls) l.onDisconnected(code, desc); });
    }

    public static synchronized void reset() {
        groups.clear();
        nicks.clear();
        imEventListeners.clear();
        revokeHandlers.clear();
        watchers.clear();
        seq = 0;
        TIMManager.getInstance().loginUser = null;
        TIMManager.getInstance().listeners.clear();
    }

    // Hooks for the chat kit stand-in (com.tencent.qcloud.tim.uikit), not for runs.
    public static synchronized void addIMEventListener(IMEventListener l) { imEventListeners.add(l); }
    public static synchronized void addRevokeHandler(MessageRevokeHandler h) { revokeHandlers.add(h); }
    public static synchronized void removeIMEventListener(IMEventListener l) { imEventListeners.remove(l); }
    public static synchronized void removeRevokeHandler(MessageRevokeHandler h) { revokeHandlers.remove(h); }

    public static synchronized List<TIMMessage> history(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? new ArrayList<>() : new ArrayList<>(g.history);
    }

    /** Runs r on the main thread after any group history changes; r is held weakly. */
    public static synchronized void watch(Runnable r) { watchers.add(new WeakReference<>(r)); }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    private static void deliver(TIMMessage m) {
        post(() -> {
            List<TIMMessage> one = Collections.singletonList(m);
            for (TIMMessageListener l : TIMManager.getInstance().listeners) if (l.onNewMessages(one)) break;
        });
    }

    private static void changed() {
        post(() -> {
            List<Runnable> rs = new ArrayList<>();
            synchronized (ImCloud.class) {
                for (Iterator<WeakReference<Runnable>> it = watchers.iterator(); it.hasNext(); ) {
                    Runnable r = it.next().get();
                    if (r == null) it.remove();
                    else rs.add(r);
                }
            }
            for (Runnable r : rs) r.run();
        });
    }
}
