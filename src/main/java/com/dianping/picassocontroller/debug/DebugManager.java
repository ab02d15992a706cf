package com.dianping.picassocontroller.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dianping.picasso.PicassoEnvironment;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * The debug connection as a module page sees it: the layout files the developer's server pushes
 * (the live-load socket broadcasts each change in the app), and messages sent back to that server.
 */
public class DebugManager {

    private static final DebugManager INSTANCE = new DebugManager();

    public static DebugManager getInstance() {
        return INSTANCE;
    }

    /** Each pushed file change, as the server sent it, while subscribed. */
    public Observable<JSONObject> getFileChangeObservable() {
        return Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(final Subscriber<? super JSONObject> subscriber) {
                final Context context = PicassoEnvironment.globalContext;
                if (context == null) {
                    return;
                }
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        try {
                            subscriber.onNext(new JSONObject(intent.getStringExtra("fileChange")));
                        } catch (JSONException | NullPointerException e) {
                            // not a change the page can read
                        }
                    }
                };
                LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("PicassoJSFileChanged"));
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                    }
                }));
            }
        });
    }

    /** Sends a message of the given type to the developer's server, while connected. */
    public void sendMessage(String message, int type) {
        LiveLoadWebSocketClient client = LiveLoadWebSocketClient.getInstance();
        if (client.isSocketAlive()) {
            client.sendLogMsg(message, type);
        }
    }

    /** Connects live loading to the developer's server at that address (its pushed files then reach the pages). */
    public void connect(String url) {
        DebugClient.getInstance().setServer(url);
        DebugClient.getInstance().connect();
    }
}
