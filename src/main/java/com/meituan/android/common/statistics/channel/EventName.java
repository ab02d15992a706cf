/*
 * Names the statistics event kinds, each tied to a lowercase label that toString returns.
 */
package com.meituan.android.common.statistics.channel;

import android.text.TextUtils;

public enum EventName {
    REPORT("report"),
    MGE("mge"),
    MPT("mpt"),
    ORDER("order"),
    PAY("pay");
    
    private String name;

    private EventName(String name) {
        this.name = name;
    }

    public String toString() {
        return this.name;
    }

    /**
     * This is an overload, not an override of equals(Object); it matches the label exactly, and
     * null or empty input gives false.
     */
    public boolean equals(String eventName) {
        return TextUtils.isEmpty(eventName) ? false : eventName.equals(this.name);
    }
}
