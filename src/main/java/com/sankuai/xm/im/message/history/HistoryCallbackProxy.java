/*
 * Wraps a history-message callback and forwards failure and success results to it unchanged when
 * it is non-null. It also carries the query settings fixed at construction: a message id, a sort
 * field and a history type code.
 */
package com.sankuai.xm.im.message.history;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;

import java.util.List;

public class HistoryCallbackProxy implements HistoryController.HistoryMessageCallback {
    static {
        PaladinResources.register("eaa074dbb2afab5de716dfced20ab567");
    }

    private HistoryController.HistoryMessageCallback callback;
    /**
     * Long.MAX_VALUE and "id" are only initial values; the constructor overwrites both with its
     * arguments, even a null sortField.
     */
    private long messageId = Long.MAX_VALUE;
    private String sortField = "id";
    private int historyType;

    public HistoryCallbackProxy(HistoryController.HistoryMessageCallback callback, boolean isByTime, boolean isForward, long messageId, String sortField) {
        this.callback = callback;
        // A backward request gets 3 whatever isByTime is; a forward one gets 4 by time and 2
        // otherwise, so isByTime=true with isForward=false gives 3.
        historyType = isByTime ? 4 : 2;
        if(!isForward) {
            historyType = 3;
        }
        this.messageId = messageId;
        this.sortField = sortField;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getSortField() {
        return sortField;
    }

    public int getHistoryType() {
        return historyType;
    }

    @Override
    public void onFailure(int code, String reason) {
        if(callback != null) {
            callback.onFailure(code, reason);
        }
    }

    @Override
    public void onSuccess(SessionId id, List<IMMessage> message, boolean remainFlag) {
        if(callback != null) {
            callback.onSuccess(id, message, remainFlag);
        }
    }
}
