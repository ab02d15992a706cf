/*
 * Renders point-to-point link messages, choosing between two view kinds. In a public-account chat,
 * a message whose sender id equals the chat id goes through getChatPubLinkMsgView and a
 * ChatSingleLinkMsgView. Every other message goes through getChatSingleLinkMsgView and a
 * ChatLinkMsgView. Both paths reuse a recycled view only when its provider's EmotionInfo still
 * matches, and store a LinkHolder whose isPub flag and view fields record which kind was built.
 * The second path also asks ChatReadService for sender card info and applies it in a callback if
 * the view still shows the same message.
 */
package com.sankuai.xm.ui.messagefragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatLinkMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatSingleLinkMsgView;
import com.sankuai.xm.chatkit.provider.EmotionInfo;
import com.sankuai.xm.im.IMCallback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.ChatListManager;
import com.sankuai.xm.ui.adapter.holder.LinkHolder;
import com.sankuai.xm.ui.entity.VCardInfo;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.session.SessionManager;
import com.sankuai.xm.ui.session.provider.LinkMessageProvider;
import com.sankuai.xm.ui.session.provider.SingleLinkMessageProvider;
import com.sankuai.xm.ui.util.MessageUtils;

/**
 * 点对点链接消息处理类
 */
public class SingleLinkMessageFragment extends MessageFragment {
    public static int TYPE = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage msg) {
        // messages sent by the chat's own account in a pub chat use the pub link view
        if (SessionManager.getInstance().isPubChat() && msg.getFromUid() == msg.getChatId()) {
            return getChatPubLinkMsgView(adapter, convertView, position, msg);
        } else {
            return getChatSingleLinkMsgView(adapter, convertView, position, msg);
        }
    }

    /**
     * Both factory methods look up the provider under the same session type and TYPE key, so a
     * registered provider is handed to whichever view kind is being built; only the fallback
     * provider differs.
     */
    @NonNull
    private ChatLinkMsgView getNewLinkMsgView(ChatKitMessage chatMessage, long currentUid) {
        ChatLinkMsgView msgView;
        short sessionType = SessionManager.getInstance().getSessionInfo() == null ? 0 : SessionManager.getInstance().getSessionInfo().getSessionType();
        if (ChatListManager.getInstance().getMessageProvider(sessionType, TYPE) != null) {
            msgView = new ChatLinkMsgView(getActivity(), chatMessage, currentUid, ChatListManager.getInstance().getMessageProvider(sessionType, TYPE));
        } else {
            msgView = new ChatLinkMsgView(getActivity(), chatMessage, currentUid, new LinkMessageProvider());
        }
        return msgView;
    }

    @NonNull
    private ChatSingleLinkMsgView getNewSingleLinkMsgView(ChatKitMessage chatMessage, long currentUid) {
        ChatSingleLinkMsgView msgView;
        short sessionType = SessionManager.getInstance().getSessionInfo() == null ? 0 : SessionManager.getInstance().getSessionInfo().getSessionType();
        if (ChatListManager.getInstance().getMessageProvider(sessionType, TYPE) != null) {
            msgView = new ChatSingleLinkMsgView(getActivity(), chatMessage, currentUid, ChatListManager.getInstance().getMessageProvider(sessionType, TYPE));
        } else {
            msgView = new ChatSingleLinkMsgView(getActivity(), chatMessage, currentUid, new SingleLinkMessageProvider());
        }
        return msgView;
    }

    /**
     * Serves only the public-account case. Stamps are always shown, and the holder sets pubView
     * with isPub true and singleView null, so the two view fields are never both set.
     */
    public ChatSingleLinkMsgView getChatPubLinkMsgView(BaseAdapter adapter, View convertView, int position, IMMessage msg) {
        ChatKitMessage chatMessage = MessageUtils.toChatKitMessage(msg, null);
        long currentUid = ChatReadService.getInstance().getCurrentUid();
        ChatSingleLinkMsgView msgView;
        if (convertView instanceof ChatSingleLinkMsgView) {
            msgView = (ChatSingleLinkMsgView) convertView;
            EmotionInfo info = msgView.getMessageProvider().getEmotionInfo(msg, currentUid);
            // Null EmotionInfo or a changed style or item position means the recycled layout does
            // not fit this message, so a fresh view replaces it.
            if (info == null || info.getStyle() != msgView.style || info.getItemPosition() != msgView.itemPosition) {
                msgView = getNewSingleLinkMsgView(chatMessage, currentUid);
            }
        } else {
            msgView = getNewSingleLinkMsgView(chatMessage, currentUid);
        }
        msgView.bindMessage(position, chatMessage);

        // for sending state
        dealMessageBase(msgView, msg.getFromUid() == currentUid);

        dealTime(msgView, msg, position, adapter);

        // for stamp show or hide
        msgView.setStampVisibility(View.VISIBLE);

        // for long-click
        LinkHolder holder = new LinkHolder();
        holder.pubView = msgView;
        holder.singleView = null;
        holder.isPub = true;
        holder.message = msg;
        holder.type = TYPE;
        msgView.setTag(holder);
        return msgView;
    }

    /**
     * Handles every case that is not public-account-authored, including the current user's own
     * messages, and fills the view with refreshMessage rather than bindMessage.
     */
    public ChatLinkMsgView getChatSingleLinkMsgView(BaseAdapter adapter, View convertView, int position, IMMessage msg) {
        ChatKitMessage chatMessage = MessageUtils.toChatKitMessage(msg, null);
        long currentUid = ChatReadService.getInstance().getCurrentUid();
        ChatLinkMsgView msgView;
        if (convertView instanceof ChatLinkMsgView) {
            msgView = (ChatLinkMsgView) convertView;
            EmotionInfo info = msgView.getMessageProvider().getEmotionInfo(msg, currentUid);
            if (info == null || info.getStyle() != msgView.style || info.getItemPosition() != msgView.itemPosition) {
                msgView = getNewLinkMsgView(chatMessage, currentUid);
            }
        } else {
            msgView = getNewLinkMsgView(chatMessage, currentUid);
        }
        msgView.refreshMessage(position, chatMessage);

        // for sending state
        dealMessageBase(msgView, msg.getFromUid() == currentUid);

        dealTime(msgView, msg, position, adapter);

        // for long-click
        LinkHolder holder = new LinkHolder();
        holder.singleView = msgView;
        holder.pubView = null;
        holder.isPub = false;
        holder.message = msg;
        holder.type = TYPE;
        msgView.setTag(holder);

        // Copied to a local so the anonymous callback can capture it; msgView is reassigned above
        // and so is not effectively final.
        ChatLinkMsgView linkLayout = msgView;
        // The callback may run after this view has been recycled for another row; the tag check
        // below drops the result unless the view's holder still points at this message.
        ChatReadService.getInstance().queryVCardInfo(msg, new IMCallback<VCardInfo>() {
            @Override
            public void onResult(VCardInfo vCardInfo) {
                if (vCardInfo == null) {
                    return;
                }
                Object tag = linkLayout.getTag();
                // This is an identity comparison, so a different IMMessage instance, even one for
                // the same message, also counts as another row.
                if (!(tag instanceof LinkHolder) || ((LinkHolder) tag).message != msg) {
                    return;
                }
                linkLayout.setSenderInfo(vCardInfo.name, vCardInfo.avatarUrl);
            }
        });

        return msgView;
    }
}
