/*
 * Contract for a low-level log writer: set it up with logan_init, then open, write entries with
 * their timing and thread name, flush, fetch an upload key, and report status through a listener.
 */
package com.dianping.networklog;

public interface LoganProtocolHandler {

    void logan_init(String buildId, String cacheDir, int appid, String logan_key, int flag);

    void logan_open(String beat);

    void logan_flush();

    void logan_write(int taskId, String logstr, long time, long previousTime, String log, long openTime, boolean isAtOnce, String threadName);

    String logan_getUploadKey();

    void logan_setDebug(boolean debug);

    void logan_setUseEncryptOld(int encryptUse);

    void setOnLoganProtocolStatus(OnLoganProtocolStatus listener);
}
