/*
 * Serializable holder of public fields for an error message, a code, and a response's byte count
 * and time; it has no behavior.
 */
package com.meituan.android.mrn.update;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.io.Serializable;

@Keep
@Deprecated
public class MRNUrlModel implements Serializable {

    public String errorMsg;
    public int code;
    public int responseBytes;
    public int responseTime;

    static {
        b.a("4cd873c2329d1fd7a7bd67e8b41d37c4");
    }

    public MRNUrlModel() {

    }
}
