/*
 * Defines a checked exception that carries only a message; @Keep keeps the class through code
 * shrinking.
 */
package com.dianping.jscore.model;

import android.support.annotation.Keep;

@Keep
public class ArchiveException extends Exception {
    static {
        com.meituan.android.paladin.b.a("8ee10af76cadd5001b3e39f389ca5d82");
    }

    public ArchiveException(String msg){
        super(msg);
    }
}
