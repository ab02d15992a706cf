package com.dianping.parrot.kit.mvp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Polls the customer chat list: after the interval the server gives (or the default), the list's
 * presenter fetches its first page again, for as long as the presenter lives and polling is not
 * stopped.
 */
public class PollingService {

    /** Seconds between two polls of the chat list when the server names no interval. */
    public static int userChatPollingTime = 30;

    /** The page a poll fetches: as many chats as the lists load at once. */
    private static final int POLL_LIMIT = 50;

    /** Seconds between two pulls of an open chat's new messages when the server names none. */
    public static int pollingTime = 5;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable userChatListPoll;
    private static Runnable pullMessagePoll;

    /** After the given seconds the open chat's presenter pulls its new messages (once; each answer sets the next). */
    public static synchronized void setPullMessagePollingTime(Context context, final WeakReference<? extends IChatPresenter> presenter, int seconds) {
        stopPullMessagePolling(context);
        if (context == null || seconds <= 0) {
            return;
        }
        pullMessagePoll = new Runnable() {
            @Override
            public void run() {
                IChatPresenter p = presenter.get();
                if (p != null) {
                    p.pullNewMessage();
                }
            }
        };
        handler.postDelayed(pullMessagePoll, seconds * 1000L);
    }

    public static synchronized void stopPullMessagePolling(Context context) {
        if (pullMessagePoll != null) {
            handler.removeCallbacks(pullMessagePoll);
            pullMessagePoll = null;
        }
    }

    public static synchronized void setUserChatListPollingTime(Context context, final WeakReference<? extends IUserChatListPresenter> presenter, int seconds) {
        stopUserChatListPolling(context);
        if (context == null || seconds <= 0) {
            return;
        }
        userChatListPoll = new Runnable() {
            @Override
            public void run() {
                IUserChatListPresenter p = presenter.get();
                if (p != null) {
                    p.pollingUserChatList(POLL_LIMIT, 0);
                }
            }
        };
        handler.postDelayed(userChatListPoll, seconds * 1000L);
    }

    public static synchronized void stopUserChatListPolling(Context context) {
        if (userChatListPoll != null) {
            handler.removeCallbacks(userChatListPoll);
            userChatListPoll = null;
        }
    }
}
