/*
 * Read-only holder for an access token, its expiry and an error code and message. Nothing in the
 * class assigns the fields, so they stay null or 0 unless populated from outside.
 */
package com.meituan.epassport.libcore.modules.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.PaladinResources;

@Keep
public class ScanTokenBean {

    private String access_token;
    private int expires_in;
    private int errcode;
    private String errmsg;

    static {
        PaladinResources.register("0368b28f34e36350d02ee10232af8c48");
    }

    public String getAccess_token() {
        return access_token;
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
