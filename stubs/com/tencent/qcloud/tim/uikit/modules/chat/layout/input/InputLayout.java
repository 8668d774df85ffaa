// Stand-in for the Tencent chat UI kit's input row: a text field and a send button that sends
// the text to the chat's group in the in-process ImCloud.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.tencent.imsdk.ImCloud;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class InputLayout extends LinearLayout {
    private final EditText input;
    private ChatInfo chatInfo;

    public InputLayout(Context context) { this(context, null); }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addView(input = new EditText(context), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> send());
        addView(send);
    }

    public EditText getInputText() { return input; }
    public void setChatInfo(ChatInfo chatInfo) { this.chatInfo = chatInfo; }

    // The row has only the text field and send button, so these inputs are never shown.
    public void disableAudioInput(boolean disable) {}
    public void disableEmojiInput(boolean disable) {}
    public void disableMoreInput(boolean disable) {}

    private void send() {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) return;
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null || chatInfo == null) {
            ToastUtil.toastShortMessage("发送失败：未登录");
            return;
        }
        ImCloud.sendGroupText(chatInfo.getId(), me, null, text);
        input.setText("");
    }
}
