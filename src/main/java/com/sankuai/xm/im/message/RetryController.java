/*
 * Schedules resends of outgoing messages and decides on each timer callback whether to resend or
 * give up. scheduleRetry wraps the message in a RetryEntry for the base controller. onTimer either
 * fails the message or resends it, and both paths pick the MessageManager call from the type named
 * at the start of the entry key. retryForReLogin resends pending entries except DATA and SYNC
 * ones.
 */
package com.sankuai.xm.im.message;

import android.text.TextUtils;

import com.dianping.dppos.R;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.BinaryMessage;
import com.sankuai.xm.im.message.bean.DataMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.Map;

public class RetryController extends BaseRetryController {

    private MessageManager messageSender;

    static {
        com.meituan.android.paladin.b.a("ab01f841f0c9e1ff0bd2c1291ad889f9");
    }

    public RetryController(MessageManager messageSender) {
        this.messageSender = messageSender;
    }

    /**
     * msgUuid becomes the entry key, so it must carry the type prefix that getRetryType parses;
     * finishTime is stored as the entry time.
     */
    public void scheduleRetry(String msgUuid, IMMessage message, long finishTime, int maxRetries) {
        RetryEntry re = new RetryEntry();
        re.key = msgUuid;
        re.message = message;
        re.time = finishTime;
        re.maxRetries = maxRetries;
        addRetryEntry(re);
    }

    @Override
    protected void onTimer(RetryEntry re) {
        if (re == null || !(re.message instanceof IMMessage)) {
            return;
        }

        IMMessage message = (IMMessage)re.message;
        int currentReties = message.getRetryCount();

        IMLog.debug("RetryController::onTimer:key: " + re.key + ", current/total retries:" + currentReties + "/" + re.maxRetries);

        // Gives up when the count reaches maxRetries minus one, or when the client clock is at
        // least 360000 past the message cts. For maxRetries 3, callbacks at counts 0 and 1 resend
        // and the one at count 2 fails, so at most two resends happen.
        if (currentReties >= re.maxRetries - 1 || IMClient.getInstance().getCurrentTime() - message.getCts() >= 360000L) {
            failMessage(re.key, message);
            IMLog.verbose("RetryController::onTimer=>TimeOut=>key:%s, current/total retries: %s/ %s, message uuid: %s",
                    re.key, currentReties, re.maxRetries, message.getMsgUuid());
            // Only NORMAL failures show a toast, posted to the thread pool rather than shown
            // inline.
            if (getRetryType(re.key) == Type.NORMAL) {
                ThreadPoolScheduler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(IMClient.getInstance().getContext(),
                                R.string.xm_sdk_net_error_send_msg_fail);
                    }
                });
            }
        } else {
            retry(re.key, message);
        }
    }

    public void retryForReLogin() {
        Map<String, RetryEntry> retryMap = getRetryMap();
        if (retryMap == null) {
            IMLog.error("RetryController::retryForReLogin, retryMap = null");
            return;
        }

        for (Map.Entry<String, RetryEntry> entry : retryMap.entrySet()) {
            // Entries of other types are resent at once whatever their count, though retry still
            // raises it.
            if (getRetryType(entry.getKey()) == Type.DATA || getRetryType(entry.getKey()) == Type.SYNC) {
                continue;
            }
            if (entry.getValue().message instanceof IMMessage) {
                retry(entry.getKey(), (IMMessage)entry.getValue().message);
            }
        }
    }

    /**
     * retry message
     */
    private void retry(String key, IMMessage message) {
        IMLog.warn("RetryController::retry:key:%s ,message uuid: %s", key, message.getMsgUuid());
        Type type = getRetryType(key);
        // The count rises before dispatch for every type, including SYNC and UNKNOWN, which the
        // switch then ignores.
        message.setRetryCount(message.getRetryCount() + 1);

        switch (type) {
            case NORMAL:
                messageSender.sendMessage(message, true);
                break;
            case CANCEL:
                messageSender.cancelMessage(message, true);
                break;
            case TRANSMIT:
                // A TRANSMIT entry must hold a BinaryMessage, or this cast throws
                // ClassCastException.
                messageSender.transmitMessage((BinaryMessage)message, true);
                break;
            case DATA:
                messageSender.sendDataMessage((DataMessage) message);
                break;
            default:
                break;
        }
    }

    /**
     * after timeout, fail the messge
     */
    private void failMessage(String key, IMMessage message) {
        Type type = getRetryType(key);
        switch (type) {
            case NORMAL:
                // Every type reports the same 10020 code with the message uuid, and the remaining
                // numeric arguments are zero.
                messageSender.handleSendResult(10020,
                        message.getMsgUuid(), 0, message.getCts(), 0, 0, message.getCategory(), 0);
                break;
            case CANCEL:
                messageSender.handleCancelResult(10020, message.getMsgUuid());
                break;
            case TRANSMIT:
                messageSender.handleTransmitResult(10020, message.getMsgUuid(), 0, message.getCts());
                break;
            case DATA:
                messageSender.handleDataSendResult(10020, message.getMsgUuid(), 0, message.getCts());
                break;
            default:
                break;
        }
    }

    // the key starts with the retry type name followed by ':'
    private Type getRetryType(String key) {
        if (TextUtils.isEmpty(key)) {
            return Type.UNKNOWN;
        }
        // For key NORMAL:abc the prefix NORMAL gives Type.NORMAL. A key with no colon makes
        // substring throw, and a prefix that is not a Type name makes valueOf throw
        // IllegalArgumentException.
        return Type.valueOf(key.substring(0, key.indexOf(':')));
    }

}
