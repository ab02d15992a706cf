/*
 * Operations the chat view calls on its presenter: sending, resending and previewing messages,
 * setting up the conversation, pulling history and polled messages, marking the chat read, and
 * loading the plus-panel functions. It also fetches the business card, quick replies and deposit
 * permission, whose results arrive through the callbacks passed in.
 */
package com.dianping.parrot.kit.mvp;

import com.dianping.models.BusinessCardDO;
import com.dianping.models.ImOrderPermissionDO;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.callback.BusinessCardCallback;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBackWithStatus;

import java.util.Vector;

public interface IChatPresenter extends IPresenter {

    void sendMessages(Vector<BaseMessage> baseMessageVector);

    void sendMessage(BaseMessage message);

    void reSendMessage(BaseMessage message);

    void sendMessagePreview(BaseMessage message);

    void onCreate(String shopId, String userId, String shopName, String shopLogo, String userName, String userLogo, int chattype);

    void pullMessage(int status, boolean messageIsShowEnd, boolean messageIsInit ,ReceiveCallBackWithStatus.PullType pullType);

    void pullNewMessage();

    void updateChatStatus();

    void doGetOnlineChatFunctions();

    void getBusinessCard(BusinessCardCallback<BusinessCardDO> businessCardCallback);

    void queryQuickReply(boolean enableReplay);

    void insertQuickReplay(String comment);

    void getDespositPermission(BusinessCardCallback<ImOrderPermissionDO> callBack);

}
