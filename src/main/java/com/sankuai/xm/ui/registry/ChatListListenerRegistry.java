package com.sankuai.xm.ui.registry;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.ui.listener.handler.AvatarClickHandler;
import com.sankuai.xm.ui.listener.handler.VCardActionHandler;
import com.sankuai.xm.ui.service.ChatListCallback;
import com.sankuai.xm.ui.service.IUnreadListener;
import com.sankuai.xm.ui.service.DownloadListener2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where the chat kit's screens register the listeners the IM SDK's events go to, each under its
 * screen's tag. Downloads: the SDK's download events (IMClient) reach every registered screen.
 */
public class ChatListListenerRegistry {
    private static final int DOWNLOAD_OK = 14;
    private static final ChatListListenerRegistry INSTANCE = new ChatListListenerRegistry();

    private final Map<String, DownloadListener2> downloadListeners = new ConcurrentHashMap<>();
    private final Map<String, ChatListCallback> chatListCallbacks = new ConcurrentHashMap<>();
    private final IMClient.DownloadListener downloadEvents = new IMClient.DownloadListener() {
        @Override
        public void onProgress(String url, int percent) {
            for (DownloadListener2 l : downloadListeners.values()) {
                l.onProgress(url, percent);
            }
        }

        @Override
        public void onFinish(String url, String path, int result) {
            for (DownloadListener2 l : downloadListeners.values()) {
                if (result == DOWNLOAD_OK) {
                    l.onSuccess(url, path);
                } else {
                    l.onFailure(url, result, "download result " + result);
                }
            }
        }
    };

    public static ChatListListenerRegistry getInstance() {
        return INSTANCE;
    }

    public void addDownloadListener(String tag, DownloadListener2 listener) {
        downloadListeners.put(tag, listener);
        IMClient.getInstance().addDownloadListener(downloadEvents);
    }

    public void removeDownloadListener(String tag) {
        downloadListeners.remove(tag);
        if (downloadListeners.isEmpty()) {
            IMClient.getInstance().removeDownloadListener(downloadEvents);
        }
    }

    /** What a tap on a row's avatar does in the channel's chats; null: no channel set it, the tap does nothing. */
    public AvatarClickHandler getAvatarClickHandler(short channel) {
        return null;
    }

    /** A screen listing chats hears of their changes under tag until it unregisters. */
    public void register(String tag, ChatListCallback callback) {
        chatListCallbacks.put(tag, callback);
    }

    public void unregister(String tag) {
        chatListCallbacks.remove(tag);
    }

    /** No channel sets a card action handler: a card's tap does the row's own. */
    public VCardActionHandler getVCardActionHandler(short channel) {
        return null;
    }

    /** The open chat's screen, which lists its messages: the chat fragment at R.id.list. */
    public IUnreadListener getUnreadListener(SessionId sessionId) {
        return unreadListener;
    }

    public void setUnreadListener(IUnreadListener listener) {
        unreadListener = listener;
    }

    private volatile IUnreadListener unreadListener;
}
