/*
 * Holds settings as public mutable fields: service handles, user agent, debug flag, and upload and
 * cache limits per instance. The device and app identifiers are static, so every instance shares
 * them.
 */
package com.dianping.judas.statistics.utils;

import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.monitor.MonitorService;

public class StatisticsInitializer {
  public MApiService mapiService;
  public HttpService httpService;
  public MonitorService monitorService;
  public String userAgent;
  public boolean isDebug;

  public String localSource;//城市名称
  public String uploadString;//上传url
  public int maxUploadCount;//接口上传最大量
  public int maxCount;//接口缓存的最大量
  public int uploadInterval;//延时上传的轮询时间
  public int uploadCount;//每次上传日志条数
  public int pDeleteCount;//删除的条数

  public static String uuid;
  public static String imei;
  public static String mac;
  public static String app_market;
  public static String app_version;
}
