package com.dianping.dataservice.mapi;

/**
 * The mapi debug settings a debug panel changes: proxy, added delay, injected failures and the
 * replacement domains for the API hosts.
 */
public interface MApiDebugAgent {

    String proxy();

    int proxyPort();

    void setProxy(String p, int pp);

    String switchDomain();

    void setSwitchDomain(String switchDomain);

    String mapiDomain();

    void setMapiDomain(String mapiDomain);

    long delay();

    void setFloatViewEnable(boolean enable);

    void setDelay(long d);

    boolean failHalf();

    void setFailHalf(boolean fail);

    void addNextFail(int file);

    String newGADebugDomain();

    void setNewGADebugDomain(String newGADebugDomain);

    String userAgentDebug();

    void setUserAgentDebug(String userAgentDebug);

    String locateDebugDomain();

    void setLocateDebugDomain(String locateDebugDomain);

    String configDebugDomain();

    void setConfigDebugDomain(String configDomain);

    String pushDebugDomain();

    void setPushDebugDomain(String pushDebugDomain);
}
