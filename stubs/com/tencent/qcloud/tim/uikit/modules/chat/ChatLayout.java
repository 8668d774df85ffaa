// Stand-in for the Tencent chat UI kit's chat view: title bar, the group's message list and the
// input row, over the in-process ImCloud.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;

public class ChatLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;

    public ChatLayout(Context context) { this(context, null); }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(titleBar = new TitleBarLayout(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(messageLayout = new MessageLayout(context), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(inputLayout = new InputLayout(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Puts the view in its default state: no title and an empty input. */
    public void initDefault() {
        titleBar.getMiddleTitle().setText("");
        inputLayout.getInputText().setText("");
    }

    public void setChatInfo(ChatInfo chatInfo) {
        titleBar.getMiddleTitle().setText(chatInfo.getChatName());
        messageLayout.setChatInfo(chatInfo);
        inputLayout.setChatInfo(chatInfo);
    }

    public TitleBarLayout getTitleBar() { return titleBar; }
    public InputLayout getInputLayout() { return inputLayout; }
    public MessageLayout getMessageLayout() { return messageLayout; }
}
