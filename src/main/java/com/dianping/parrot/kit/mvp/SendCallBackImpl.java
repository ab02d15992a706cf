package com.dianping.parrot.kit.mvp;

import android.os.Handler;
import android.os.Looper;

import com.dianping.models.ImMessageTipDo;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.callback.SendCallBack;

/**
 * Follows one message through its send and shows each step in the chat: going, sent, failed,
 * refused as illegal, blocked, timed out or with no access. A first send shows the message when it
 * starts going; a resend moves it back to the newest place; a preview send (ignoreError) was shown
 * before it went and only changes its state. All view work runs on the main thread.
 */
public class SendCallBackImpl implements SendCallBack {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final BaseMessage message;
    private final IView view;
    private final boolean resend;
    private final boolean ignoreError;

    public SendCallBackImpl(BaseMessage message, IView view, boolean resend, boolean ignoreError) {
        this.message = message;
        this.view = view;
        this.resend = resend;
        this.ignoreError = ignoreError;
    }

    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    private void setStatus(final BaseMessage.SendStatus status) {
        message.sendStatus(status);
        onMain(new Runnable() {
            @Override
            public void run() {
                view.updateMessageCommon(message);
            }
        });
    }

    @Override
    public void sending() {
        message.sendStatus(BaseMessage.SendStatus.SEND_GOING);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (resend) {
                    view.reSendMessage(message);
                } else if (ignoreError) {
                    view.updateMessageCommon(message);
                } else {
                    view.addMessage(message);
                }
            }
        });
    }

    @Override
    public void sendComplete(String msg) {
        // the id the server gave the message: its copy in the next poll updates this row
        message.messageId(msg);
        setStatus(BaseMessage.SendStatus.SEND_SUCCEED);
    }

    @Override
    public void sendError(String msg) {
        setStatus(BaseMessage.SendStatus.SEND_FAILED);
    }

    @Override
    public void sendIllegality(final ImMessageTipDo messageTipDo, String msg) {
        setStatus(BaseMessage.SendStatus.SEND_ILLEGAL);
        onMain(new Runnable() {
            @Override
            public void run() {
                view.sendIllegality(message, messageTipDo);
            }
        });
    }

    @Override
    public void blackBlock(final String accessTip) {
        setStatus(BaseMessage.SendStatus.SEND_BLACKBLOCK);
        onMain(new Runnable() {
            @Override
            public void run() {
                view.showBlackDialog(accessTip);
            }
        });
    }

    @Override
    public void sendTimeout(final String accessTip) {
        setStatus(BaseMessage.SendStatus.SEND_FAILED);
        onMain(new Runnable() {
            @Override
            public void run() {
                view.showTimeout(accessTip, true);
            }
        });
    }

    @Override
    public void noAccess(final String msg, final int displayType) {
        setStatus(BaseMessage.SendStatus.SEND_FAILED);
        onMain(new Runnable() {
            @Override
            public void run() {
                view.showDoubleDialog(msg, displayType);
            }
        });
    }
}
