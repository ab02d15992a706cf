package com.meituan.passport.exception.skyeyemonitor.module;

/**
 * A passport flow's Skyeye reports, as SkyeyeMonitorRegistry hands them out by flow name.
 */
public interface SkyeyeModule {
}
