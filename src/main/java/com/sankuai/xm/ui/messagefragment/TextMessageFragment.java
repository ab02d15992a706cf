/*
 * Renders plain text messages. getContentView keeps a recycled ChatTextMsgView only if its
 * provider's EmotionInfo for the message still matches the view's style and item position.
 * Otherwise getNewTextMsgView builds one using the provider registered for the session type and
 * TYPE, or a TextMessageProvider. The view is then bound, given sending state, time and sender
 * decoration, and tagged with a TextHolder for long-click.
 */
package com.sankuai.xm.ui.messagefragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatTextMsgView;
import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.ChatListManager;
import com.sankuai.xm.ui.adapter.holder.TextHolder;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.session.SessionManager;
import com.sankuai.xm.ui.session.provider.TextMessageProvider;
import com.sankuai.xm.ui.util.MessageUtils;

/**
 * 文本类处理类
 */
public class TextMessageFragment extends MessageFragment {
    public static int TYPE = 1;

    /**
     * These lifecycle overrides only call through to MessageFragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage msg) {
        ChatKitMessage chatMessage = MessageUtils.toChatKitMessage(msg, null);
        ChatTextMsgView msgView;
        long currentUid = ChatReadService.getInstance().getCurrentUid();
        if (convertView instanceof ChatTextMsgView) {
            msgView = (ChatTextMsgView) convertView;
            EmotionInfo info = msgView.getMessageProvider().getEmotionInfo(msg, currentUid);
            // Style and item position are fixed by construction, so if either changed, or the
            // provider returns null, the old view cannot be reused.
            if (info == null || info.getStyle() != msgView.style || info.getItemPosition() != msgView.itemPosition) {
                msgView = getNewTextMsgView(chatMessage, currentUid);
            }
        } else {
            msgView = getNewTextMsgView(chatMessage, currentUid);
        }
        msgView.bindMessage(position, chatMessage);

        // for sending state
        dealMessageBase(msgView, msg.getFromUid() == currentUid);

        dealTime(msgView, msg, position, adapter);

        // for long-click
        TextHolder holder = new TextHolder();
        holder.view = msgView;
        holder.message = msg;
        holder.type = TYPE;
        msgView.setTag(holder);

        // Sender decoration is applied last, after the TextHolder tag is in place.
        dealSenderView(msgView, msg);

        return msgView;
    }

    @NonNull
    private ChatTextMsgView getNewTextMsgView(ChatKitMessage chatMessage, long currentUid) {
        ChatTextMsgView msgView;
        // Missing session info yields session type 0 for the provider lookup rather than skipping
        // it.
        short sessionType = SessionManager.getInstance().getSessionInfo() == null ? 0 : SessionManager.getInstance().getSessionInfo().getSessionType();
        if (ChatListManager.getInstance().getMessageProvider(sessionType, TYPE) != null) {
            msgView = new ChatTextMsgView(getActivity(), chatMessage, currentUid, ChatListManager.getInstance().getMessageProvider(sessionType, TYPE));
        } else {
            msgView = new ChatTextMsgView(getActivity(), chatMessage, currentUid, new TextMessageProvider());
        }
        return msgView;
    }
}
