/*
 * Renders contact-card messages and routes taps on them. getContentView reuses a recycled
 * ChatVCardMsgView only if it was built for the same sender side. It binds the message, sending
 * state, time and sender, and tags the view with a VCardHolder before querying ChatReadService for
 * the card's name and avatar. onMsgClick gives a channel click handler the first chance; if none
 * consumes the tap, the channel's VCardActionHandler gets a user, group or public-account callback
 * chosen by clickTypeOf. onMsgLongClick reads the message back from the tag.
 */
package com.sankuai.xm.ui.messagefragment;

import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatVCardMsgView;
import com.sankuai.xm.im.IMCallback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.VCardMessage;
import com.sankuai.xm.ui.adapter.holder.MessageViewHolder;
import com.sankuai.xm.ui.adapter.holder.VCardHolder;
import com.sankuai.xm.ui.entity.VCardInfo;
import com.sankuai.xm.ui.listener.ListenerManager;
import com.sankuai.xm.ui.listener.handler.MessageClickHandler;
import com.sankuai.xm.ui.listener.handler.VCardActionHandler;
import com.sankuai.xm.ui.registry.ChatListListenerRegistry;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.util.MessageUtils;

/**
 * VCard消息类型处理类
 */
public class VCardMessageFragment extends MessageFragment {
    public static int TYPE = 10;

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage msg) {
        ChatKitMessage chatMessage = MessageUtils.toChatKitMessage(msg, null);
        ChatVCardMsgView msgView;
        long currentUid = ChatReadService.getInstance().getCurrentUid();
        int style = 0;
        // 4: sent by the current user
        if (msg.getFromUid() == currentUid) {
            style = 4;
        }
        // The style is passed to the constructor, so a recycled view built for the other side is
        // discarded rather than reused.
        if (convertView instanceof ChatVCardMsgView && style == ((ChatVCardMsgView) convertView).style) {
            msgView = (ChatVCardMsgView) convertView;
        } else {
            msgView = new ChatVCardMsgView(getActivity(), style);
        }
        msgView.setMessage(chatMessage);

        // for sending state
        dealMessageBase(msgView, msg.getFromUid() == currentUid);
        dealTime(msgView, msg, position, adapter);

        // The cast requires that messages routed here are VCardMessage instances; any other
        // IMMessage makes it throw ClassCastException.
        VCardMessage card = (VCardMessage) msg;

        // for long-click
        final VCardHolder holder = new VCardHolder();
        // Each call makes a new holder and the callback compares against it by identity, which is
        // how a result for an earlier binding of this view is recognised and dropped.
        holder.view = msgView;
        holder.message = msg;
        holder.type = TYPE;
        msgView.setTag(holder);

        final ChatVCardMsgView view = msgView;
        // The callback fills the name and avatar of the captured view while it still shows this
        // card. A null VCardInfo leaves it unchanged.
        ChatReadService.getInstance().queryVCardInfo(card, new IMCallback<VCardInfo>() {
            @Override
            public void onResult(VCardInfo vCardInfo) {
                if (vCardInfo == null || view.getTag() != holder) {
                    return;
                }
                view.setVCardInfo(vCardInfo.name, vCardInfo.avatarUrl, null);
            }
        });

        dealSenderView(msgView, msg);

        return msgView;
    }

    @Override
    public void onMsgClick(View v) {
        if (v instanceof ChatVCardMsgView) {
            VCardMessage msg = (VCardMessage) ((MessageViewHolder) v.getTag()).message;
            MessageClickHandler clickHandler = ListenerManager.getInstance().getClickHandler(msg.getChannel());
            // A registered click handler that returns true ends handling here; a false return or
            // no handler falls through to the card action handler.
            if (clickHandler == null || !clickHandler.onClick(v.getContext(), msg)) {
                VCardActionHandler handler = ChatListListenerRegistry.getInstance().getVCardActionHandler(msg.getChannel());
                // With no VCardActionHandler for the channel, the tap does nothing further.
                if (handler != null) {
                    switch (clickTypeOf(msg)) {
                        case 1:
                            handler.onUserCardClick(getActivity(), msg.getCardId(), msg.getCardName());
                            break;
                        case 2:
                            handler.onGroupCardClick(getActivity(), msg.getCardId(), msg.getCardName());
                            break;
                        case 3:
                            handler.onPubCardClick(getActivity(), msg.getCardId(), msg.getCardName());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Maps the card's type to the branch used by onMsgClick, starting from 1 when no case changes
     * it.
     */
    private static int clickTypeOf(VCardMessage card) {
        int type = 1;
        switch (card.getCardType()) {
            case 1:
                switch (card.getCardType()) {
                    case 2:
                        type = 2;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (card.getCardType()) {
                    case 1:
                    case 2:
                        type = 3;
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
        return type;
    }

    @Override
    public void onMsgLongClick(View v) {
        if (v instanceof ChatVCardMsgView) {
            // Reads the message from the tag set in getContentView and hands it to msgLongClick
            // with TYPE.
            IMMessage message = ((MessageViewHolder) v.getTag()).message;
            msgLongClick(message, TYPE);
        }
    }
}
