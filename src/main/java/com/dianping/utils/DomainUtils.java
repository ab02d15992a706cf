/*
 * URL pieces joined by plain concatenation: each domain ends with a slash and each path has none
 * at its start, so domain + path + endpoint name forms a full request address.
 */
package com.dianping.utils;

public class DomainUtils {

    /**
     * 厂商线上域名
     */
    public static final String DOMAIN_TUAN = "http://api.vendor.example/";
    public static final String DOMAIN_TUAN_PATH = "tuangou/app/";

    public static final String DOMAIN_MP = "http://api.vendor.example/";
    public static final String DOMAIN_MP_PATH = "mapi/";

    /**
     * 厂商域名集合
     */
    private static final String sDomains[] =
            {
                    "http://api.vendor.example/",
                    "http://api.vendor.example/",
            };
}
