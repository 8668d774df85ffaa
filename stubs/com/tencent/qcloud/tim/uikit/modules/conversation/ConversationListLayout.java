// Stand-in for the Tencent chat UI kit's conversation list: keeps the item style it is given.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.widget.LinearLayout;

public class ConversationListLayout extends LinearLayout {
    int topTextSize, bottomTextSize, dateTextSize, avatarRadius;
    boolean unreadDotDisabled;

    public ConversationListLayout(Context context) { super(context); }
    public void setItemTopTextSize(int size) { topTextSize = size; }
    public void setItemBottomTextSize(int size) { bottomTextSize = size; }
    public void setItemDateTextSize(int size) { dateTextSize = size; }
    public void setItemAvatarRadius(int radius) { avatarRadius = radius; }
    public void disableItemUnreadDot(boolean disable) { unreadDotDisabled = disable; }
}
