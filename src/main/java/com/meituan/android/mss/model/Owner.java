/*
 * Maps the Owner element of a part listing. ID is required here, unlike in Initiator, so an Owner
 * without ID fails to parse.
 */
package com.meituan.android.mss.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Owner", strict = false)
@Keep
public class Owner {
    @Element(name = "ID")
    public String id;
    @Element(name = "DisplayName", required = false)
    public String displayName;

    static {
        b.a("16310ff1d700da100022edc0d74f694b");
    }
}
