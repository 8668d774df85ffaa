// Stand-in for the Tencent chat UI kit's message list: "sender: text" rows of the group's
// history in the in-process ImCloud, refreshed on change; long press offers revoke of one's own.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.tencent.imsdk.ImCloud;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;
import java.util.ArrayList;
import java.util.List;

public class MessageLayout extends RecyclerView {
    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);
        /**
         * Never called here, as rows have no avatar.
         */
        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    private final List<MessageInfo> items = new ArrayList<>();
    private final Runnable refresher = this::refresh;
    private OnItemClickListener listener;
    private ChatInfo chatInfo;

    public MessageLayout(Context context) { this(context, null); }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                int pad = ScreenUtil.getPxByDp(8);
                row.setPadding(pad * 2, pad, pad * 2, pad);
                row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return new ViewHolder(row) {};
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                // Each row is plain text from the first element cast to TIMTextElem, so any other
                // element throws here; the UI kit draws avatars, bubbles and non-text messages.
                TIMMessage m = items.get(position).getTIMMessage();
                ((TextView) holder.itemView).setText(m.getSenderNickname() + ": " + ((TIMTextElem) m.getElement(0)).getText());
                holder.itemView.setOnLongClickListener(v -> {
                    int p = holder.getBindingAdapterPosition();
                    if (listener == null || p == NO_POSITION) return false;
                    listener.onMessageLongClick(v, p, items.get(p));
                    return true;
                });
            }

            @Override
            public int getItemCount() { return items.size(); }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) { this.listener = listener; }

    public void setChatInfo(ChatInfo chatInfo) {
        if (this.chatInfo == null) ImCloud.watch(refresher);
        this.chatInfo = chatInfo;
        refresh();
    }

    public void showItemPopMenu(int position, MessageInfo messageInfo, View view) {
        if (messageInfo == null || view == null || !messageInfo.isSelf()) return;
        TIMMessage m = messageInfo.getTIMMessage();
        PopupMenu menu = new PopupMenu(getContext(), view);
        // Revoke is the only item, offered only for one's own messages; the UI kit's menu also
        // offers copy and delete.
        menu.getMenu().add("撤回");
        menu.setOnMenuItemClickListener(item -> {
            ImCloud.revoke(m.getConversation().getPeer(), m.getMsgId());
            return true;
        });
        menu.show();
    }

    private void refresh() {
        items.clear();
        if (chatInfo != null) {
            String me = TIMManager.getInstance().getLoginUser();
            for (TIMMessage m : ImCloud.history(chatInfo.getId())) items.add(new MessageInfo(m, m.getSender().equals(me)));
        }
        getAdapter().notifyDataSetChanged();
        if (!items.isEmpty()) scrollToPosition(items.size() - 1);
    }
}
