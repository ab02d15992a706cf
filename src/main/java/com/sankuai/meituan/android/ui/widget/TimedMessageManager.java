/*
 * Keeps at most one shown request (current) and one waiting request (next), each tied to a weakly
 * held caller callback, and dismisses them on timers run on the main looper. A show call for the
 * shown callback only refreshes its timer. Otherwise the request becomes next, and the live
 * current is told to dismiss. Next is promoted once the current slot is empty, either through
 * onDismissed or at once when nothing is shown. All slot changes happen under lock, and timers are
 * handler messages keyed by their Request2.
 */
package com.sankuai.meituan.android.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class TimedMessageManager {

    /**
     * Created lazily by getInstance.
     */
    private static TimedMessageManager instance;

    private final Object lock = new Object();
    /**
     * Message code 0 is the only one handled, and its obj is the Request2 that timed out. Any
     * other code returns false so the handler's default handling applies.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    onTimeout((Request2) message.obj);
                    return true;
            }
            return false;
        }
    });
    private Request2 current;
    private Request2 next;

    static {
        com.meituan.android.paladin.b.a("2e0c649182740c8a257f270111335607");
    }

    static TimedMessageManager getInstance() {
        if (instance == null) {
            instance = new TimedMessageManager();
        }
        return instance;
    }

    private TimedMessageManager() {
    }

    /**
     * When a live current exists and the callback is not current, that current gets onDismiss, and
     * promotion of next waits for onDismissed. With no current, or one whose callback was
     * collected, next is shown immediately.
     */
    public void show(int duration, Callback2 callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                current.duration = duration;
                handler.removeCallbacksAndMessages(current);
                scheduleTimeout(current);
                return;
            } else if (isNext(callback)) {
                next.duration = duration;
            } else {
                next = new Request2(duration, callback);
            }

            // notifyDismissed returns false when the current callback has been garbage-collected,
            // so a dead current is dropped here instead of blocking the queue.
            if (current == null || !notifyDismissed(current)) {
                current = null;
                showNext();
            }
        }
    }

    /**
     * Only notifies the callback. The request keeps its slot until onDismissed is called with the
     * same callback.
     */
    public void dismissNow(Callback2 callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                notifyDismissed(current);
            } else if (isNext(callback)) {
                notifyDismissed(next);
            }
        }
    }

    public void onDismissed(Callback2 callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                current = null;
                if (next != null) {
                    showNext();
                }
            }
        }
    }

    public void restartTimeout(Callback2 callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(current);
            }
        }
    }

    public boolean isQueued(Callback2 callback) {
        synchronized (lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    /**
     * No timeout is scheduled here. The shown request's timer starts only through show for the
     * same callback or restartTimeout. A collected callback leaves both slots empty.
     */
    private void showNext() {
        if (next != null) {
            current = next;
            next = null;

            Callback2 callback = current.callback.get();
            if (callback != null) {
                callback.onShown();
            } else {
                current = null;
            }
        }
    }

    private boolean notifyDismissed(Request2 request) {
        Callback2 callback = request.callback.get();
        if (callback != null) {
            handler.removeCallbacksAndMessages(request);
            callback.onDismiss();
            return true;
        }
        return false;
    }

    private boolean isCurrent(Callback2 callback) {
        return current != null && current.matches(callback);
    }

    private boolean isNext(Callback2 callback) {
        return next != null && next.matches(callback);
    }

    private void scheduleTimeout(Request2 request) {

        // means "infinite", exit
        if (request.duration == -2) {
            return;
        }

        // Example: -1 gives a 2000 ms delay, 0 gives 3500 ms, and 5000 is used as 5000 ms.
        int timeout;
        switch (request.duration) {
            case -1:
                timeout = 2000;
                break;
            case 0:
                timeout = 3500;
                break;
            default:
                timeout = request.duration;
                break;
        }

        // Removing by the request token first keeps at most one pending timeout per request.
        handler.removeCallbacksAndMessages(request);
        handler.sendMessageDelayed(Message.obtain(handler, 0, request), timeout);
    }

    void onTimeout(Request2 request) {
        synchronized (lock) {
            // A timeout can still arrive after its request was cleared or replaced, because
            // onDismissed does not cancel messages. Such stale timeouts are ignored here.
            if (current == request || next == request) {
                notifyDismissed(request);
            }
        }
    }

    interface Callback2 {

        void onShown();

        void onDismiss();
    }

    private static class Request2 {
        WeakReference<Callback2> callback;
        int duration;

        Request2(int duration, Callback2 callback) {
            this.callback = new WeakReference<>(callback);
            this.duration = duration;
        }

        /**
         * Compares by identity. It is false for a null argument or when the held callback has been
         * collected.
         */
        boolean matches(Callback2 other) {
            return other != null && this.callback.get() == other;
        }
    }
}
