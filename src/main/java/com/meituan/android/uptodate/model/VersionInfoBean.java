/*
 * Response body shape whose versioninfo field holds the server's version details.
 */
package com.meituan.android.uptodate.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep

public class VersionInfoBean {
    public VersionInfo versioninfo;

    static {
        b.a("200935177c933a03fcf36ba16dc1c03c");
    }
}
