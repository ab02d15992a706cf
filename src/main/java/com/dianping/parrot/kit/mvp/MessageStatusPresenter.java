package com.dianping.parrot.kit.mvp;

import android.content.Intent;

import com.dianping.app.DPApplication;
import com.dianping.entity.BRAction;
import com.dianping.models.ImShopMessage;
import com.dianping.parrot.parrotlib.ParrotClient;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.dianping.parrot.parrotlib.callback.BusinessCardCallback;
import com.dianping.parrot.parrotlib.interfaces.ParrotApi;

/**
 * The shop's unread chat count: asked of the chat server on request (home page, a new message,
 * an account change); the answer goes to the home page as the broadcast
 * BR_ACTION_UNREAD_MSG_COUNT (extra "unread_msg_count") and to the app's unread listener.
 */
public class MessageStatusPresenter implements BusinessCardCallback<ImShopMessage> {

    private static final MessageStatusPresenter INSTANCE = new MessageStatusPresenter();

    private final ParrotApi data = new ParrotClient();

    public static MessageStatusPresenter getInstance() {
        return INSTANCE;
    }

    public void getUnReadMessageNum() {
        data.requestUnread(this);
    }

    @Override
    public void onReceive(ImShopMessage result) {
        if (result == null) {
            return;
        }
        Intent intent = new Intent(BRAction.BR_ACTION_UNREAD_MSG_COUNT);
        intent.putExtra("unread_msg_count", result.unReadNum);
        DPApplication.instance().sendBroadcast(intent);
        BusinessCardCallback callback = ParrotManager.getInstance().getBusinessCardCallback();
        if (callback != null) {
            callback.onReceive(result);
        }
    }

    @Override
    public void onReceiveError(String message) {
    }
}
