/*
 * Declares only a nested Brand enum of three constants, with UNKNOWN first.
 */
package com.cmic.sso.sdk.brand;

import android.annotation.SuppressLint;

@SuppressLint({"NewApi"})
public class BrandInfo {

    public enum Brand {
        UNKNOWN,
        SAMSUNG,
        HUAWEI
    }
}
