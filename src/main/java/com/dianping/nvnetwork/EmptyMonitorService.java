/*
 * A MonitorService that does nothing. Every reporting call returns at once without storing or
 * sending anything, and getCommand gives an empty string for any input. Being package-private, it
 * can be created only within this package.
 */
package com.dianping.nvnetwork;

import com.dianping.monitor.MonitorService;
import com.meituan.android.paladin.b;

import java.util.HashMap;

class EmptyMonitorService implements MonitorService {
    static {
        b.a("8d21083a50cf1a550ca842c463272db5");
    }

    @Override
    public String getCommand(String s) {
        // Returns an empty string rather than null, so callers that use the result directly do not
        // get a NullPointerException.
        return "";
    }

    @Override
    public void flush() {

    }

    @Override
    public void pv(long l, String s, int i, int i1, int i2, int i3, int i4, int i5) {

    }

    @Override
    public void pv3(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, String s1) {

    }

    @Override
    public void pv3(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, String s1, int i6) {

    }

    @Override
    public void pv4(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, String s1, String s2) {

    }

    @Override
    public void pv4(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, String s1, String s2, int i6) {

    }

    @Override
    public void pvCat(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, int i6, String s1, String s2, int i7, String s3, String s4, String s5, HashMap<String, String> hashMap, HashMap<String, String> hashMap1, String s6, String s7) {

    }
}
