/*
 * Lookup the router filter queries: whether a base URL is configured, and the mini app config for
 * it.
 */
package com.meituan.doraemon.sdk.ab.entry;

import java.util.Map;

public interface IMiniAppEntryGray {

  GrayMiniAppConfig getEntryGrayUrl(String url, Map<String, String> params,
      boolean fromRouterBeforeSubmit);

  boolean checkExistGrayEntryByUrl(String url);
}
