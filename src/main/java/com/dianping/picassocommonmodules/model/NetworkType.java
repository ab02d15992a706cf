/*
 * Connection kinds: invalid, Wi-Fi, generic mobile, and mobile 2G, 3G and 4G.
 */
package com.dianping.picassocommonmodules.model;

public enum NetworkType {
    INVALID,
    WIFI,
    MOBILE,
    MOBILE_2G,
    MOBILE_3G,
    MOBILE_4G
}
