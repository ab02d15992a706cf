/*
 * Handles receipt notices for messages. When the notice comes from another user, onReceiveReceipt
 * fetches the receipt counts over HTTP, and on success posts onReceiptUpdated to a snapshot of the
 * listeners through Notifier. When it comes from the current user, the stored message is looked up
 * by category and uuid, its status is set and saved, and listeners plus IMClient are told of the
 * updated message on the calling thread. fetchReceipt creates a FetchReceiptCountTask that records
 * its creation time per message uuid in a static map; a task that finds a newer time for its uuid
 * cancels itself before running. A successful result is written to the receipt store and then
 * handed to the caller's callback.
 */
package com.sankuai.xm.im.message.receipt;

import com.meituan.android.paladin.b;
import com.sankuai.xm.base.callback.Callback2;
import com.sankuai.xm.base.HttpRequest;
import com.sankuai.xm.base.util.net.JsonWrapper;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.cache.bean.DBReceipt;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.http.ApiUrls;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ReceiptResult;
import com.sankuai.xm.im.notifier.Notifier;
import com.sankuai.xm.im.notifier.NotifyTask;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.network.httpurlconnection.HttpTask2;
import com.sankuai.xm.network.httpurlconnection.HttpUrlConnectionService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

public class ReceiptController {

    static {
        b.a("");
    }

    /**
     * Static, so shared by every controller: message uuid mapped to the creation time of the
     * newest fetch task for it.
     */
    private static ConcurrentMap<String, Long> latestFetchStamps = new ConcurrentHashMap<>();

    /**
     * Guarded by this; being a set, adding the same listener twice keeps it once.
     */
    private HashSet<IMClient.MessageListener> receiptListeners = new HashSet<>();

    public void addListener(IMClient.MessageListener listener) {
        synchronized (this) {
            receiptListeners.add(listener);
        }
    }

    public void onReceiveReceipt(long mid, String msgUuid, long fromUid, int category) {
        if (fromUid != IMClient.getInstance().getUid()) {
            fetchReceipt(mid, msgUuid, new Callback2<ReceiptResult>() {
                @Override
                public void onSuccess(ReceiptResult result) {
                    final ReceiptResult receipt = result;

                    // Copied under the lock so notification iterates without holding it and is
                    // unaffected by a concurrent addListener.
                    final HashSet<IMClient.MessageListener> listeners = new HashSet<>();
                    synchronized (ReceiptController.this) {
                        listeners.addAll(receiptListeners);
                    }
                    // With no listeners nothing is posted to Notifier.
                    if (!listeners.isEmpty()) {
                        Notifier.post(new NotifyTask(IMClient.MessageListener.class) {
                            @Override
                            public void execute() throws Exception {
                                for (IMClient.MessageListener listener : listeners) {
                                    listener.onReceiptUpdated(receipt);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int errorCode, String failureMsg) {
                    IMLog.error("ReceiptController::onReceiveReceipt => query receipt failed.");
                }
            });
        } else {
            // On this branch mid is not used; the message is found by category and uuid only.
            MsgInfo dbMsg = DBProxy.getInstance().getMessageDBProxy().getMessage(category, msgUuid, true);
            if (dbMsg != null) {
                dbMsg.msgStatus = 17;
                // The stored result replaces dbMsg, and a null result stops all notification.
                dbMsg = DBProxy.getInstance().getMessageDBProxy().updateMessage(dbMsg);

                if (dbMsg != null) {
                    IMMessage message = IMClient.toBean(IMMsgHelper.msgInfo2IMMessage(dbMsg));
                    final HashSet<IMClient.MessageListener> listeners = new HashSet<>();
                    synchronized (this) {
                        listeners.addAll(receiptListeners);
                    }
                    // Listeners are called directly on the current thread here, unlike the fetch
                    // branch, which goes through Notifier.
                    for (IMClient.MessageListener listener : listeners) {
                        listener.onMessageUpdated(message);
                    }
                    IMClient.getInstance().onMessageChanged(message);
                }
            }
        }
    }

    public void fetchReceipt(long mid, final String msgUuid, final Callback2<ReceiptResult> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mid", mid);
        // The request carries only mid as a parameter; msgUuid is used locally to key the stored
        // result.
        HttpRequest request = new HttpRequest(ApiUrls.buildUrl(302), params, null);

        // Millisecond time; two fetches for the same uuid in the same millisecond get equal stamps
        // and both pass the newest-request check.
        long stamp = System.currentTimeMillis();

        FetchReceiptCountTask task = new FetchReceiptCountTask(request, stamp, msgUuid, mid);
        task.setCallback(callback);

        request.setTask(task);
        HttpUrlConnectionService.getInstance().execute(request, 200L);
    }

    /**
     * 简单了处理一下网络请求
     */
    private class FetchReceiptCountTask extends HttpTask2 {
        private HttpRequest request;
        private long stamp;
        private String msgUuid;
        private long msgId;
        private Callback2<ReceiptResult> callback;

        /**
         * Registering the stamp at construction means a later fetch for the same uuid overwrites
         * it before the earlier task reaches onPreExecute.
         */
        FetchReceiptCountTask(HttpRequest request, long stamp, String msgUuid, long msgId) {
            this.request = request;
            this.stamp = stamp;
            this.msgUuid = msgUuid;
            this.msgId = msgId;

            latestFetchStamps.put(msgUuid, stamp);
        }

        public void setCallback(Callback2<ReceiptResult> callback) {
            this.callback = callback;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Cancel if request is not the latest request of this message.
            if (stamp != latestFetchStamps.get(msgUuid)) {
                HttpUrlConnectionService.getInstance().cancelTask(request);
                return;
            }

            if (msgId == 0) {
                IMLog.error("ReceiptController::FetchReceiptCountTask => msg not found.");
                HttpUrlConnectionService.getInstance().cancelTask(request);
            }
        }

        @Override
        public void onSuccess(JSONObject resultObj) throws Exception {
            JsonWrapper data = new JsonWrapper(resultObj).getObject("data");

            int totalReceiptCount = data.getInt("total_count");
            int receiptCount = data.getInt("receipt_count");
            // Example: total_count 5 and receipt_count 3 give 2 outstanding receipts.
            int unReceiptCount = totalReceiptCount - receiptCount;

            DBReceipt dbReceipt = new DBReceipt();
            dbReceipt.setMsgUuid(msgUuid);
            dbReceipt.setUnReceiptCount(unReceiptCount);
            dbReceipt.setReceiptCount(receiptCount);
            dbReceipt.setStamp(IMClient.getInstance().getCurrentStamp());

            // 总回执数为0时只更新stamp，否则更新已读和未读回执数
            String[] updateFields = null;
            // With total_count 0 the stored counts stay as they were, yet the callback still
            // receives this object carrying zero counts.
            if (totalReceiptCount != 0) {
                updateFields = new String[]{"receiptCount", "unReceiptCount"};
            } else {
                updateFields = new String[]{"stamp"};
            }
            DBProxy.getInstance().getReceiptDBProxy().updateReceipt(dbReceipt, updateFields, null);

            if (callback != null) {
                // The callback gets the freshly built DBReceipt, not a row read back from the
                // store.
                callback.onSuccess(dbReceipt);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            if (callback != null) {
                // Code and message are passed on unchanged.
                callback.onFailure(code, msg);
            }
        }
    }
}
