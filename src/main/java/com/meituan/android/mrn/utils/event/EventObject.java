/*
 * Carries the time an event was emitted, which EventEmitter stamps in milliseconds before
 * dispatch.
 */
package com.meituan.android.mrn.utils.event;

import com.meituan.android.paladin.b;

public class EventObject {
    static {
        b.a("72d0c1cdc069a3798d228c48def768f0");
    }

    protected long mEmitTime;

    public long getEmitTime() {
        return mEmitTime;
    }
}
