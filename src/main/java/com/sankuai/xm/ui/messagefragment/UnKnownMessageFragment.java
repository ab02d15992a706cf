/*
 * Renders messages of an unrecognised type through ChatUnKnownMsgView. A recycled view is kept
 * only when its provider, asked with the message content, reports the same style and item
 * position. Otherwise a new view is built with the registered provider for the session type and
 * TYPE, or with an UnknownMessageProvider. Every view then gets style 4, is bound, decorated with
 * sending state, time and sender, and tagged with an UnknownHolder.
 */
package com.sankuai.xm.ui.messagefragment;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatUnKnownMsgView;
import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.ChatListManager;
import com.sankuai.xm.ui.adapter.holder.UnknownHolder;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.session.SessionManager;
import com.sankuai.xm.ui.session.provider.UnknownMessageProvider;
import com.sankuai.xm.ui.util.MessageUtils;

/**
 * 未知消息类型处理类
 */
public class UnKnownMessageFragment extends MessageFragment {
    /**
     * Reported by getMessageTypeCode and stored in the holder's type field.
     */
    public static int TYPE = 100;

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
        ChatUnKnownMsgView msgView;
        long currentUid = ChatReadService.getInstance().getCurrentUid();
        if (convertView instanceof ChatUnKnownMsgView) {
            msgView = (ChatUnKnownMsgView) convertView;
            // Unlike the text, link and notice handlers, the provider is queried with the
            // converted message's content rather than the IMMessage.
            EmotionInfo info = msgView.getMessageProvider().getEmotionInfo(chatMessage.content, currentUid);
            if (info == null || info.getStyle() != msgView.style || info.getItemPosition() != msgView.itemPosition) {
                msgView = getNewUnknownMsgView(chatMessage, currentUid);
            }
        } else {
            msgView = getNewUnknownMsgView(chatMessage, currentUid);
        }
        // Style 4 is applied to every view here, recycled or new, before binding, whoever the
        // sender is.
        msgView.setStyle(4);

        msgView.bindMessage(position, chatMessage);

        // for sending state
        dealMessageBase(msgView, msg.getFromUid() == currentUid);

        dealTime(msgView, msg, position, adapter);

        // for long-click
        UnknownHolder holder = new UnknownHolder();
        holder.view = msgView;
        holder.message = msg;
        holder.type = TYPE;
        msgView.setTag(holder);

        dealSenderView(msgView, msg);

        return msgView;
    }

    /**
     * Provider lookup uses session type 0 when there is no session info.
     */
    private ChatUnKnownMsgView getNewUnknownMsgView(ChatKitMessage chatMessage, long currentUid) {
        ChatUnKnownMsgView msgView;
        short sessionType = SessionManager.getInstance().getSessionInfo() == null ? 0 : SessionManager.getInstance().getSessionInfo().getSessionType();
        if (ChatListManager.getInstance().getMessageProvider(sessionType, TYPE) != null) {
            msgView = new ChatUnKnownMsgView(getActivity(), chatMessage, currentUid, ChatListManager.getInstance().getMessageProvider(sessionType, TYPE));
        } else {
            msgView = new ChatUnKnownMsgView(getActivity(), chatMessage, currentUid, new UnknownMessageProvider());
        }
        return msgView;
    }
}
