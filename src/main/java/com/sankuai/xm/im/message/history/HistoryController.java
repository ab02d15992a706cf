package com.sankuai.xm.im.message.history;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;

import java.util.List;

/**
 * The server's history of a chat: what a request for it hears.
 */
public class HistoryController {

    /** The messages of the chat the server gave (hasMore: it may hold older ones), or its error. */
    public interface HistoryMessageCallback {
        void onSuccess(SessionId sessionId, List<IMMessage> messages, boolean hasMore);

        void onFailure(int code, String message);
    }
}
