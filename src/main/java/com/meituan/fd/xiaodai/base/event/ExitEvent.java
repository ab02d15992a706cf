/*
 * Marker event with no data; BaseActivity finishes itself when one is posted.
 */
package com.meituan.fd.xiaodai.base.event;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
public class ExitEvent {
    static{
        b.a("2dead702e461bde2f2f0e3b5f08aa398");
    }
}
