package com.dianping.videoview.utils.buffermonitor;

/**
 * Watches for something (buffering, a seek) that should end within a time limit.
 */
public interface Monitor {

    /**
     * Calls back once the limit passes without stopMonitor(). While a watch runs, a new start
     * replaces it only when restart is true; otherwise the running watch and its limit stay.
     */
    void startMonitor(long timeoutMillis, TimeOutCallback callback, boolean restart);

    void stopMonitor();

    interface TimeOutCallback {
        void onTimeOut();
    }
}
