package com.dianping.codelog;

import org.json.JSONObject;

/**
 * What the app tells the code log about itself: its app id, the device's union id and the
 * environment (version, channel ...) each upload carries.
 */
public interface CodeLogConfig {
    String getAppId();

    String getUnionId();

    JSONObject getEnvInfo();
}
