/*
 * Describes a prefetch request by its cache key, its cache time and its JSON request body.
 */
package com.dianping.prefetch;

import org.json.JSONObject;

interface IRequestConfig {
    String uniqueKey();
    long cacheTime();
    JSONObject toJSONObject();
}
