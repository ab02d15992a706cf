/*
 * Version string that BaseBarCodeRequest sends as the nb_version parameter.
 */
package com.meituan.android.barcodecashier.base;

public class BaseConfig {
    public static final String VERSION = "1.1.0";
}
