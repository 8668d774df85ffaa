// Stand-in for the Tencent IM SDK's group detail result.
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfoResult {
    private final String groupName;

    public TIMGroupDetailInfoResult(String groupName) { this.groupName = groupName; }
    public String getGroupName() { return groupName; }
}
