package com.dianping.parrot.kit.mvp;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.interfaces.IInterceptor;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.model.ImMessageDataWrapper;
import com.dianping.parrot.parrotlib.interfaces.MessageTranslator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Turns the chat's server messages into kit messages, in arrival order, on a thread of its own
 * (a Picasso card may wait for its page to load): each by the translator registered for its type
 * (or the Picasso translator for a page message of a type without one), then the receive
 * interceptor; new messages go to the list in batches, updates of shown messages one by one.
 */
public class ParrotMessageQueue {

    private static final String TAG = "ParrotMessageQueue";

    private static final class Batch {
        final List<ImMessageDataWrapper> wrappers;
        final boolean isShowEnd;
        final boolean isPush;

        Batch(List<ImMessageDataWrapper> wrappers, boolean isShowEnd, boolean isPush) {
            this.wrappers = wrappers;
            this.isShowEnd = isShowEnd;
            this.isPush = isPush;
        }
    }

    private static final Batch STOP = new Batch(Collections.<ImMessageDataWrapper>emptyList(), false, false);

    private final MessageDelivery delivery;
    private final BlockingQueue<Batch> batches = new LinkedBlockingQueue<>();
    private Thread worker;

    public ParrotMessageQueue(MessageDelivery delivery) {
        this.delivery = delivery;
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(TAG) {
            @Override
            public void run() {
                try {
                    for (Batch batch = batches.take(); batch != STOP; batch = batches.take()) {
                        deliver(batch);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        worker.start();
    }

    public synchronized void stop() {
        if (worker != null) {
            batches.clear();
            batches.add(STOP);
            worker = null;
        }
    }

    /** Messages pulled from the server; isShowEnd scrolls the list to its end. */
    public void addAll(List<ImMessageDataWrapper> wrappers, boolean isShowEnd) {
        batches.add(new Batch(new ArrayList<>(wrappers), isShowEnd, false));
    }

    /** A pushed message; lastPosition tells whether the list was at its end. */
    public void add(ImMessageDataWrapper wrapper, boolean lastPosition) {
        batches.add(new Batch(Collections.singletonList(wrapper), lastPosition, true));
    }

    /** A pushed change of a message (its state). */
    public void add(ImMessageDataWrapper wrapper) {
        batches.add(new Batch(Collections.singletonList(wrapper), false, true));
    }

    private void deliver(Batch batch) {
        List<BaseMessage> shown = new ArrayList<>();
        for (ImMessageDataWrapper wrapper : batch.wrappers) {
            BaseMessage message;
            try {
                message = translate(wrapper.messageData);
            } catch (RuntimeException e) {
                Log.e(TAG, "message " + wrapper.messageData.messageId + " not translated", e);
                continue;
            }
            if (wrapper.type == ImMessageDataWrapper.Type.REFRESH || delivery.hasMessageById(message)) {
                delivery.updateMessage(message);
            } else if (delivery.checkSubscriptionNotificationMessage(message)) {
                delivery.updateMessageForSubscriptionNotificationMessage(message);
            } else {
                shown.add(message);
            }
        }
        if (!shown.isEmpty()) {
            delivery.setShow(batch.isShowEnd, batch.isPush);
            delivery.postMessages(shown);
        }
    }

    @SuppressWarnings("unchecked")
    BaseMessage translate(ImMessageData data) {
        BellKit kit = BellKit.getInstance();
        MessageTranslator translator = kit.getTranslate(data.messageType);
        if (translator == null && !TextUtils.isEmpty(data.jsVcName)) {
            translator = kit.getPicassoTranslate();
        }
        BaseMessage message;
        if (translator != null) {
            translator.setContext(delivery.getContext());
            message = (BaseMessage) translator.translateToReceive(data);
        } else {
            // a type this version cannot show: the list shows it as not supported
            message = BaseMessage.build().messageId(data.messageId + "").dateTime(data.msgFormatTime)
                    .isSender(data.messageStatus == 1);
        }
        IInterceptor interceptor = kit.getInterceptor();
        if (interceptor != null) {
            interceptor.interceptorTranslator(message, data);
        }
        return message;
    }
}
