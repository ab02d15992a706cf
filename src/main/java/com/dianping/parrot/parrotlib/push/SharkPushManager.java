/*
 * Singleton that subscribes to four Shark push commands and routes each received body to
 * ParrotMessageDispatcher. Chat and ack bodies are parsed by ImMessageParser and dispatched as
 * receive or refresh events; push and report bodies go unparsed to dispatchRead. The register
 * methods must run before messages arrive, since the receiver matches incoming command strings
 * against the stored fields. The constructor builds an Rx chain: DelayedSubscriber installs a
 * ConnectListener, each valid chat or ack message fires it, and every such signal is delayed 2
 * seconds before asking ParrotClient for unread data.
 */
package com.dianping.parrot.parrotlib.push;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.parrotlib.ParrotClient;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.dianping.parrot.parrotlib.callback.BusinessCardCallback;
import com.dianping.parrot.parrotlib.impl.ParrotMessageDispatcher;
import com.dianping.parrot.parrotlib.interfaces.ParrotApi;
import com.dianping.parrot.parrotlib.utils.ImMessageParser;
import com.dianping.sharkpush.PushCommand;
import com.dianping.sharkpush.SharkPushClient;
import com.meituan.android.paladin.PaladinResources;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class SharkPushManager {
    static {
        PaladinResources.register("");
    }

    private static final String logTag = SharkPushManager.class.getSimpleName();
    /**
     * Each register call overwrites this, so it holds only the id returned for the most recent
     * registration.
     */
    private int requestId;
    private String chatCmd;
    private String ackCmd;
    private String pushCmd;
    private String reportCmd;
    ParrotApi parrotClient = new ParrotClient();


    private static class SharkPushHolder {
        private static SharkPushManager INSTANCE = new SharkPushManager();
    }

    public static SharkPushManager getInstance() {
        return SharkPushHolder.INSTANCE;
    }

    private SharkPushManager() {
        // Subscribing here runs DelayedSubscriber at once, so connectListener is set during
        // construction; the subscription is never cancelled, and each onConnected emission yields
        // one loadReceivedStatus call 2000 ms later.
        Observable.create(new DelayedSubscriber())
                .delay(2000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        loadReceivedStatus();
                        Log.e("", "Send Request " + System.currentTimeMillis());
                    }
                });
    }

    public void registerChatCmd(final String chatCmdStr) {
        this.chatCmd = chatCmdStr;
        // Every command gets its own receiver instance, but all of them read the same outer
        // fields, so routing depends on the command string, not on which receiver was called.
        SharkMessageReceiver loginReceiver = new SharkMessageReceiver();
        Log.i(logTag, "Register cmdStr>>>>" + chatCmdStr);
        requestId = SharkPushClient.registerCommand(chatCmdStr, loginReceiver);
    }

    public void registerAckCmd(final String ackCmdStr) {
        this.ackCmd = ackCmdStr;
        SharkMessageReceiver loginReceiver = new SharkMessageReceiver();
        Log.i(logTag, "Register cmdStr>>>>" + ackCmdStr);
        requestId = SharkPushClient.registerCommand(ackCmdStr, loginReceiver);
    }

    public void registerPushCmd(final String pushCmdStr) {
        this.pushCmd = pushCmdStr;
        SharkMessageReceiver loginReceiver = new SharkMessageReceiver();
        Log.i(logTag, "Register cmdStr>>>>" + pushCmdStr);
        requestId = SharkPushClient.registerCommand(pushCmdStr, loginReceiver);
    }

    public void registerReportCmd(final String reportStr) {
        this.reportCmd = reportStr;
        SharkMessageReceiver loginReceiver = new SharkMessageReceiver();
        Log.i(logTag, "Register cmdStr>>>>" + reportStr);
        requestId = SharkPushClient.registerCommand(reportStr, loginReceiver);
    }

    private void loadReceivedStatus() {
        // Without a callback from ParrotManager the unread request is skipped and that connect
        // signal has no effect.
        BusinessCardCallback callback = ParrotManager.getInstance().getBusinessCardCallback();
        if (callback != null) {
            parrotClient.requestUnread(callback);
        }
    }

    private class SharkMessageReceiver implements PushCommand.PushCallback {
        @Override
        public void onError(String cmdStr, int i, String s) {
            Log.i(logTag, "receive error");
            if (cmdStr.equals(ackCmd) || cmdStr.equals(chatCmd)) {
                Log.i(logTag, s);
            }
        }

        @Override
        public void onReceive(String cmdStr, byte[] body) {
            // Decodes with the platform default charset, which is UTF-8 on Android.
            String bodyStr = new String(body);
            if (TextUtils.isEmpty(bodyStr)) {
                return;
            }
            Log.i(logTag, bodyStr);
            if (cmdStr.equals(chatCmd) || cmdStr.equals(ackCmd)) {
                ImMessageData imMessageData = ImMessageParser.parseMessage(bodyStr);
                // The parser sets messageId to 0 when msgID is missing, so such bodies are dropped
                // before any listener or connect signal sees them.
                if (imMessageData.messageId == 0) {
                    return;
                }
                // Runs before dispatching on every accepted chat or ack message, so each one
                // schedules a fresh unread request, not only the first.
                if (connectListener != null) {
                    connectListener.onConnected();
                }
                if (cmdStr.equals(chatCmd)) {
                    ParrotMessageDispatcher.getInstance().dispatchReceive(imMessageData);
                } else if (cmdStr.equals(ackCmd)) {
                    ParrotMessageDispatcher.getInstance().dispatchRefresh(imMessageData);
                }
                Log.i(logTag, bodyStr);
            } else if (cmdStr.equals(pushCmd)) {
                ParrotMessageDispatcher.getInstance().dispatchRead(bodyStr);
            } else if (cmdStr.equals(reportCmd)) {
                ParrotMessageDispatcher.getInstance().dispatchRead(bodyStr);
            }

        }
    }

    /**
     * Set by DelayedSubscriber during construction; replacing it through setConnectListener
     * detaches the Rx chain, so unread requests stop.
     */
    ConnectListener connectListener;

    interface ConnectListener {
        void onConnected();
    }

    private class DelayedSubscriber implements Observable.OnSubscribe<Void> {

        @Override
        public void call(final Subscriber<? super Void> subscriber) {
            ConnectListener connetListener = new ConnectListener() {
                @Override
                public void onConnected() {
                    // Guards against emitting after the subscriber has unsubscribed.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(null);
                    }
                }
            };
            SharkPushManager.this.setConnectListener(connetListener);
        }
    }

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }
}
