/*
 * Everything the presenter and delivery layer need from the chat screen. This covers adding and
 * updating messages, reporting the first and last message ids and whether the list is at its end,
 * and controlling the plus button, pop views, quick replies, access and timeout notices, and the
 * polling interval. ChatPresenter calls the id getters to anchor pulls, and ExecutorDelivery calls
 * the add methods on the main thread.
 */
package com.dianping.parrot.kit.mvp;

import android.content.Context;

import com.dianping.models.ImMessageTipDo;
import com.dianping.models.QuickReplyListDo;
import com.dianping.parrot.kit.commons.model.BaseMessage;

import java.lang.ref.WeakReference;
import java.util.List;

public interface IView {

    void addMessage(BaseMessage message);

    void addMessages(List<BaseMessage> messageList, boolean isShowEnd);

    void addPushMessage(List<BaseMessage> messageList, boolean isShowEnd);


    void updateMessageCommon(BaseMessage message);

    void updateMessageFromPush(BaseMessage message);

    boolean hasMessageById(BaseMessage message);

    boolean checkSubscriptionNotificationMessage(BaseMessage message);

    void updateMessageForSubscriptionNotificationMessage(BaseMessage message);

    /**
     * Ids come back as strings. The presenter parses them as integers and uses 0 when parsing
     * fails.
     */
    String getLastMessageId();

    String getFirstMessageId();

    boolean isLastPosition();

    void hidePlus();

    void fillQuickLayout(QuickReplyListDo quickReplyListDo);

    WeakReference<Context> getWeakReferenceContext();

    void hasAccess(boolean visible);

    void showTimeout(String content, boolean isKillApp);

    IChatPresenter getPresenter();

    void sendIllegality(BaseMessage message, ImMessageTipDo imMessageTipDo);

    void showPopView(int type);

    void onComplete();

    /**
     * ChatPresenter passes the server's rangeTime here, or PollingService.pollingTime when
     * rangeTime is missing or not positive.
     */
    void resetPollingTime(int seconds);

    void showBlackDialog(String ip);

    void showDoubleDialog(String ip , int sendStatus);

    void releasePlusBtn();

    void updateReadStatusByIds(String[] ids);

    void reSendMessage(BaseMessage message);

    void deleteMessage(BaseMessage message);

    boolean hasMessageId(String messageId);

}
