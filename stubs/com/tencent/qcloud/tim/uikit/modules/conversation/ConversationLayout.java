// Stand-in for the Tencent chat UI kit's conversation screen, holding its list.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ConversationLayout extends LinearLayout {
    private final ConversationListLayout list;

    public ConversationLayout(Context context) { this(context, null); }

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This list draws no conversations; the UI kit's loads them from the IM SDK.
        addView(list = new ConversationListLayout(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ConversationListLayout getConversationList() { return list; }
}
