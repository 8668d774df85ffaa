// Stand-in for the Tencent IM SDK's own membership info; answered only to a group member.
package com.tencent.imsdk.ext.group;

public class TIMGroupSelfInfo {
}
