/*
 * Read-only holder for a ticket, its expiry and an error code and message. Nothing here assigns
 * the fields, so they keep Java defaults, null and 0, unless filled from outside.
 */
package com.meituan.epassport.libcore.modules.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.PaladinResources;

@Keep
public class ScanSdkTicketBean {

    private String ticket;
    private int expires_in;
    private int errcode;
    private String errmsg;

    static {
        PaladinResources.register("55f01a25af0a3d75de720cc2335a463e");
    }

    public String getTicket() {
        return ticket;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
