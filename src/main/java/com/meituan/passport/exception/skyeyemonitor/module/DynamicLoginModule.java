package com.meituan.passport.exception.skyeyemonitor.module;

/**
 * The reports of the dynamic (SMS code) login flow, "dynamic_login"; SkyeyeMonitorRegistry hands it out.
 */
public class DynamicLoginModule implements SkyeyeModule {
}
