/*
 * Plain mutable record for one cached item: its name, version, storage path, md5 string and
 * validity flag.
 */
package com.dianping.picassocache;

import com.meituan.android.paladin.PaladinResources;

public class PicassoCacheEntry {
    public String name;
    public String version;
    public String path;
    public String md5;
    public boolean valid;

    static {
        PaladinResources.register("05c09579a741de9207a7c14c6e53b04c");
    }
}
