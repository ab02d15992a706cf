/*
 * Converts sticker messages both ways by implementing MessageTranslator directly, not through the
 * BaseMessageTranslator hooks. translateToSend copies the body and type into a TXT sender message,
 * with the peer as userId and self as shopId. translateToReceive uses messageStatus to choose
 * between a message this shop side sent and one received from a user, filling the matching profile
 * fields. setContext keeps nothing.
 */
package com.dianping.parrot.kit.mvp.translator;

import android.content.Context;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.commons.DefaultMessageType;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.dianping.parrot.parrotlib.interfaces.MessageTranslator;
import com.meituan.android.paladin.PaladinResources;

import java.lang.ref.WeakReference;

public class StickerTextMessageTranslator implements MessageTranslator<BaseMessage, ImMessageData, SenderMessage, BaseMessage> {
    static {
        PaladinResources.record("3801f9a16054f5cc7424ebafdced3d5c");
    }

    public static StickerTextMessageTranslator getInstance() {
        return MTStickerTextMessageTranslatorHolder.inner;
    }

    static class MTStickerTextMessageTranslatorHolder {
        public static StickerTextMessageTranslator inner = new StickerTextMessageTranslator();
    }

    @Override
    public SenderMessage translateToSend(BaseMessage baseMessage) {
        // Stickers are sent with Sender.TXT, as plain text is. The message's own type is copied
        // along with the body.
        return SenderMessage.build()
                .sender(Sender.TXT)
                .message(baseMessage.getMessageBody())
                .type(baseMessage.getType())
                .userId(baseMessage.getPeerId())
                .shopId(baseMessage.getSelfId());
    }

    @Override
    public BaseMessage translateToReceive(ImMessageData messageData) {
        BaseMessage baseMessage = BaseMessage.build();
        baseMessage.messageBody(messageData.message)
                .messageId(messageData.messageId + "")
                .dateTime(messageData.msgFormatTime);
        if (messageData.messageStatus == 1) {
            // Status 1 means sent by the shop side: it is marked SEND_SUCCEED and takes its
            // avatar, name and account fields from the shop data.
            baseMessage.messageType(DefaultMessageType.SEND_STICKER_TEXT)
                    .sendStatus(BaseMessage.SendStatus.SEND_SUCCEED)
                    .isSender(true)
                    .selfAvatar(messageData.shopLogo)
                    .selfName(messageData.shopName)
                    .setShopAccountType(messageData.shopAccountType)
                    .setShopAccountName(messageData.shopAccountName);
        } else {
            // Any other status means received from the user, whose face and name fill the peer
            // fields. No send status is set.
            baseMessage.messageType(DefaultMessageType.RECEIVE_STICKER_TEXT)
                    .isSender(false)
                    .peerAvatar(messageData.userFace)
                    .peerName(messageData.userName);
        }
        return baseMessage;
    }

    @Override
    public void setContext(WeakReference<Context> context) {

    }
}
