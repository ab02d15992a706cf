/*
 * Maps the Initiator element inside ListPartsResult. Both children are optional, so either may
 * stay null.
 */
package com.meituan.android.mss.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Initiator", strict = false)
@Keep
public class Initiator {
    @Element(name = "ID", required = false)
    public String id;
    @Element(name = "DisplayName", required = false)
    public String displayName;

    static {
        b.a("7c26aecab7fe9c5de8816569948b6a74");
    }
}
