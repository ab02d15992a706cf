package com.meituan.passport.exception.skyeyemonitor.module;

/**
 * The reports of the second verification flow, "second_verification"; SkyeyeMonitorRegistry hands it out.
 */
public class SecondVerificationModule implements SkyeyeModule {
}
