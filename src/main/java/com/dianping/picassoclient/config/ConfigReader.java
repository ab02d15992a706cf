package com.dianping.picassoclient.config;

/**
 * The client's aggregation settings as PicassoClient reads them, and the refresh of them.
 */
public interface ConfigReader {
    int getBundleCount();

    int getIntervalMillis();

    boolean isDegradeSwitch();

    void fetchConfig();
}
