package com.dianping.sharkpush;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's entry to pushed commands: registerPush subscribes a callback to a command name
 * (through the push client's command registry, so the data arrives by whichever push channel is
 * up), unregisterPush ends it.
 */
public class SharkPush {

    private static final long DEFAULT_TIMEOUT = 15000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<SharkPushRequest.PushCallback, Integer> registrations = new ConcurrentHashMap<>();

    /** Registers a per-user command whose callback runs on the main thread. */
    public static void registerPush(String cmd, SharkPushRequest.PushCallback callback) {
        registerPush(cmd, false, true, callback);
    }

    public static void registerPush(String cmd, boolean globalCmd, boolean callbackOnMainThread,
                                    SharkPushRequest.PushCallback callback) {
        registerPush(new SharkPushRequest(cmd, globalCmd, callbackOnMainThread, DEFAULT_TIMEOUT, callback));
    }

    public static void registerPush(final SharkPushRequest request) {
        SharkPushClient.init();
        int id = SharkPushClient.registerCommandWithFlag(request.cmd(), request.globalCmd(), new PushCommand.PushCallback() {
            @Override
            public void onReceive(final String command, final byte[] data) {
                run(request, new Runnable() {
                    @Override
                    public void run() {
                        request.callback().onReceive(command, data);
                    }
                });
            }

            @Override
            public void onError(final String command, final int errorCode, final String errorMsg) {
                run(request, new Runnable() {
                    @Override
                    public void run() {
                        request.callback().onError(command, errorCode, errorMsg);
                    }
                });
            }
        });
        if (id >= 0) {
            registrations.put(request.callback(), id);
        }
    }

    public static void unregisterPush(SharkPushRequest.PushCallback callback) {
        Integer id = callback == null ? null : registrations.remove(callback);
        if (id != null) {
            SharkPushClient.unregisterById(id);
        }
    }

    private static void run(SharkPushRequest request, Runnable r) {
        if (request.callbackOnMainThread() && Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(r);
        } else {
            r.run();
        }
    }
}
