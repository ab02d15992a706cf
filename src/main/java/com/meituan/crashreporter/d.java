package com.meituan.crashreporter;

/**
 * What the app tells the crash reporter for each record (the name its callers use): a the report
 * token, b the device uuid, c the channel, d the city id, e the app name, f the user, g extra
 * information (a JSON text), h whether crashes are reported.
 */
public abstract class d {

    public abstract String a();

    public abstract String b();

    public abstract String c();

    public abstract long d();

    public abstract String e();

    public abstract String f();

    public String g() {
        return "";
    }

    public boolean h() {
        return true;
    }
}
