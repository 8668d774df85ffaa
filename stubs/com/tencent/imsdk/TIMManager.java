// Stand-in for the Tencent IM SDK's TIMManager: the app's one client of the in-process ImCloud.
package com.tencent.imsdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    String loginUser;

    public static TIMManager getInstance() { return INSTANCE; }

    public void login(String identifier, String userSig, TIMCallBack cb) {
        // Any non-empty sig passes and none is checked, unlike the SDK, which has the server
        // verify it.
        boolean ok = identifier != null && !identifier.isEmpty() && userSig != null && !userSig.isEmpty();
        if (ok) synchronized (ImCloud.class) { loginUser = identifier; }
        ImCloud.post(() -> {
            if (ok) cb.onSuccess();
            else cb.onError(70001, "user id or sig is empty");
        });
    }

    public String getLoginUser() {
        synchronized (ImCloud.class) { return loginUser; }
    }

    public void addMessageListener(TIMMessageListener listener) { listeners.add(listener); }

    public void removeMessageListener(TIMMessageListener listener) { listeners.remove(listener); }
}
