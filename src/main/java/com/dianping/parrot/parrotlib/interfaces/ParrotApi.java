/*
 * Client-side operations of the chat library, each returning no value and reporting results
 * through the callback it is given. Card, page, unread and count queries report through
 * BusinessCardCallback; message pulls use ReceiveCallBackWithStatus, sends use SendCallBack and
 * chat setup uses InitChatFunctionCallBack. SharkPushManager holds a ParrotClient through this
 * type and calls requestUnread after each delayed connect event.
 */
package com.dianping.parrot.parrotlib.interfaces;

import com.dianping.parrot.parrotlib.callback.BusinessCardCallback;
import com.dianping.parrot.parrotlib.callback.InitChatFunctionCallBack;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBackWithStatus;
import com.dianping.parrot.parrotlib.callback.SendCallBack;

public interface ParrotApi {
    void requestPageList(int pageId, int categoryId, int pageSize, BusinessCardCallback callback);

    void requestPage(int pageId, int categoryId, BusinessCardCallback callback);

    void requestDetail(int pageId, BusinessCardCallback callback);

    void requestNamedDetail(final int cardId, String key, BusinessCardCallback callback);

    void requestAll(BusinessCardCallback callback);

    /**
     * The pull is carried out through the supplied PullRequester, whose sendPull takes the same
     * callback type.
     */
    void pullMessages(PullRequester pullRequester, ReceiveCallBackWithStatus callBack);

    void sendMessage(ParrotMessage parrotMessage, SendCallBack callBack);

    void requestByKey(String businessId, BusinessCardCallback callback);

    /**
     * Takes no callback, so callers get no result or error for this request.
     */
    void markRead(String textId, String textMsgIds, int status);

    void fetchInfo(String cardKey, String pushContent, InitChatFunctionCallBack callBack);

    void requestByTwoKeys(String userKey, String shopId, String shopUserId, BusinessCardCallback callback);

    void setEnabled(boolean enabled, BusinessCardCallback callBack);

    void requestUnread(BusinessCardCallback callback);

    void requestUnreadByKey(String businessId, BusinessCardCallback callBack);

    void deleteQuickReply(int quickReplyId, BusinessCardCallback callBack);

    void requestCount(BusinessCardCallback callBack);

    void requestCountByKey(String businessId, BusinessCardCallback callBack);
}
