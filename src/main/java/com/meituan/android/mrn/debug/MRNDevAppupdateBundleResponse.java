/*
 * Gson model for the bundle endpoint's reply: a code and a body listing bundles, each with url,
 * md5, version fields and meta entries of the same shape. Each class keeps @Keep so its fields
 * survive shrinking.
 */
package com.meituan.android.mrn.debug;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class MRNDevAppupdateBundleResponse {
    public int code;
    public Body body;

    @Keep
    public static class Body {
        public List<Bundle> bundles;
    }

    @Keep
    public static class Bundle {
        public String url;
        public String md5;
        public String version;
        public String bundleName;
        public String bundleVersion;
        public List<Meta> meta;
    }

    @Keep
    public static class Meta {
        public String md5;
        public String version;
        public String bundleName;
        public String bundleVersion;
        public String url;
    }
}
