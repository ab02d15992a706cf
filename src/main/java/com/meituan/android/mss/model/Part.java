/*
 * Maps one Part element. The same class is read from ListPartsResult and written into
 * CompleteMultipartUpload, so its element names serve both directions.
 */
package com.meituan.android.mss.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Part", strict = false)
@Keep
public class Part {
    /**
     * A primitive long, so a missing PartNumber reads as 0.
     */
    @Element(name = "PartNumber", required = false)
    public long PartNumber;

    @Element(name = "LastModified", required = false)
    public String lastModified;

    @Element(name = "ETag", required = false)
    public String ETag;

    @Element(name = "Size", required = false)
    public String size;

    static {
        b.a("0e611df278a3f9165a4067c0cfcda82c");
    }
}
