package com.meituan.android.mrn.router;

import android.net.Uri;
import android.text.TextUtils;

/**
 * An MRN page address: the mrn_biz, mrn_entry and mrn_component query parameters of a URI. The
 * bundle that holds the page is named rn_BIZ_ENTRY.
 */
public class MRNURL {
    private final Uri uri;

    public MRNURL(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public String getBizName() {
        return param("mrn_biz");
    }

    public String getEntryName() {
        return param("mrn_entry");
    }

    public String getComponentName() {
        return param("mrn_component");
    }

    /** The bundle version the address asks for (mrn_version), or null for the installed one. */
    public String getVersion() {
        return param("mrn_version");
    }

    /** The update server the asked-for version comes from (mrn_server), or null for the current one. */
    public String getBundleServer() {
        return param("mrn_server");
    }

    /** The skeleton (placeholder) file of the page in its bundle (mrn_skeleton), or null for none. */
    public String getSkeletonFileName() {
        return param("mrn_skeleton");
    }

    /** The bundle name, rn_BIZ_ENTRY, or null when the address is not legal. */
    public String getMetaName() {
        return isLegal() ? "rn_" + getBizName() + "_" + getEntryName() : null;
    }

    /** Biz, entry and component are all given. */
    public boolean isLegal() {
        return !TextUtils.isEmpty(getBizName()) && !TextUtils.isEmpty(getEntryName())
                && !TextUtils.isEmpty(getComponentName());
    }

    private String param(String name) {
        return uri == null || uri.isOpaque() ? null : uri.getQueryParameter(name);
    }
}
