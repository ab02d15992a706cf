package com.dianping.parrot.kit.mvp;

import android.content.Context;

import com.dianping.parrot.kit.commons.model.BaseMessage;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Where the message queue hands the translated messages: the chat screen's list.
 */
public interface MessageDelivery {
    void setShow(boolean isShowEnd, boolean isPush);

    boolean hasMessageById(BaseMessage message);

    boolean checkSubscriptionNotificationMessage(BaseMessage message);

    void postMessages(List<BaseMessage> messageList);

    void postDisplayMessages(List<BaseMessage> messages);

    void postDisplayPushMessages(List<BaseMessage> messages);

    WeakReference<Context> getContext();

    void updateMessageForSubscriptionNotificationMessage(BaseMessage message);

    void updateMessage(BaseMessage message);
}
