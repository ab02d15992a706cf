/*
 * Keeps per-session send statistics keyed by session id and reports them when the session is
 * removed. createSession stores one MessageStats. The start, finish and update calls act only on a
 * session that already exists, so calls made before creation or after removal do nothing.
 * removeSession reports the params as a sendmessage event and, when they hold a result, as a CAT
 * record. The map is guarded by lock, but MessageStats calls run after the lock is released.
 */
package com.sankuai.xm.im.message;

import com.sankuai.xm.im.http.ApiUrls;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MessageStats;
import com.sankuai.xm.monitor.Monitor2;
import com.sankuai.xm.monitor.cat.CatRecord;
import com.sankuai.xm.extendwrapper.DataReportCatWrapper;

import java.util.HashMap;

public class MessageTracker {

    private final Object lock = new Object();
    private HashMap<String, MessageStats> sessions = new HashMap<>();

    static {
        com.meituan.android.paladin.b.a("feb1238c715083202641a2ce1e1edced");
    }

    public void createSession(String sessionId, IMMessage message) {
        synchronized (lock) {
            // A repeated create for the same id keeps the first session and ignores the new
            // message.
            if (!sessions.containsKey(sessionId)) {
                MessageStats session = new MessageStats(sessionId);
                session.putMessageInfo(message);
                sessions.put(sessionId, session);
            }
        }
    }

    public void startSession(String sessionId) {
        MessageStats session = null;
        synchronized (lock) {
            if (sessions.containsKey(sessionId)) {
                session = sessions.get(sessionId);
            }
        }

        if (session != null) {
            session.start();
        }
    }

    public void finishSession(String sessionId) {
        MessageStats session = null;
        synchronized (lock) {
            if (sessions.containsKey(sessionId)) {
                session = sessions.get(sessionId);
            }
        }

        if (session != null) {
            session.stop();
        }
    }

    public void updateSession(String sessionId, String key, Object value) {
        MessageStats session = null;
        synchronized (lock) {
            if (sessions.containsKey(sessionId)) {
                session = sessions.get(sessionId);
            }
        }

        if (session != null) {
            session.addParam(key, value);
        }
    }

    public void removeSession(String sessionId) {
        MessageStats session = null;
        // Lookup and removal share one lock, so if two callers remove the same id, only one gets
        // the session and reports it.
        synchronized (lock) {
            if (sessions.containsKey(sessionId)) {
                session = sessions.remove(sessionId);
            }
        }

        if (session != null) {
            Monitor2.reportEvent("sendmessage", session.getParams());
            reportResult(session.getParams());
            // Params are cleared only after both reports have read them.
            session.clearParams();
        }
    }

    public void reportDupOnline(int counts) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", counts);
        Monitor2.reportEvent("recv_dup_online", params);
    }

    private void reportResult(HashMap<String, Object> params) {
        if (!params.containsKey("result")) {
            return;
        }

        CatRecord catRecord = new CatRecord();
        // The result and time params are unboxed by cast, so they must hold an Integer and a Long;
        // any other type throws ClassCastException.
        catRecord.resultCode = convertResultCode((int)params.get("result"));
        catRecord.statusCode = 200;
        if (params.containsKey("time")) {
            catRecord.time = (long) params.get("time");
        } else {
            // A missing time is reported as zero rather than dropping the record.
            catRecord.time = 0L;
        }
        catRecord.path = ApiUrls.buildUrl("/sdk/socket/message");
        DataReportCatWrapper.getInstance().report(catRecord);
    }

    /**
     * 0 and 15 pass through, 1 to 4 become 701 to 704 (for example 2 gives 702), and any other
     * value, such as 5, becomes 999.
     */
    private int convertResultCode(int result) {
        switch (result) {
            case 0:
                return 0;
            case 1:
                return 701;
            case 2:
                return 702;
            case 3:
                return 703;
            case 4:
                return 704;
            case 15:
                return 15;
            default:
                return 999;
        }
    }
}
