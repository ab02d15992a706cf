package com.dianping.gryphon;

/**
 * The cache buckets; each keeps its files in its own DPCache category (subFolder).
 */
public enum GPCacheBucket {
    DEFAULT("gryphon_default"),
    JS_RESOURCE("gryphon_js_resource");

    public final String subFolder;

    GPCacheBucket(String subFolder) {
        this.subFolder = subFolder;
    }
}
