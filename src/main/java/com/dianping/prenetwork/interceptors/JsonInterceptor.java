/*
 * Maps a request JSON object, together with a request template, to a resulting JSON object.
 */
package com.dianping.prenetwork.interceptors;

import org.json.JSONObject;

public interface JsonInterceptor {
  JSONObject transform(JSONObject request, JSONObject requestTemplate);
}
