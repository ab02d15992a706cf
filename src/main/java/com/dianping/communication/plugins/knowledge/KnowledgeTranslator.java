/*
 * Converts knowledge messages, which use the plain BaseMessage type, between ImMessageData and the
 * chat model through one shared, lazily created instance. On receive, the send unit's title
 * becomes the message body and messageStatus picks the send or receive knowledge type. On send,
 * the body goes out through the text sender. The extra hooks in both directions are empty.
 */
package com.dianping.communication.plugins.knowledge;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.meituan.android.paladin.PaladinResources;

public class KnowledgeTranslator extends BaseMessageTranslator<BaseMessage> {
    static {
        PaladinResources.register("416b181b081ec3b8af1242ce13b6e54e");
    }

    /**
     * Returns the single instance held by the nested holder class, which is created when that
     * class first loads.
     */
    public static KnowledgeTranslator getInstance() {
        return KnowledgeTranslatorHolder.inner;
    }

    @Override
    public void setContentToReceive(BaseMessage message, ImMessageData data) {
        // If data or its imSendUnit is null, the resulting NullPointerException is caught and only
        // printed, and the body stays unset.
        try {
            message.messageBody(data.imSendUnit.title);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setExtraToReceive(BaseMessage message, ImMessageData data) {

    }

    @Override
    public void setSenderToSend(BaseMessage message, SenderMessage senderMessage) {
        senderMessage.sender(Sender.TXT);
    }

    @Override
    public void setContentToSend(BaseMessage message, SenderMessage senderMessage) {
        // Sends the body text unchanged; on receive, the body is taken from the send unit's title
        // instead.
        senderMessage.message(message.getMessageBody());
    }

    @Override
    public void setExtraToSend(BaseMessage message, SenderMessage senderMessage) {

    }


    @Override
    public void setTypeToReceive(BaseMessage message, ImMessageData data) {

        // Status 1 selects SEND_KNOWLEDGE; any other value selects RECEIVE_KNOWLEDGE.
        if (data.messageStatus == 1) {
            message.messageType(MessageTypeGenerate.SEND_KNOWLEDGE);
        } else {
            message.messageType(MessageTypeGenerate.RECEIVE_KNOWLEDGE);
        }
    }

    @Override
    public BaseMessage getMessageInstance() {
        // A plain BaseMessage is enough because the only content carried is the body.
        return BaseMessage.build();
    }

    static class KnowledgeTranslatorHolder {
        public static KnowledgeTranslator inner = new KnowledgeTranslator();
    }
}
