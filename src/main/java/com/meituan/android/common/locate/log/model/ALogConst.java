/*
 * Holds the string tags that ALogInfoParse.distributeLogInfo switches on to route log text, and
 * the integer types that LogServerUploadBodyModel.getJson switches on to pick its app key.
 */
package com.meituan.android.common.locate.log.model;

import com.meituan.android.paladin.PaladinResources;

public final class ALogConst {
    static {
        PaladinResources.register("9dc883d53fea82852159275d4c169e1b");
    }

    public static final String GRARSLOCATOR = "GearsLocator";
    public static final String APPLIST = "Applist";
    public static final String CLIENT_LOCATION = "ClientLocation";
    public static final String CLIENT_CACHELOCATION = "ClientCacheLocation";
    public static final String CONFIG_CENTER = "ConfigCenter";
    public static final String CONFIG_CENTER_COLLECTER = "ConfigCenterCollecter";
    public static final String CONFIG_CENTER_LOCATE = "ConfigCenterLocate";
    public static final String CLIENT_OPTION = "ClientOption";

    /**
     * Any int outside these three makes LogServerUploadBodyModel.getJson return null.
     */
    public static final int ALOG_TYPE_LOCATE = 0;
    public static final int ALOG_TYPE_BLE = 1;
    public static final int ALOG_TYPE_APPLIST = 2;

}
