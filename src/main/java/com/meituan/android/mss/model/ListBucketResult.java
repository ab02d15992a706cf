/*
 * Maps a getBucket listing: the page settings echoed back, then inline lists of object entries and
 * common prefixes. Only Name is required. Every value, numeric and boolean ones included, is kept
 * as a string for the caller to convert.
 */
package com.meituan.android.mss.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ListBucketResult", strict = false)
@Keep
public class ListBucketResult {
    @Element(name = "Name")
    public String name;

    @Element(name = "Prefix", required = false)
    public String prefix;

    @Element(name = "Marker", required = false)
    public String marker;

    @Element(name = "MaxKeys", required = false)
    public String maxKeys;

    @Element(name = "Delimiter", required = false)
    public String delimiter;

    @Element(name = "IsTruncated", required = false)
    public String isTruncated;

    /**
     * These lists have no initializer and are not required, so either can be null when the listing
     * has no matching elements.
     */
    @ElementList(entry = "Contents", inline = true, required = false)
    public List<Contents> contents;

    @ElementList(entry = "CommonPrefixes", inline = true, required = false)
    public List<CommonPrefixes> commonPrefixes;

    static {
        b.a("82d5d3893d94cc485c15cbb26e0dd79f");
    }
}
