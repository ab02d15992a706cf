/*
 * Plain holder of two flags, sdkEnable and hornEnable, kept from shrinking.
 */
package com.meituan.android.fmp.bean;

import android.support.annotation.Keep;

@Keep
public class ConfigBean {
    public boolean sdkEnable;
    public boolean hornEnable;
}
