/*
 * Holds the library version string as one compile-time constant.
 */
package com.meituan.android.paycommon.lib;

public class BaseConfig {

    public static final String VERSION = "2.4.6";

}
