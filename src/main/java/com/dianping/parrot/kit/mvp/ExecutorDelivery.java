/*
 * Moves messages from the display queue to the view. List additions are posted to the Android main
 * thread through a Handler bound to the main looper. Flags set by setShow choose the path: the
 * pull path adds messages at the chosen end, while the push path reads the scroll position on the
 * main thread when the post runs. The remaining methods forward queries and single-message updates
 * to the view on the caller's thread.
 */
package com.dianping.parrot.kit.mvp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.List;

public class ExecutorDelivery implements MessageDelivery {
    IView view;
    Handler handler;
    /**
     * Both flags keep the values from the last setShow call. They start false, so batches take the
     * pull path until setShow says otherwise.
     */
    boolean isShowEnd;
    boolean isPush;

    static {
        b.a("c4d89dd770b3363dd45fee82cefe349f");
    }

    public ExecutorDelivery(IView view) {
        this.view = view;
        // Bound to the main looper, so view changes run on the UI thread whichever thread posts
        // them.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setShow(boolean isShowEnd, boolean isPush) {
        // Set by the queue before postMessages. isShowEnd is read when the runnable is posted,
        // not when it runs.
        this.isShowEnd = isShowEnd;
        this.isPush = isPush;
    }

    @Override
    public boolean hasMessageById(BaseMessage message) {
        return view.hasMessageById(message);
    }

    @Override
    public boolean checkSubscriptionNotificationMessage(BaseMessage message) {
        return view.checkSubscriptionNotificationMessage(message);
    }

    @Override
    public void postMessages(List<BaseMessage> messageList) {
        //如果是拉取的消息入队.
        if (!isPush) {
            postDisplayMessages(messageList);
        } else {
            //如果是推送的消息、消息状态变更入队.
            postDisplayPushMessages(messageList);
        }
    }

    @Override
    public void postDisplayMessages(final List<BaseMessage> messages) {
        // Null or empty lists post nothing.
        if (messages == null || messages.size() <= 0) {
            return;
        }
        final boolean showEnd = isShowEnd;
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.addMessages(messages, showEnd);
            }
        });
    }

    @Override
    public void postDisplayPushMessages(final List<BaseMessage> messages) {
        if (messages == null || messages.size() <= 0) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The position is read inside the runnable, at the moment the messages are added;
                // the pull path fixes its flag when it posts.
                boolean lastPositon = view.isLastPosition();
                view.addPushMessage(messages, lastPositon);
            }
        });
    }

    @Override
    public WeakReference<Context> getContext() {
        if (view != null) {
            return view.getWeakReferenceContext();
        } else {
            // Returns an empty reference rather than null, so callers always get an object to call
            // get() on.
            return new WeakReference<Context>(null);
        }
    }

    @Override
    public void updateMessageForSubscriptionNotificationMessage(BaseMessage message) {
        view.updateMessageForSubscriptionNotificationMessage(message);
    }

    @Override
    public void updateMessage(BaseMessage message) {
        // Tips are sorted before the view updates the message.
        message.sortTips();
        view.updateMessageFromPush(message);
    }
}
