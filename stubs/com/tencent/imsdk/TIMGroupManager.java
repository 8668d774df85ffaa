// Stand-in for the Tencent IM SDK's TIMGroupManager over the in-process ImCloud's groups.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;
import java.util.ArrayList;
import java.util.List;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() { return INSTANCE; }

    public void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> cb) {
        int code;
        synchronized (ImCloud.class) {
            String me = TIMManager.getInstance().loginUser;
            ImCloud.Group g = ImCloud.groups.get(groupId);
            code = me == null ? 6014 : g != null && g.members.contains(me) ? 0 : 10007;
        }
        ImCloud.post(() -> {
            if (code == 0) cb.onSuccess(new TIMGroupSelfInfo());
            else cb.onError(code, code == 6014 ? "not logged in" : "not a member");
        });
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        int code;
        synchronized (ImCloud.class) {
            String me = TIMManager.getInstance().loginUser;
            ImCloud.Group g = ImCloud.groups.get(groupId);
            code = me == null ? 6014 : g == null ? 10010 : 0;
            if (code == 0) g.members.add(me);
        }
        ImCloud.post(() -> {
            if (code == 0) cb.onSuccess();
            else cb.onError(code, code == 6014 ? "not logged in" : "group not found");
        });
    }

    public void getGroupInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfoResult>> cb) {
        List<TIMGroupDetailInfoResult> result = new ArrayList<>();
        int code = 0;
        synchronized (ImCloud.class) {
            if (TIMManager.getInstance().loginUser == null) code = 6014;
            else for (String id : groupIds) {
                ImCloud.Group g = ImCloud.groups.get(id);
                // One unknown id fails the whole call with 10010 and the groups that were found
                // are dropped, unlike the SDK, which gives each group its own result code.
                if (g == null) code = 10010;
                else result.add(new TIMGroupDetailInfoResult(g.name));
            }
        }
        int c = code;
        ImCloud.post(() -> {
            if (c == 0) cb.onSuccess(result);
            else cb.onError(c, c == 6014 ? "not logged in" : "group not found");
        });
    }
}
