package com.weldanex.link.im;

import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;

public class ConversationLayoutHelper {

    /**
     * 根据属性配置方法自定定制初始化效果
     */
    public static void customizeConversation(final ConversationLayout layout) {
        // The sizes below are plain numbers passed to the list layout, and passing false to
        // disableItemUnreadDot leaves the unread dot shown.
        ConversationListLayout listLayout = layout.getConversationList();

        // 设置 item 标题文字大小
        listLayout.setItemTopTextSize(16);
        // 设置 item 附属文字大小
        listLayout.setItemBottomTextSize(12);
        // 设置 item 时间文字大小
        listLayout.setItemDateTextSize(10);
        // 设置 item 头像圆角半径
        listLayout.setItemAvatarRadius(5);
        // 设置 item 是否展示未读消息红点
        listLayout.disableItemUnreadDot(false);
    }
}
