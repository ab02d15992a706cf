/*
 * Picks the API base URL, taking the debug agent's domain in debug builds and a fixed release
 * domain otherwise, and builds the image upload URL from it.
 */
package com.dianping.utils;

import android.text.TextUtils;

import com.dianping.base.app.DPApplication;
import com.dianping.serviceimpl.data.MApiDebugAgent;

public class ServerUtils
{
  public static final String DEFAULT_API_BETA_DOMAIN = "http://api.e.51ping.com/";
  public static final String DEFAULT_API_DOMAIN = "https://api.e.dianping.com/";
  private static final String IMAGE_UPLOAD_API = "merchant/uploadpic.mp";

  public static String getEnvironmentServer()
  {
    String server;
    if (Environment.isDebug())
    {
      // Debug builds use the domain configured in the debug agent, falling back to beta
      MApiDebugAgent debugAgent = (MApiDebugAgent)DPApplication.instance().getService("mapi_debug");
      // TextUtils.isEmpty counts both null and "" as empty, so either one falls back to the beta
      // domain.
      server = !TextUtils.isEmpty(debugAgent.mpDomain()) ? debugAgent.mpDomain() : "http://api.e.51ping.com/";
    }
    else
    {
      server = "https://api.e.dianping.com/";
    }
    return server;
  }

  public static String getImageUploadUrl()
  {
    return getEnvironmentServer() + "merchant/uploadpic.mp";
  }
}
