/*
 * Classifies URLs by host: isFromDP matches host suffixes or accepts host-less paths inside the
 * app's data directory, and isWebDomain matches two exact web hosts.
 */
package com.dianping.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class UrlUtils
{
  private static final String[] DPHOSTS = { ".dianping.com", ".51ping.com", ".dpfile.com", ".alpha.dp" };
  private static final String[] WEB_DOMAIN = { "e.dianping.com", "e.51ping.com" };

  public static boolean isFromDP(String url)
  {
    try
    {
      Uri uri = Uri.parse(url);
      String host = uri.getHost();
      if (host != null)
        host = host.toLowerCase(Locale.ROOT);
      // URLs without a host count as trusted when they point into the app package
      if (TextUtils.isEmpty(host) && pointsIntoAppPackage(uri, "com.dianping.dppos"))
        return true;
      // Suffixes keep their leading dot, so "m.dianping.com" matches while the bare "dianping.com"
      // does not.
      for (String dpHost : DPHOSTS)
      {
        if (host.endsWith(dpHost))
          return true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public static boolean pointsIntoAppPackage(Uri uri, String appPackage)
  {
    String scheme = uri.getScheme();
    // Only a missing scheme or "file" gets through.
    if (scheme != null && !"file".equalsIgnoreCase(scheme))
      return false;
    List<String> segments = uri.getPathSegments();
    // Any ".." segment rejects the path before the package lookup.
    if (segments == null || segments.contains(".."))
      return false;
    // Only the first occurrence counts: "/data/data/com.dianping.dppos/x" has it at index 2, and
    // "/data/user/0/com.dianping.dppos/x" at index 3.
    int i = segments.indexOf(appPackage);
    if (i == 2)
      return "data".equals(segments.get(0)) && "data".equals(segments.get(1));
    if (i == 3)
      return "data".equals(segments.get(0)) && "user".equals(segments.get(1));
    return false;
  }

  public static boolean isWebDomain(String domain)
  {
    for (String webDomain : WEB_DOMAIN)
    {
      // Exact, case-insensitive comparison, so subdomains don't match and null yields false.
      if (webDomain.equalsIgnoreCase(domain))
        return true;
    }
    return false;
  }
}
