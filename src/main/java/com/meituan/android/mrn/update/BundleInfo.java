/*
 * Holds a bundle's id, version and meta bundles, plus the zip0 MD5 that Zip0Md5Store returns for
 * that id and version when the object is built.
 */
package com.meituan.android.mrn.update;

import android.support.annotation.Keep;

import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.paladin.b;

import java.util.List;

@Keep
public class BundleInfo {

    public final String id;
    public final String version;
    public final String zip0Md5;
    public final List<MetaBundleInfo> meta;

    static {
        b.a("b7fbae854e5948ca1719a3abb76bfc4f");
    }

    public BundleInfo(String id, String version, List<MetaBundleInfo> meta) {
        this.id = id;
        this.version = version;
        this.meta = meta;
        String zip0Md5 = null;
        // A failed lookup is logged and leaves zip0Md5 null instead of failing construction.
        try {
            zip0Md5 = Zip0Md5Store.INSTANCE.getZip0Md5(id, version);
        } catch (Exception e) {
            MRNLogan.babel("mrn_bundle_getZip0Md5_report_error", e);
        }
        this.zip0Md5 = zip0Md5;
    }
}
