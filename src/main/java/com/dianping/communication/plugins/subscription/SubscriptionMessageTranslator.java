/*
 * Converts SubscriptionMessage to and from the transport. On receipt it copies the body, keeps the
 * raw extraData, parses its "status" and "url" into state and jumpUrl, and picks the send or
 * receive view type from messageStatus. On send it writes the body as a TXT message with the
 * stored extra data. getInstance returns one lazily created shared instance through the holder
 * class.
 */
package com.dianping.communication.plugins.subscription;

import android.text.TextUtils;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionMessageTranslator extends BaseMessageTranslator<SubscriptionMessage> {

    static {
        PaladinResources.record("38cec27df3d52cc0cee05fc5d30bb9dd");
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance exactly once, even across threads.
     */
    private static class SubscriptionMessageTranslatorHolder {
        public static SubscriptionMessageTranslator translate = new SubscriptionMessageTranslator();
    }

    public SubscriptionMessageTranslator(){
    }

    public static SubscriptionMessageTranslator getInstance(){
        return SubscriptionMessageTranslator.SubscriptionMessageTranslatorHolder.translate;
    }

    @Override
    public void setContentToReceive(SubscriptionMessage message, ImMessageData imMessageData) {
        message.messageBody(imMessageData.message);
        if (imMessageData.imSendUnit != null) {
            String extraData = imMessageData.imSendUnit.extraData;
            // A null or empty extraData leaves state at 0 and jumpUrl untouched.
            if (!TextUtils.isEmpty(extraData)) {
                message.extraData(extraData);
                try {
                    // status is read before url. If status is missing, getInt throws and neither
                    // value is set. If only url is missing, state is kept and jumpUrl is not set,
                    // so {"status":1} gives state 1 with no url.
                    JSONObject jsonObject = new JSONObject(extraData);
                    message.state(jsonObject.getInt("status"));
                    message.jumpUrl(jsonObject.getString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setContentToSend(SubscriptionMessage message, SenderMessage senderMessage) {
        senderMessage.message(message.getMessageBody());
    }

    @Override
    public void setTypeToReceive(SubscriptionMessage message, ImMessageData imMessageData) {
        int direction = imMessageData.messageStatus;
        // 1 marks a message sent by this side
        if (direction == 1) {
            message.messageType(MessageTypeGenerate.SEND_SUBSCRIPTION);
        } else {
            message.messageType(MessageTypeGenerate.RECEIVE_SUBSCRIPTION);
        }
    }

    @Override
    public void setExtraToReceive(SubscriptionMessage message, ImMessageData msg) {

    }

    @Override
    public SubscriptionMessage getMessageInstance() {
        return SubscriptionMessage.build();
    }

    @Override
    public void setSenderToSend(SubscriptionMessage message, SenderMessage senderMessage) {
        // Sent as a plain TXT sender type. The amount travels in the message body.
        senderMessage.sender(Sender.TXT);
    }

    @Override
    public void setExtraToSend(SubscriptionMessage message, SenderMessage senderMessage) {
        senderMessage.extraData(message.getExtraData());
    }

}
