/*
 * Holds one boolean completion flag, set at construction and kept as a public field.
 */
package com.dianping.model;

import com.meituan.android.paladin.b;

public class AdImageCompeteEvent {
    public boolean complete;

    static {
        b.a("91fbd57339980584ee01d58bbdfd3568");
    }

    public AdImageCompeteEvent(boolean complete) {
        this.complete = complete;
    }
}
