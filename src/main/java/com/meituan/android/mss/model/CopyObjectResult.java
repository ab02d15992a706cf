/*
 * Maps the XML body returned by copyObject. LastModified and ETag are both required, so a response
 * lacking either fails to parse.
 */
package com.meituan.android.mss.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CopyObjectResult", strict = false)
@Keep
public class CopyObjectResult {
    @Element(name = "LastModified")
    public String lastModified;

    @Element(name = "ETag")
    public String eTag;

    static {
        b.a("9d37a13be6f4b5d61a6b19148d0a836a");
    }
}
