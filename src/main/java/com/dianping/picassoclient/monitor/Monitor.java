package com.dianping.picassoclient.monitor;

public interface Monitor {

    /**
     * report monitor's performance
     *
     * @param url
     * @param loadTime
     * @param statCode
     * @param size
     */
    public void doMonitor(String url, int loadTime, int statCode, long size);

}
