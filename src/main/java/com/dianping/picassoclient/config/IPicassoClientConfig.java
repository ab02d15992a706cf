/*
 * Contract for reading client tuning values and triggering a config refresh.
 */
package com.dianping.picassoclient.config;

public interface IPicassoClientConfig {

    int bundle();

    int interval();

    boolean degradeSwitch();

    void requestConfig();
}
