package com.meituan.epassport.libcore.modules.model;

import android.support.annotation.Keep;

/**
 * What a sign-in QR code carries (JSON): the login session's uniqueId and the uuid of the device
 * that shows the code.
 */
@Keep
public class APPScanCodeBean {

    private String uniqueId;
    private String uuid;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getUuid() {
        return uuid;
    }
}
