// Stand-in for the Tencent IM SDK's conversation kinds.
package com.tencent.imsdk;

public enum TIMConversationType { Invalid, C2C, Group, System }
