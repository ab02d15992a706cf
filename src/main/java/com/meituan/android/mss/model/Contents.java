/*
 * Maps one object entry of a bucket listing. Only Key is required, so an entry without it makes
 * Simple XML reject the response.
 */
package com.meituan.android.mss.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Contents", strict = false)
@Keep
public class Contents {
    @Element(name = "Key")
    public String key;

    @Element(name = "LastModified", required = false)
    public String lastModified;

    @Element(name = "ETag", required = false)
    public String etag;

    /**
     * Size is kept as text; callers parse it if they need a number.
     */
    @Element(name = "Size", required = false)
    public String size;

    @Element(name = "StorageClass", required = false)
    public String storageClass;

    static {
        b.a("0051848ce487c31af8e2fc1126349d7a");
    }
}
