/*
 * Renders public-notice messages in the chat list. getContentView reuses a recycled
 * ChatPubNoticeMsgView only when its provider still reports the same style and item position for
 * this message. Otherwise it builds a new one with the provider registered for the current session
 * type, then binds the message, time, stamp and a PubNoticeHolder tag used for long-click.
 */
package com.sankuai.xm.ui.messagefragment;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatPubNoticeMsgView;
import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.ChatListManager;
import com.sankuai.xm.ui.adapter.holder.PubNoticeHolder;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.session.SessionManager;
import com.sankuai.xm.ui.session.provider.PubNoticeMessageProvider;
import com.sankuai.xm.ui.util.MessageUtils;

/**
 * 公告消息类型处理类
 */
public class PubNoticeMessageFragment extends MessageFragment {
    public static int TYPE = 14;

    @NonNull
    private ChatPubNoticeMsgView getNewPubNoticeMsgView(ChatKitMessage chatMessage, long currentUid) {
        ChatPubNoticeMsgView msgView;
        // With no session info the session type is 0, and the provider lookup still runs with that
        // key; an unregistered key falls back to a new PubNoticeMessageProvider.
        short sessionType = SessionManager.getInstance().getSessionInfo() == null ? 0 : SessionManager.getInstance().getSessionInfo().getSessionType();
        if (ChatListManager.getInstance().getMessageProvider(sessionType, TYPE) != null) {
            msgView = new ChatPubNoticeMsgView(getActivity(), chatMessage, currentUid, ChatListManager.getInstance().getMessageProvider(sessionType, TYPE));
        } else {
            msgView = new ChatPubNoticeMsgView(getActivity(), chatMessage, currentUid, new PubNoticeMessageProvider());
        }
        return msgView;
    }

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage msg) {
        ChatKitMessage chatMessage = MessageUtils.toChatKitMessage(msg, null);
        long currentUid = ChatReadService.getInstance().getCurrentUid();
        ChatPubNoticeMsgView msgView;
        if (convertView instanceof ChatPubNoticeMsgView) {
            msgView = (ChatPubNoticeMsgView) convertView;
            EmotionInfo info = msgView.getMessageProvider().getEmotionInfo(msg, currentUid);
            // The layout depends on the style and item position chosen at construction, so null
            // info or a mismatch means the recycled view is replaced instead of rebound.
            if (info == null || info.getStyle() != msgView.style || info.getItemPosition() != msgView.itemPosition) {
                msgView = getNewPubNoticeMsgView(chatMessage, currentUid);
            }
        } else {
            msgView = getNewPubNoticeMsgView(chatMessage, currentUid);
        }
        msgView.bindMessage(position, chatMessage);

        // Unlike the text, link and card handlers, no sending-state or sender decoration is
        // applied to notices.
        dealTime(msgView, msg, position, adapter);

        // for stamp show or hide
        msgView.setStampVisibility(View.VISIBLE);

        // for long-click
        PubNoticeHolder holder = new PubNoticeHolder();
        holder.view = msgView;
        holder.message = msg;
        holder.type = TYPE;
        msgView.setTag(holder);
        return msgView;
    }
}
