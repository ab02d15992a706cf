package com.dianping.util;

/**
 * The device identifiers, under the name the older callers use: {@link com.dianping.utils.DeviceUtils}.
 */
public class DeviceUtils extends com.dianping.utils.DeviceUtils {
}
