/*
 * Immutable public view of one offline bundle's scope, group, hash and size; only code in this
 * package can construct one.
 */
package com.dianping.titans.service;

import com.meituan.android.paladin.b;

public class OfflineBundleInfo {

    static {
        b.a("fb28dba6b92a86a16efe73594ff3aa0d");
    }

    public final String scope;
    public final String group;
    public final String hash;
    public final long size;

    OfflineBundleInfo(String scope, String group, String hash, long size) {
        this.scope = scope;
        this.group = group;
        this.hash = hash;
        this.size = size;
    }

}
