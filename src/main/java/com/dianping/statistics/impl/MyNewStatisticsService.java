/*
 * Statistics service that stamps every recorded event with a fixed set of device, app and identity
 * fields, gathered once at construction, then hands the event to the inherited push. The shorter
 * constructor uses "statistics_new" as the storage name.
 */
package com.dianping.statistics.impl;

import android.content.Context;
import android.os.Build;

import com.dianping.judas.statistics.impl.NewDefaultStatisticsService;
import com.dianping.judas.statistics.utils.StatisticsInitializer;

import java.util.HashMap;
import java.util.Map;

public class MyNewStatisticsService extends NewDefaultStatisticsService {

  private StatisticsInitializer initializer;

  private Map<String, String> staticEnvironment = new HashMap<String, String>();

  public MyNewStatisticsService(Context context, String storage, StatisticsInitializer initializer, String appType) {
    super(context, storage, initializer);
    this.initializer = initializer;
    // Values are copied here once, so later reassignment of the initializer's fields does not
    // reach events recorded afterwards.
    staticEnvironment.put("app_type", appType);
    staticEnvironment.put("platform", "Android");
    staticEnvironment.put("platform_version", Build.VERSION.RELEASE);
    staticEnvironment.put("manufacture", Build.MANUFACTURER);
    staticEnvironment.put("model", Build.MODEL);
    staticEnvironment.put("app_version", StatisticsInitializer.app_version);
    staticEnvironment.put("app_market", StatisticsInitializer.app_market);
    staticEnvironment.put("mac", StatisticsInitializer.mac);
    staticEnvironment.put("imei", StatisticsInitializer.imei);
    staticEnvironment.put("uuid", StatisticsInitializer.uuid);
    staticEnvironment.put("userAgent", initializer.userAgent);
    staticEnvironment.put("local_source", initializer.localSource);
  }

  public MyNewStatisticsService(Context context, StatisticsInitializer initializer, String appType) {
    this(context, "statistics_new", initializer, appType);
  }

  @Override
  public void record(Map<String, String> event) {
    // putAll changes the caller's map, and where keys clash the environment value replaces the
    // event's own value.
    event.putAll(staticEnvironment);
    this.push(event);
  }
}
