/*
 * Contract for a log sink. It records events and requests, exposes the session id and last upload
 * time, and accepts URL, batch size, timeout, event and on/off settings.
 */
package com.dianping.networklog;

public interface LogCallback {
    void flush();

    long getLastUploadTime();

    String getSessionId();

    void recordEvent(int type, String message, long startTime, long endTime, String extra, long duration, boolean realtime, String tag);

    void recordRequest(String url, String ip, int statusCode, String message, int type);

    void setBatchSize(int batchSize);

    void setEnabled(boolean enabled);

    void setEvent(LogEvent logEvent);

    void setTimeout(long timeout);

    void setUrl(String url);
}
