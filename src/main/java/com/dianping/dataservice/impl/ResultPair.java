/*
 * Holds two arbitrary objects as a Response2. The constructor stores them, and getFirst and
 * getSecond return them exactly as given, with no checks or setters, so either may be null.
 */
package com.dianping.dataservice.impl;

import com.dianping.dataservice.Response2;
import com.meituan.android.paladin.PaladinResources;

public class ResultPair implements Response2 {

    static {
        PaladinResources.record("eb3ddb438a08b3883f081473200b7973");
    }

    private Object first;
    private Object second;

    public ResultPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Object getFirst() {
        return this.first;
    }

    @Override
    public Object getSecond() {
        return this.second;
    }
}
