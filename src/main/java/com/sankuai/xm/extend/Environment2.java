/*
 * Declares what the library can ask of its host: device and app identity, build, channel and
 * network details, process and foreground state, storage location and version numbers, plus
 * helpers that create threads, encode and load bytes, and register a callback.
 */
package com.sankuai.xm.extend;

public interface Environment2 {

    String getDeviceInfo(boolean detail);

    String encodeBytes(byte[] src);

    Thread newThread(String name, Runnable r);

    void setCallback(Environment2.Callback2 callback);

    void setThreadPriority(Thread thread, int priority);

    byte[] loadBytes(String name);

    /**
     * Delivers an app id as a string through onResult; setCallback is how one is registered.
     */
    public interface Callback2 {
        void onResult(String appId);
    }

    String getDeviceId();

    String getDeviceIdWith(boolean persistentId);

    String getAppKey();

    String getPackageName();

    int getAppVersionCode();

    String getAppVersionName();

    String getChannel();

    int getNetworkType();

    int getScreenDensity();

    boolean isDebug();

    int getProcessId();

    boolean isMainProcess();

    boolean isForeground();

    String getUserAgent();

    String getStorageDir();

    short getMajorVersion();

    short getMinorVersion();
}
