/*
 * Keeps a per-message trace of timed steps in a shared map. status(msgId) returns the InnerStatus
 * for an id and creates it on first use. Callers chain step methods on it to append short tagged
 * tokens, and getString reads the trace back. Entries stay in the map until free is called for
 * that id. Both map methods are synchronized on the class, so a lookup and its insert happen
 * together.
 */
package com.dianping.nvnetwork;

import com.dianping.nvnetwork.tunnel2.SharkTunnelConnection;
import com.meituan.android.paladin.b;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class InnerStatusHelper {
    static {
        b.a("798048f4964106d7c686964bc194a6f1");
    }

    private static ConcurrentHashMap<String, InnerStatus> inner = new ConcurrentHashMap<>();

    /**
     * msgId must not be null, because ConcurrentHashMap rejects null keys. Calls with the same id
     * get the same object, so steps recorded from different places join into one trace.
     */
    public static synchronized InnerStatus status(String msgId) {
        if (!inner.containsKey(msgId)) {
            inner.put(msgId, new InnerStatus(msgId));
        } else if (inner.get(msgId) == null) {
            inner.put(msgId, new InnerStatus(msgId));
        }
        return inner.get(msgId);
    }

    public static synchronized void free(String msgId) {
        inner.remove(msgId);
    }

    public static class InnerStatus {
        private final String regId;
        /**
         * The pattern holds only minutes, seconds and milliseconds, so times repeat every hour.
         * SimpleDateFormat is not thread-safe, which is why time() locks on it.
         */
        private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss:SSS");
        //请求时间 发送时间 返回时间 返回错误码
        private StringBuffer buffer = new StringBuffer();

        public InnerStatus(String regId) {
            this.regId = regId;
        }

        /**
         * Each token is tag, then time, then "|". For example, cipSend then errorCode(-143) gives
         * something like "cs05:12:345|ec-143|". An error while appending is swallowed, and the
         * trace simply lacks that token.
         */
        private void append(String key) {
            String time = time();
            try {
                buffer.append(key).append(time).append("|");
            } catch (Throwable e) {

            }
        }

        private void append(String key, int value) {
            try {
                buffer.append(key).append(value).append("|");
            } catch (Throwable e) {
            }
        }


        public InnerStatus cipSend() {
            append("cs");
            return this;
        }

        public InnerStatus tcpWrite() {
            append("tw");
            return this;
        }

        public InnerStatus tcpSend() {
            append("ts");
            return this;
        }

        public InnerStatus ipCon(String ip) {
            // Records the given ip instead of a time, and is not wrapped in a try.
            buffer.append("cn").append(ip).append("|");
            return this;
        }


        public InnerStatus ack(boolean isAck) {
            if (isAck) {
                append("td");
            } else {
                append("tu");
            }
            return this;
        }

        public InnerStatus tcpFin() {
            append("tf");
            return this;
        }

        public InnerStatus httpSend() {
            append("hs");
            return this;
        }

        public InnerStatus httpFin() {
            append("hf");
            return this;
        }


        public InnerStatus errorCode(int code) {
            append("ec", code);
            return this;
        }

        public InnerStatus statusCode(int code) {
            append("sc", code);
            return this;
        }

        public InnerStatus ackCode(int code) {
            // A code of 1 is not recorded; any other value is appended as "ac" plus the code.
            if (code != 1) {
                append("ac", code);
            }
            return this;
        }

        public InnerStatus retry(int tunnelTimes){
            append("ft",tunnelTimes);
            return this;
        }

        public InnerStatus iv(List<SharkTunnelConnection> l) {
            try {
                buffer.append("iv");
                // Locks the list itself while iterating, so writers that lock the same list cannot
                // change it mid-loop. The output looks like "iv*<ip>_<score>*<ip>_<score>|".
                synchronized (l) {
                    for (SharkTunnelConnection con : l) {
                        buffer.append("*").append(con.getAddressIp()).append("_").append(con.score());
                    }
                }
                buffer.append("|");
            } catch (Throwable e) {
            }

            return this;
        }

        public InnerStatus subTunnel(int tid) {
            append("st", tid);
            return this;
        }

        public String getString() {
            return buffer.toString();
        }

        public String time() {
            synchronized (formatter) {
                return formatter.format(new Date());
            }
        }
    }
}
