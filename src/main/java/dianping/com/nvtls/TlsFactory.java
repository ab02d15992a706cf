/*
 * Splits a fixed-size token into a session id and two public keys, then hands out one TlsSession
 * per appId. The cached session is reused while all three token parts match. When any part
 * differs, a fresh session is built, and its constructor derives the keys. A lock guards the
 * cache, so callers presenting the same token for one appId get the same instance. The factory
 * also lazily builds the single monitor that TlsSession reports to, which needs NVLinker to be
 * initialized first.
 */
package dianping.com.nvtls;

import com.dianping.monitor.MonitorService;

import com.dianping.monitor.impl.BaseMonitorService;

import dianping.com.nvlinker.NVLinker;

import java.util.Arrays;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class TlsFactory {
    private static WeakHashMap<Integer, TlsSession> sessionCache = new WeakHashMap<>();
    private static ReentrantLock lock = new ReentrantLock();
    private static MonitorService monitor = null;

    public static TlsSession getTlsSession(int appId, byte[] token) throws Exception {
        if (!isValidToken(token))
            throw new IllegalArgumentException("TlsFactory Error token");

        // These sizes add up to the 186 bytes that isValidToken demands: 4 + 91 + 91.
        byte[] session = new byte[4];
        byte[] clientPubKey = new byte[91];
        byte[] serverPubKey = new byte[91];

        splitToken(token, session, clientPubKey, serverPubKey);

        lock.lock();
        TlsSession tlsSession;
        try {
            tlsSession = sessionCache.get(appId);

            // When the token changes, the cached session is replaced, and the new one starts again
            // from keys derived from the token's server key.
            if (tlsSession == null || !Arrays.equals(tlsSession.sessionId, session)
                    || !Arrays.equals(tlsSession.clientPubKey, clientPubKey) || !Arrays.equals(tlsSession.serverPubKey, serverPubKey)) {
                tlsSession = new TlsSession(appId, clientPubKey, serverPubKey);
                tlsSession.sessionId = session;
                sessionCache.put(appId, tlsSession);
            }
        } finally {
            lock.unlock();
        }

        return tlsSession;
    }

    /**
     * Creates one shared monitor on first use. Before NVLinker is initialized it throws
     * IllegalArgumentException, so it never returns null.
     */
    static synchronized MonitorService getMonitor() {
        if (NVLinker.isLinkerInit()){
            if(monitor == null) {
                monitor = new BaseMonitorService(NVLinker.getContext(), NVLinker.getAppID() ){
                    @Override
                    protected String getUnionid() {
                        return NVLinker.getUnionID();
                    }
                };
            }
            return monitor;
        }else{
            throw new IllegalArgumentException("init nvlinker first");
        }
    }

    private static void splitToken(byte[] token, byte[] session, byte[] clientPubKey, byte[] serverPubKey) {
        System.arraycopy(token, 0, session, 0, session.length);
        System.arraycopy(token, session.length, clientPubKey, 0, clientPubKey.length);
        System.arraycopy(token, session.length + clientPubKey.length, serverPubKey, 0, serverPubKey.length);
    }

    private static boolean isValidToken(byte[] token) {
        return token != null && token.length == 186;
    }
}
