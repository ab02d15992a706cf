/*
 * Request body for completing a multipart upload: Simple XML writes each list entry as a Part
 * element directly under CompleteMultipartUpload.
 */
package com.meituan.android.mss.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "CompleteMultipartUpload", strict = false)
@Keep
public class CompleteMultipartUpload {
    /**
     * Starts empty, so callers can add parts straight away.
     */
    @ElementList(entry = "Part", inline = true)
    public List<Part> parts = new ArrayList<>();

    static {
        b.a("9e3f6d7316f1c39485c48fc58cafb19a");
    }
}
