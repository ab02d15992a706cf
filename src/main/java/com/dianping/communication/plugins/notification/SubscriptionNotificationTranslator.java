/*
 * Turns received notification tip data into SubscriptionNotificationMessage. The raw message
 * becomes the body, and the send unit's JSON extra data supplies the highlight range, the URL and
 * the related message id. messageStatus decides between the send and receive tip types. The
 * remaining four hooks are empty, so nothing is written when sending. One instance is shared
 * through a lazily loaded holder class.
 */
package com.dianping.communication.plugins.notification;

import android.text.TextUtils;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionNotificationTranslator extends BaseMessageTranslator<SubscriptionNotificationMessage> {
    static {
        PaladinResources.register("8cd65a1dcc3749b1adc658b1246d6bc3");
    }

    public static SubscriptionNotificationTranslator getInstance() {
        return SubscriptionNotificationTranslator.SubscriptionNotificationTranslatorHolder.translate;
    }

    @Override
    public void setTypeToReceive(SubscriptionNotificationMessage message, ImMessageData data) {

        // Status 1 selects SEND_NOTIFICATIONTIP; anything else selects RECEIVE_NOTIFICATIONTIP.
        if (data.messageStatus == 1) {
            message.messageType(MessageTypeGenerate.SEND_NOTIFICATIONTIP);
        } else {
            message.messageType(MessageTypeGenerate.RECEIVE_NOTIFICATIONTIP);
        }
    }

    @Override
    public SubscriptionNotificationMessage getMessageInstance() {
        return SubscriptionNotificationMessage.build();
    }

    @Override
    public void setContentToReceive(SubscriptionNotificationMessage message, ImMessageData data) {
        // A null data leaves the message untouched; otherwise the body is set even when there is
        // no send unit or no extra data.
        if (data != null) {
            message.messageBody(data.message);
            if (data.imSendUnit != null) {
                String extraData = data.imSendUnit.extraData;
                // Null or empty extra data skips parsing, so start and length stay 0 and the URL
                // and id stay null.
                if (!TextUtils.isEmpty(extraData)) {
                    try {
                        // Expected shape:
                        // {"startIndex":3,"length":4,"url":"...","messageId":"..."}. getInt and
                        // getString throw on a missing key, so fields are set in this order and
                        // parsing stops at the first missing one, keeping the values set before
                        // it.
                        JSONObject extra = new JSONObject(extraData);
                        message.start(extra.getInt("startIndex"));
                        message.length(extra.getInt("length"));
                        message.jumpUrl(extra.getString("url"));
                        message.updateMessageId(extra.getString("messageId"));
                    } catch (JSONException e) {
                        // Malformed JSON or a missing key is only printed; the message keeps its
                        // body and any fields set earlier.
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    @Override
    public void setContentToSend(SubscriptionNotificationMessage message, SenderMessage senderMessage) {

    }

    @Override
    public void setExtraToReceive(SubscriptionNotificationMessage message, ImMessageData data) {

    }

    @Override
    public void setSenderToSend(SubscriptionNotificationMessage message, SenderMessage senderMessage) {

    }

    @Override
    public void setExtraToSend(SubscriptionNotificationMessage message, SenderMessage senderMessage) {

    }


    private static class SubscriptionNotificationTranslatorHolder {
        public static SubscriptionNotificationTranslator translate = new SubscriptionNotificationTranslator();
    }
}
