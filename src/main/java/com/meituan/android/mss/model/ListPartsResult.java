/*
 * Maps the reply to listParts: the upload's identity, its initiator and owner, paging markers and
 * the inline list of Part entries. Every element is optional, so a sparse reply still parses, with
 * missing fields left at their defaults.
 */
package com.meituan.android.mss.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ListPartsResult", strict = false)
@Keep
public class ListPartsResult {
    @Element(name = "Bucket", required = false)
    public String bucket;

    @Element(name = "Key", required = false)
    public String Key;

    @Element(name = "UploadId", required = false)
    public String uploadId;

    /**
     * Nested elements are parsed with the Initiator and Owner mappings and are null when absent.
     */
    @Element(name = "Initiator", required = false)
    public Initiator initiator;

    @Element(name = "Owner", required = false)
    public Owner owner;

    @Element(name = "PartNumberMarker", required = false)
    public String partNumberMarker;

    @Element(name = "NextPartNumberMarker", required = false)
    public String nextPartNumberMarker;

    @Element(name = "MaxParts", required = false)
    public String maxParts;

    /**
     * A primitive boolean, unlike the string IsTruncated in ListBucketResult, so an absent element
     * reads as false.
     */
    @Element(name = "IsTruncated", required = false)
    public boolean isTruncated;

    @Element(name = "StorageClass", required = false)
    public String storageClass;

    /**
     * Like every other field in this class, required is false here.
     */
    @ElementList(entry = "Part", inline = true, required = false)
    public List<Part> parts = new ArrayList<>();

    static {
        b.a("45fd7c20ed072b13a723c359d4553e47");
    }
}
