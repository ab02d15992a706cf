/*
 * Serves as the LogCallback entry point and forwards calls to a protocol that is chosen on the
 * first successful recordRequest. Each writeLog2 is also reported to the linker's Quakerbird
 * component when it exists. Until a protocol is chosen, the delegate is null: setters do nothing,
 * getSessionId returns "" and getLastUploadTime returns -4. setEvent only stores the listener,
 * which is passed to the protocol when it is created, so it must be called before recordRequest to
 * reach the protocol.
 */
package com.dianping.networklog;

import android.util.Log;

import dianping.com.nvlinker.NVLinker;

class LoganProtocolProxy implements LogCallback {
    private LogCallback delegate;

    private LogEvent listener;

    private ProtocolFactory protocolFactory = new DefaultProtocolFactory();

    /**
     * Updated on each recordRequest attempt from the factory's result and read through
     * isCLoganProtocol.
     */
    private boolean usesCLoganProtocol;

    private boolean initialized;

    static {
        com.meituan.android.paladin.b.a("cc6b56f256200022b49c07b4330625e2");
    }

    private LoganProtocolProxy() {
    }

    public static LoganProtocolProxy getInstance() {
        return SingletonHolder.instance;
    }


    private static class SingletonHolder {
        static final LoganProtocolProxy instance = new LoganProtocolProxy();
    }

    @Override
    public void setBatchSize(int batchSize) {
        if (delegate != null) {
            delegate.setBatchSize(batchSize);
        }
    }

    @Override
    public void writeLog2(int logLevel, String tag, long lastTime, long currentTime, String filePath, long fileSize, boolean uploadImmediately, String eventType) {
        if (NVLinker.getQuakerbird() != null) {
            // A null eventType becomes "" so split is safe; "a&b" splits into ["a","b"]. The
            // replaced value is also what the delegate receives.
            if (eventType == null) {
                eventType = "";
            }

            NVLinker.getQuakerbird().writeLog(tag, uploadImmediately, fileSize, filePath, lastTime, currentTime, logLevel, eventType.split("&"));
        }

        if (delegate != null) {
            delegate.writeLog2(logLevel, tag, lastTime, currentTime, filePath, fileSize, uploadImmediately, eventType);
        }
    }


    @Override
    public void setTimeout(long timeout) {
        if (delegate != null) {
            delegate.setTimeout(timeout);
        }
    }

    @Override
    public void setEvent(LogEvent listener) {
        this.listener = listener;
    }

    @Override
    public void setUrl(String url) {
        if (delegate != null) {
            delegate.setUrl(url);
        }
    }

    @Override
    public void recordRequest(String path, String aesKey, int logLevel, String cipher, int serverPort) {
        // After a protocol has been created, later calls are ignored. If the factory returned
        // null, initialized stays false and the next call tries again.
        if(initialized) return;

        LogCallback demake;
        if(protocolFactory == null){
            demake = null;
        }else {
            demake = protocolFactory.createProtocol();
            usesCLoganProtocol = demake instanceof CLoganProtocol;
        }

        if(null != demake){
            demake.setEvent(this.listener);
            demake.recordRequest(path, aesKey, logLevel, cipher, serverPort);
            this.initialized = true;
        }

        // This is assigned even when null; that only happens when no protocol has been created
        // yet, so the delegate stays empty.
        this.delegate = demake;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (delegate != null) {
            delegate.setEnabled(enabled);
        }
    }

    public boolean isCLoganProtocol() {
        return this.usesCLoganProtocol;
    }

    @Override
    public String getSessionId() {
        if (delegate != null) {
            return delegate.getSessionId();
        }
        return "";
    }

    @Override
    public void flush() {
        if (delegate != null) {
            delegate.flush();
        }
    }

    @Override
    public long getLastUploadTime() {
        if (delegate != null) {
            return delegate.getLastUploadTime();
        }
        // -4 is returned while no protocol has been selected.
        return -4;
    }

    private static class DefaultProtocolFactory implements ProtocolFactory {
        @Override
        public LogCallback createProtocol() {
            // This is the only case that yields a protocol; otherwise the proxy has no delegate.
            if (NetworkLog.cLoganEnabled && CLoganProtocol.isAvailable()) {
                Log.d("LoganProtocol", "This is a CLoganProtocol");
                return CLoganProtocol.getInstance();
            } else {
                Log.d("LoganProtocol", "This is a JLoganProtocol");
                return null;
            }
        }
    }

    interface ProtocolFactory {
        LogCallback createProtocol();
    }
}
