/*
 * Maps one CommonPrefixes element of a bucket listing; strict = false makes Simple XML skip child
 * elements this class does not declare.
 */
package com.meituan.android.mss.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CommonPrefixes", strict = false)
@Keep
public class CommonPrefixes {
    /**
     * Stays null when the element is absent.
     */
    @Element(name = "Prefix", required = false)
    public String prefix;

    static {
        b.a("a8dd28b018e4deaebc90ec7b45e82d0c");
    }
}
