/*
 * Converts chat messages between the UI message model and the transport types. translateToSend
 * builds a SenderMessage from a model, and translateToReceive builds a model from a received
 * ImMessageData. Both methods fill the fields that every message kind shares, then call abstract
 * hooks in a fixed order, so a subclass fills only its own content, type and extras. The context
 * reference passed to setContext is stored for subclasses to use.
 */
package com.dianping.parrot.kit.mvp;

import android.content.Context;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.dianping.parrot.parrotlib.interfaces.MessageTranslator;

import java.lang.ref.WeakReference;

public abstract class BaseMessageTranslator<MESSAGE extends BaseMessage> extends Thread implements MessageTranslator<MESSAGE, ImMessageData, SenderMessage, MESSAGE> {


    /**
     * Held weakly so a translator does not keep a context alive. It is null until setContext runs,
     * and its referent may be cleared at any time.
     */
    protected WeakReference<Context> mContext;

    @Override
    public void setContext(WeakReference<Context> mContext) {
        this.mContext = mContext;

    }

    /**
     * 下游message转化到上游发送的固定代码
     */
    @Override
    public SenderMessage translateToSend(MESSAGE messageModel) {

        SenderMessage senderMessage = SenderMessage.build();
        // The model's peer becomes userId and its own side becomes shopId, so the message is sent
        // from the shop side.
        senderMessage.userId(messageModel.getPeerId())
                .shopId(messageModel.getSelfId())
                .type(messageModel.getType());
        // BellKit.appId is held as a string. If parsing fails for any reason, including null or
        // text such as "abc", appId falls back to 2.
        try {
            senderMessage.appId(Integer.parseInt(BellKit.appId));
        } catch (Exception e) {
            senderMessage.appId(2);
        }
        // Hooks run sender, then content, then extras, so a later hook can overwrite a field that
        // an earlier one set.
        setSenderToSend(messageModel, senderMessage);

        setContentToSend(messageModel, senderMessage);
        setExtraToSend(messageModel, senderMessage);

        return senderMessage;
    }

    /**
     * 由上游的message转化到下游的需要填充的内容
     */
    @Override
    public MESSAGE translateToReceive(ImMessageData imMessageData) {
        // The subclass supplies a fresh instance. A null input returns that instance with no
        // fields filled.
        MESSAGE messageInstance = getMessageInstance();

        if (imMessageData == null) {
            return messageInstance;
        }

        //填充发送方bizId字段
        if (imMessageData.imSendUnit != null) {
            messageInstance.setBizId(imMessageData.imSendUnit.bizId);
        } else {
            // With no send unit, bizId is set to an empty string rather than left unset.
            messageInstance.setBizId("");
        }
        messageInstance.setShopAccountType(imMessageData.shopAccountType);
        messageInstance.setShopAccountName(imMessageData.shopAccountName);

        //填充消息固有的信息
        messageInstance.peerId(imMessageData.userId);
        messageInstance.selfId(imMessageData.shopId);
        // messageId is turned into a string by concatenation, so 123 becomes "123".
        messageInstance.dateTime(imMessageData.msgFormatTime)
                .messageId(imMessageData.messageId + "");

        // A messageStatus of 1 marks a message sent by this side. It is shown as sent, counts as
        // read when messageRead is 0, and carries the shop's logo and name. Any other status is
        // treated as coming from the peer and carries the user's face and name.
        if (imMessageData.messageStatus == 1) {
            messageInstance.sendStatus(BaseMessage.SendStatus.SEND_SUCCEED)
                    .isSender(true)
                    .setRead(imMessageData.messageRead == 0)
                    .selfAvatar(imMessageData.shopLogo)
                    .selfName(imMessageData.shopName);
        } else {
            messageInstance.isSender(false)
                    .peerAvatar(imMessageData.userFace)
                    .peerName(imMessageData.userName);
        }

        //防封提示
        if (imMessageData.imMessageTip != null) {
            // The tip overrides the send status set above. Status 1 means illegal and 2 means
            // sensitive, and both store the tip icon URL. Status 5 means black-block and stores no
            // URL. Any other value leaves the status unchanged.
            if (imMessageData.imMessageTip.tipStatus == 1) {
                messageInstance.sendStatus(BaseMessage.SendStatus.SEND_ILLEGAL);
                messageInstance.illicitUrl(imMessageData.imMessageTip.tipIconUrl);
            } else if (imMessageData.imMessageTip.tipStatus == 2) {
                messageInstance.sendStatus(BaseMessage.SendStatus.SEND_SENSITIVE);
                messageInstance.illicitUrl(imMessageData.imMessageTip.tipIconUrl);
            } else if (imMessageData.imMessageTip.tipStatus == 5) {
                messageInstance.sendStatus(BaseMessage.SendStatus.SEND_BLACKBLOCK);
            }
        }

        // Subclass hooks run after the common fields, so they can read and override them: content
        // first, then type, then extras.
        setContentToReceive(messageInstance, imMessageData);


        //KIT中都必须填写的消息类型
        setTypeToReceive(messageInstance, imMessageData);
        //具体消息的额外信息
        setExtraToReceive(messageInstance, imMessageData);
        return messageInstance;
    }

    public abstract void setContentToReceive(MESSAGE messageModel, ImMessageData imMessageData);

    public abstract void setContentToSend(MESSAGE messageModel, SenderMessage senderMessage);

    /**
     * 发送端需要填充的发送方信息
     *
     * @param messageModel 上游传下来的原始消息
     * @param messageEntry 即将封装入发送队列的内容。
     */
    public abstract void setSenderToSend(MESSAGE messageModel, SenderMessage messageEntry);

    public abstract void setTypeToReceive(MESSAGE messageModel, ImMessageData imMessageData);

    /**
     * 发送端需要填充的额外信息
     *
     * @param messageModel 上游传下来的原始消息
     * @param messageEntry 即将封装入发送队列的内容。
     */
    public abstract void setExtraToSend(MESSAGE messageModel, SenderMessage messageEntry);

    /**
     * 接收端需要填充的额外信息
     *
     * @param messageModel  当前即将要封装的消息。
     * @param imMessageData 收到的原始消息
     */
    public abstract void setExtraToReceive(MESSAGE messageModel, ImMessageData imMessageData);

    /**
     * Called once per translateToReceive, which fills the returned object and hands it back.
     * Sharing one instance across calls would therefore mix messages.
     */
    public abstract MESSAGE getMessageInstance();

}
