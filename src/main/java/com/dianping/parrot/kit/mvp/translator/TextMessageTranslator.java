/*
 * Fills the BaseMessageTranslator hooks for plain text messages. The body is copied straight from
 * the server message on receive and to the sender message on send. messageStatus picks the sent or
 * received type, and the sender kind is TXT. The extra hooks add nothing.
 */
package com.dianping.parrot.kit.mvp.translator;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.commons.DefaultMessageType;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.meituan.android.paladin.PaladinResources;

public class TextMessageTranslator extends BaseMessageTranslator<BaseMessage> {
    static {
        PaladinResources.record("c5ad7f82107342b231b1bccb9b943688");
    }

    public static TextMessageTranslator getInstance() {
        return TextMessageTranslatorHolder.inner;
    }

    static class TextMessageTranslatorHolder {
        public static TextMessageTranslator inner = new TextMessageTranslator();
    }

    @Override
    public void setContentToReceive(BaseMessage baseMessage, ImMessageData messageData) {
        baseMessage.messageBody(messageData.message);
    }

    @Override
    public void setTypeToReceive(BaseMessage baseMessage, ImMessageData messageData) {
        // Status 1 means this side sent it, so the message is SEND_TEXT. Any other value means
        // RECEIVE_TEXT.
        if (messageData.messageStatus == 1) {
            baseMessage.messageType(DefaultMessageType.SEND_TEXT);
        } else {
            baseMessage.messageType(DefaultMessageType.RECEIVE_TEXT);
        }
    }

    @Override
    public void setExtraToReceive(BaseMessage baseMessage, ImMessageData messageData) {
        //继承
    }

    @Override
    public void setExtraToSend(BaseMessage baseMessage, SenderMessage senderMessage) {
        //继承方法
    }

    @Override
    public BaseMessage getMessageInstance() {
        return BaseMessage.build();
    }

    @Override
    public void setSenderToSend(BaseMessage baseMessage, SenderMessage senderMessage) {
        senderMessage.sender(Sender.TXT);
    }

    @Override
    public void setContentToSend(BaseMessage baseMessage, SenderMessage senderMessage) {
        // Only the body is set here. Other sender fields are left to the base translator's other
        // hooks.
        senderMessage.message(baseMessage.getMessageBody());
    }
}
