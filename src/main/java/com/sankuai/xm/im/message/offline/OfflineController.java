/*
 * Pulls offline messages from the server over HTTP for each category, one page at a time, and
 * feeds each page into local storage and listeners. pullOffline builds one request whose
 * PullOfflineTask callback is resubmitted with a new offset until the server reports no next page.
 * Each page becomes an OfflineBatch that processBatch applies on a scheduler thread. When a
 * category ends, flushCategory runs a one-time loss check over the collected messages and then
 * counts the category down in pendingCount, so that after pullAll the message manager learns when
 * categories 1, 2, 3 and 5 are all done.
 */
package com.sankuai.xm.im.message.offline;

import android.os.SystemClock;
import android.util.Base64;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.HttpRequest;
import com.sankuai.xm.base.Prefs;
import com.sankuai.xm.base.proto.NoticeMsg;
import com.sankuai.xm.base.proto.PMsgChatListRes;
import com.sankuai.xm.base.proto.cancel.GroupCancelMsg;
import com.sankuai.xm.base.proto.cancel.P2pCancelMsg;
import com.sankuai.xm.base.proto.cancel.PubCancelMsg;
import com.sankuai.xm.base.proto.data.DataSendRequest;
import com.sankuai.xm.base.proto.send.GroupSendMsg;
import com.sankuai.xm.base.proto.send.KfSendMsg;
import com.sankuai.xm.base.proto.send.P2pSendMsg;
import com.sankuai.xm.base.proto.send.PkfSendMsgReq;
import com.sankuai.xm.base.proto.send.PubSendMsg;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.net.JsonWrapper;
import com.sankuai.xm.base.util.net.NetUtil;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ModuleConfig;
import com.sankuai.xm.im.VersionManager;
import com.sankuai.xm.im.http.ApiUrls;
import com.sankuai.xm.im.message.MessageManager;
import com.sankuai.xm.im.message.bean.DataMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.notice.bean.NoticeBean;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.utils.IMSharedPreference;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.monitor.Monitor2;
import com.sankuai.xm.network.httpurlconnection.HttpTask2;
import com.sankuai.xm.network.httpurlconnection.HttpUrlConnectionService;
import com.sankuai.xm.network.httpurlconnection.retry.DefaultRetryPolicy;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineController {

    /** 尚未拉取完成的类别数，-1 表示当前没有进行中的离线拉取 */
    private AtomicInteger pendingCount = new AtomicInteger(-1);

    /**
     * Created lazily by getStats; processBatch times each batch against it.
     */
    private SyncStats stats;

    private MessageManager messageManager;

    static {
        PaladinResources.record("5ce194b3055add9f8f5b0baa5e7f03c1");
    }

    public OfflineController(MessageManager messageManager) {
        this.messageManager = messageManager;
    }

    /**
     * Starts five category pulls at once with reason 0. The count is 4, not 5, because
     * onCategoryFinished ignores category -2, so only 1, 2, 3 and 5 count down. The counter is set
     * before any request is submitted, so a disabled category that finishes at once does not see
     * -1 and get dropped.
     */
    public void pullAll() {
        pendingCount.getAndSet(4);
        pullOffline(0, 1);
        pullOffline(0, 2);
        pullOffline(0, 3);
        pullOffline(0, 5);
        pullOffline(0, -2);
    }

    /**
     * Returns the shared SyncStats and creates it on first use; renew=true replaces it with a
     * fresh instance, discarding its running timers and totals. The second check inside the lock
     * stops two threads from both creating one when renew is false.
     */
    public SyncStats getStats(boolean renew) {
        if (stats == null || renew) {
            synchronized (this) {
                if (stats == null || renew) {
                    stats = new SyncStats();
                }
            }
        }
        return stats;
    }

    /**
     * Submits the first page request for one category. A disabled module is skipped and counted as
     * finished, except when reason is 1, which pulls regardless of module config. Paging starts at
     * offset os=0 with at most lm=200 items per page; PullOfflineTask rewrites os for later pages.
     */
    public void pullOffline(int reason, int category) {
        if (!isModuleEnabled(category) && reason != 1) {
            onCategoryFinished(category);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("u", IMClient.getInstance().getUid());
        params.put("ai", IMClient.getInstance().getAppId());
        params.put("dt", (byte) 1);
        params.put("od", 0);
        params.put("os", 0);
        params.put("lm", 200);
        String url = null;
        // Categories 1 and 2 share svid 401 and also send reason in the query string; the other
        // categories each pick their own svid and endpoint without it.
        if (category == 1) {
            params.put("svid", (short) 401);
            url = ApiUrls.buildUrl(11) + "?reason=" + reason;
        } else if (category == 2) {
            params.put("svid", (short) 401);
            url = ApiUrls.buildUrl(14) + "?reason=" + reason;
        } else if (category == 3) {
            params.put("svid", (short) 410);
            url = ApiUrls.buildUrl(51);
        } else if (category == 5) {
            params.put("svid", (short) 415);
            url = ApiUrls.buildUrl(64);
        } else if (category == -2) {
            params.put("svid", (short) 1101);
            url = ApiUrls.buildUrl(401);
        }
        HttpRequest request = new HttpRequest(url, params, null);
        request.setCallback(new PullOfflineTask(request, category, reason));
        request.setRetryPolicy(new DefaultRetryPolicy());
        HttpUrlConnectionService.getInstance().submit(request, 0L);
    }

    /**
     * Maps each pulled category to its module switch; any other category counts as enabled.
     */
    private boolean isModuleEnabled(int category) {
        switch (category) {
            case 1:
                return ModuleConfig.isEnabled(ModuleConfig.Module.PEER_CHAT);
            case 2:
                return ModuleConfig.isEnabled(ModuleConfig.Module.GROUP_CHAT);
            case 3:
                return ModuleConfig.isEnabled(ModuleConfig.Module.PUB_CHAT);
            case 5:
                return ModuleConfig.isEnabled(ModuleConfig.Module.KF_CUSTOM);
            case -2:
                return ModuleConfig.isEnabled(ModuleConfig.Module.DATA);
        }
        return true;
    }

    /**
     * One instance serves every page of a category's pull, because the same request object,
     * carrying this callback, is resubmitted for each page. collected therefore gathers normal
     * messages across pages until the category ends.
     */
    private class PullOfflineTask extends HttpTask2 {
        private int category;
        private int reason;
        private HttpRequest request;
        private List<IMMessage> collected;
        private long startTime;

        public PullOfflineTask(HttpRequest request, int category, int reason) {
            this.request = request;
            this.category = category;
            this.reason = reason;
            collected = new ArrayList<>();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Reads the current page window back from the request, so each resubmitted page
            // reports its own offset; missing params fall back to the defaults that pullOffline
            // sets.
            int limit = request.getParam("lm")==null?200:(int)request.getParam("lm");
            int offset = request.getParam("os")==null?0:(int)request.getParam("os");
            reportOffset(offset, limit, reason, category);
            // Reset for each page, so reportFinish measures only the latest page's round trip.
            startTime = SystemClock.uptimeMillis();
        }

        @Override
        public void onResponse(JSONObject json) throws Exception {
            JsonWrapper wraper = new JsonWrapper(json).getObject("data");
            JSONArray array;
            // A missing or empty res ends the category. Messages from earlier pages are flushed
            // directly on this thread with loss check on, and the page is reported as final with
            // count 0.
            if ((array = wraper.getArray("res")) == null || array.length() == 0) {
                IMLog.verbose("OfflineController::OfflineJsonCallback, Res = 0");
                flushCategory(true, category, collected);
                reportFinish(0, 0, startTime, category);
                return;
            }
            // Each page gets its own batch and requestId; parseMessages fills the batch's typed
            // lists in place.
            OfflineBatch batch = new OfflineBatch(category);
            List<IMMessage> messages = batch.messages;
            List<IMMessage> cancelMessages = batch.cancelMessages;
            List<NoticeBean> notices = batch.notices;
            List<DataMessage> dataMessages = batch.dataMessages;
            for (int i = 0; i < array.length(); ++i) {
                // Each array element is a Base64 string holding a chat list whose entries are
                // single protocol packets; empty decodes are skipped.
                byte[] protoData = Base64.decode(array.getString(i), Base64.DEFAULT);
                if (protoData == null || protoData.length == 0) {
                    continue;
                }
                PMsgChatListRes chatListRes = new PMsgChatListRes();
                chatListRes.unmarshall(protoData);
                byte[][] chat = chatListRes.getChats();
                if (chat != null) {
                    parseMessages(chat, messages, cancelMessages, notices, dataMessages);
                }
            }
            // A next value above 0 is the offset of the following page. Example: a first page at
            // os=0 returns next=200, so the request is resubmitted with os=200 after one second; a
            // later reply with next=0 ends paging.
            int next = wraper.getInt("next");
            // Only normal messages go into the loss-check list. They are added before
            // reportFinish, so the final total includes this page.
            collected.addAll(messages);
            reportFinish(next, messages.size(), startTime, category);
            // Only the last page's batch carries allMessages, which makes processBatch flush the
            // category after that batch is stored.
            if (next <= 0) {
                batch.allMessages = collected;
            }
            // processBatch runs asynchronously, so the next page may be requested before this one
            // is stored.
            OfflineController.this.processBatch(batch);
            if (next > 0) {
                IMLog.debug("OfflineController::PullOffLineMsgTask.run, next > 0, next=" + next);
                request.putParam("os", Integer.valueOf(next));
                // A new policy object for each page means onError compares retries against this
                // page's own policy.
                request.setRetryPolicy(new DefaultRetryPolicy());
                HttpUrlConnectionService.getInstance().submit(request, 1000L);
            }
        }

        /**
         * Routes each packet by the business code in its header into one of the batch lists. Send
         * packets of five chat kinds become messages, dropped when conversion yields null; three
         * cancel kinds go to cancelMessages, three notice kinds to notices and one data kind to
         * dataMessages; unknown codes are ignored. The header is only peeked at, and each protocol
         * object then unmarshalls the whole packet from its start.
         */
        private void parseMessages(byte[][] chat, List<IMMessage> messages, List<IMMessage> cancelMessages, List<NoticeBean> notices, List<DataMessage> dataMessages) {
            for (byte[] bytes : chat) {
                if (bytes == null || bytes.length == 0) {
                    IMLog.error("OfflineController::parseOfflineMessages => some thing wrong in server");
                    continue;
                }
                // 从包头读出 URI，按 URI 选择协议类型
                ByteBuffer body = ByteBuffer.wrap(bytes);
                // The int before the code and the short after it are read only to move past them.
                body.getInt();
                int bizCode = body.getInt();
                body.getShort();

                switch (bizCode) {
                    case 26279937:
                        P2pSendMsg p2pSendMsg = new P2pSendMsg();
                        p2pSendMsg.unmarshall(bytes);
                        IMMessage imMessage = MessageUtils.protoToIMMessage(p2pSendMsg);
                        if (imMessage != null) {
                            messages.add(imMessage);
                        }
                        break;
                    case 26279939:
                        GroupSendMsg groupSendMsg = new GroupSendMsg();
                        groupSendMsg.unmarshall(bytes);
                        imMessage = MessageUtils.protoToIMMessage(groupSendMsg);
                        if (imMessage != null) {
                            messages.add(imMessage);
                        }
                        break;
                    case 26869761:
                        PubSendMsg pubSendMsg = new PubSendMsg();
                        pubSendMsg.unmarshall(bytes);
                        imMessage = MessageUtils.protoToIMMessage(pubSendMsg);
                        if (imMessage != null) {
                            messages.add(imMessage);
                        }
                        break;
                    case 26869777:
                        KfSendMsg kfSendMsg = new KfSendMsg();
                        kfSendMsg.unmarshall(bytes);
                        imMessage = MessageUtils.protoToIMMessage(kfSendMsg);
                        if (imMessage != null) {
                            messages.add(imMessage);
                        }
                        break;
                    case 27197441:
                        PkfSendMsgReq pkfSendMsgReq = new PkfSendMsgReq();
                        pkfSendMsgReq.unmarshall(bytes);
                        imMessage = MessageUtils.protoToIMMessage(pkfSendMsgReq);
                        if (imMessage != null) {
                            messages.add(imMessage);
                        }
                        break;
                    case 26280237:
                        P2pCancelMsg p2pCancelMsg = new P2pCancelMsg();
                        p2pCancelMsg.unmarshall(bytes);
                        cancelMessages.add(MessageUtils.protoToIMMessage(p2pCancelMsg));
                        break;
                    case 26869809:
                        PubCancelMsg pubCancelMsg = new PubCancelMsg();
                        pubCancelMsg.unmarshall(bytes);
                        cancelMessages.add(MessageUtils.protoToIMMessage(pubCancelMsg));
                        break;
                    case 26280239:
                        GroupCancelMsg groupCancelMsg = new GroupCancelMsg();
                        groupCancelMsg.unmarshall(bytes);
                        cancelMessages.add(MessageUtils.protoToIMMessage(groupCancelMsg));
                        break;
                    case 26279964:
                        NoticeMsg noticeMsg = new NoticeMsg();
                        noticeMsg.unmarshall(bytes);
                        notices.add(MessageUtils.protoToNotice(noticeMsg));
                        break;
                    case 26279966:
                        noticeMsg = new NoticeMsg();
                        noticeMsg.unmarshall(bytes);
                        notices.add(MessageUtils.protoToNotice(noticeMsg));
                        break;
                    case 27197449:
                        noticeMsg = new NoticeMsg();
                        noticeMsg.unmarshall(bytes);
                        notices.add(MessageUtils.protoToNotice(noticeMsg));
                        break;
                    case 72155137:
                        DataSendRequest dmReq = new DataSendRequest();
                        dmReq.unmarshall(bytes);
                        dataMessages.add(MessageUtils.protoToDataMessage(dmReq));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onError(int code, String message) {
            reportError(code, category);
            if (request.getRetryPolicy().getRetryCount() >= request.getRetryPolicy().getMaxRetries()) {
                flushCategory(false, category, collected);
            }
        }

        /**
         * Categories 2 and 1 have their own event names; every other category, data included,
         * shares the third.
         */
        private void reportOffset(int offset, int limit, int reason,  int category) {
            Map<String, Object> m = new HashMap<>();
            m.put("offset", offset);
            m.put("limit", limit);
            m.put("reason", reason);
            if (category == 2) {
                Monitor2.report("gpofst", m);
            } else if (category == 1) {
                Monitor2.report("imofst", m);
            } else {
                Monitor2.report("pbofst", m);
            }
        }

        /**
         * offset is the server's next value, so offset <= 0 marks the final page. Only then are
         * the pull total and the time since the previous completion for this uid and category
         * added, and the current time stored. Example: a previous final page at 1,000,000 ms and
         * this one at 1,060,000 ms give backtime 60,000; the first completion ever sends no
         * backtime.
         */
        private void reportFinish(int offset, int count, long startTime, int category){
            Map<String, Object> m = new HashMap<>();
            m.put("count", count);
            m.put("next", offset);
            m.put("net", NetUtil.getNetType(IMClient.getInstance().getContext()));
            m.put("time", (SystemClock.uptimeMillis() - startTime));
            if (offset <= 0) {
                m.put("total", CollectionUtils2.sizeOf(collected));
                String key = String.format("last_offline_%s_%s", Long.valueOf(IMClient.getInstance().getUid()), Integer.valueOf(category));
                long lastTime = Prefs.getInstance().getLong(key, 0L);
                long current = System.currentTimeMillis();
                if (lastTime > 0L) {
                    m.put("backtime", current - lastTime);
                }
                Prefs.getInstance().edit().putLong(key, current).apply();
            }
            if (category == 2) {
                Monitor2.report("gpofss", m);
            } else if (category == 1) {
                Monitor2.report("imofss", m);
            } else {
                Monitor2.report("pbofss", m);
            }
        }

        /**
         * Splits by category like the other reports and records the error code as the reason.
         */
        private void reportError(int code, int category){
            Map<String, Object> m = new HashMap<>();
            m.put("reason", code);
            m.put("net", NetUtil.getNetType(IMClient.getInstance().getContext()));
            if (category == 2) {
                Monitor2.report("gpofer", m);
            } else if (category == 1) {
                Monitor2.report("imofer", m);
            } else {
                Monitor2.report("pbofer", m);
            }
        }
    }

    /**
     * Applies one batch on a scheduler thread in a fixed order: store and announce normal
     * messages, apply cancels, deliver notices, stop the batch timer, flush the category if this
     * is its final batch, and last hand over data messages. Channels are filled in on normal and
     * cancel messages before they go to the manager.
     */
    private void processBatch(OfflineBatch batch) {
        ThreadPoolScheduler.getInstance().execute(11, new Runnable() {
            @Override
            public void run() {
                getStats(false).startTimer(batch.requestId);
                //1. 处理拉取到的消息
                if (batch.messages != null && !batch.messages.isEmpty()) {
                    MessageUtils.checkAndSupplyChannel(batch.messages, (short) -1);
                    // insertMessages returns the subset that listeners are told about, which may
                    // be null or empty; only that subset is announced.
                    List<IMMessage> notifyMessages = messageManager.insertMessages(batch.messages, 1, VersionManager.getInstance().getMsgVersion());
                    IMLog.warn("OfflineController::onPullOfflineMessage, " + batch.category
                            + ",notifyMessage=" + (notifyMessages == null ? 0 : notifyMessages.size()));
                    if (notifyMessages != null && !notifyMessages.isEmpty()) {
                        messageManager.notifyReceiveMessages(notifyMessages, true);
                    }
                }
                //2. 处理撤回消息
                if (batch.cancelMessages != null && !batch.cancelMessages.isEmpty()) {
                    IMLog.warn("OfflineController::onPullOfflineMessage, " + batch.category
                            + ",notifyCancelMessages=" + batch.cancelMessages.size());
                    MessageUtils.checkAndSupplyChannel(batch.cancelMessages, (short) -1);
                    messageManager.onReceiveCancelMessages(batch.cancelMessages, 2);
                }
                //3. 处理系统通知
                if (batch.notices != null && !batch.notices.isEmpty()) {
                    IMClient.getInstance().getNoticeController().onReceiveNotices(batch.notices);
                }
                getStats(false).stopTimer(batch.requestId);
                // Data batches (-2) never flush here, since onCategoryFinished would only log for
                // them; data messages below are delivered after any flush.
                if (batch.allMessages != null && batch.category != -2) { //分批次拉完
                    IMLog.warn("OfflineController::onPullOfflineMessage end , " + batch.category
                            + ",mAllMessages=" + batch.allMessages.size());
                    flushCategory(true, batch.category, batch.allMessages);
                }
                //4. 处理 data 消息
                if (batch.dataMessages != null && !batch.dataMessages.isEmpty()) {
                    IMClient.getInstance().getMessageProcessor().getDataMessageController().onReceiveDataMessages(batch.dataMessages, true);
                }
            }
        });
    }

    /**
     * Closes one category. While the persisted loss-check flag is unset, it adds the category's
     * messages from the missing-message cache to the list passed in, clears those cache entries,
     * and then for each session either resyncs public messages (category 3, latest 100 from time
     * 0) or asks the syncer to verify the collected ids (categories 1 and 2). Setting the flag
     * when checkLoss is true makes later pulls skip all of this. The category is counted down in
     * every case.
     */
    private void flushCategory(boolean checkLoss, int category, List<IMMessage> collected) {
        if (needsLossCheck(category)) {
            List<IMMessage> missingMsgs = IMClient.getInstance().getMissingMessageCache().getMissingMessages(category);
            if (missingMsgs != null && !missingMsgs.isEmpty()) {
                collected.addAll(missingMsgs);
                IMClient.getInstance().getMissingMessageCache().clearMissingMessages(IMClient.getInstance().getUid(), category);
            }
            Map<SessionId, List<Long>> sessionList = groupBySession(collected);
            if (sessionList.size() > 0) {
                for (Map.Entry<SessionId, List<Long>> entry : sessionList.entrySet()) {
                    if (category == 3) {
                        messageManager.getMessageSyncer().syncPubMessages(entry.getKey(), 0L, 100, false, null);
                    } else if (category == 2
                            || category == 1) {
                        messageManager.getMessageSyncer().checkMessageLoss(entry.getKey(), entry.getValue(), null);
                    }
                }
            }
            if (checkLoss) {
                markLossChecked(category);
            }
        }
        onCategoryFinished(category);
    }

    // 区分会话ID
    private Map<SessionId, List<Long>> groupBySession(List<IMMessage> allMessages) {
        // Builds one id list per session in message order; messages share an entry only when
        // SessionId.obtain yields equal keys. Example: messages 11 and 12 in chat A and 13 in chat
        // B give {A:[11,12], B:[13]}.
        Map<SessionId, List<Long>> map = new HashMap<>();
        for(IMMessage msg : allMessages) {
            SessionId sessionId = SessionId.obtain(
                    msg.getChatId(),
                    msg.getPeerUid(),
                    msg.getCategory(),
                    msg.getPeerAppId(),
                    msg.getChannel());
            List<Long> list;
            if (map.containsKey(sessionId)) {
                list = map.get(sessionId);
            } else {
                list = new ArrayList<>();
                map.put(sessionId, list);
            }
            list.add(msg.getMsgId());
        }
        return map;
    }

    /**
     * Each uid has one persisted int flag per category, with categories 3 and 4 sharing one; 0 or
     * absent means the check has not yet run.
     */
    private boolean needsLossCheck(int category) {
        String key = "";
        boolean needsLossCheck = true;
        if (category == 1) {
            key = "IMLIB_IM-OFFLINE-CHECK-LOSS_" + IMClient.getInstance().getUid();
        } else if (category == 2) {
            key = "IMLIB_IM-GRP-OFFLINE-CHECK-LOSS_" + IMClient.getInstance().getUid();
        } else if (category == 3 || category == 4) {
            key = "IMLIB_IM-PUB-OFFLINE-CHECK-LOSS_" + IMClient.getInstance().getUid();
        } else if (category == 5) {
            key = "IMLIB_IM-KF-OFFLINE-CHECK-LOSS_" + IMClient.getInstance().getUid();
        }
        needsLossCheck = IMSharedPreference.getInstance().getInt(key, 0) != 0 ? false: true;
        return needsLossCheck;
    }

    /**
     * Writes 1 under the same key that needsLossCheck reads, so both must map categories to keys
     * in the same way.
     */
    private void markLossChecked(int category) {
        String key = "";
        if (category == 1) {
            key = "IMLIB_IM-OFFLINE-CHECK-LOSS_" + IMClient.getInstance().getUid();
        } else if (category == 2) {
            key = "IMLIB_IM-GRP-OFFLINE-CHECK-LOSS_" + IMClient.getInstance().getUid();
        } else if (category == 3 || category == 4) {
            key = "IMLIB_IM-PUB-OFFLINE-CHECK-LOSS_" + IMClient.getInstance().getUid();
        } else if (category == 5) {
            key = "IMLIB_IM-KF-OFFLINE-CHECK-LOSS_" + IMClient.getInstance().getUid();
        }
        IMSharedPreference.apply(IMSharedPreference.getInstance().putInt2(key, 1));
    }

    /**
     * Counts down pendingCount for categories started by pullAll. A value of -1 means no pullAll
     * round is open, as with a lone pullOffline call, so nothing changes. The call that brings the
     * count to 0 notifies the message manager and resets it to -1, closing the round; after
     * pullAll, categories 1, 2, 3 and 5 take it from 4 through 3, 2 and 1 to 0.
     */
    private void onCategoryFinished(int category) {
        if (category == -2) {
            IMLog.warn("OfflineController::offlineProcessFinished, category:" + category);
            return;
        }
        // getAndAdd(0) only reads the counter atomically.
        int counter = pendingCount.getAndAdd(0);
        if (counter == -1) {
            return;
        }

        if (pendingCount.decrementAndGet() == 0) {
            if (messageManager != null) {
                messageManager.onOfflineFinished();
            }
            pendingCount.getAndSet(-1);
        }
        IMLog.warn("OfflineController::offlineProcessFinished: " + pendingCount + ", category:" + category);
    }
}
