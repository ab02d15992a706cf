/*
 * Marker event class with no fields, kept from code shrinking by @Keep.
 */
package com.meituan.fd.xiaodai.base.event;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
public class LoadFinishEvent {
    static{
        b.a("51195d2d6373802d320c0770b9e82a01");
    }
}
