package com.meituan.android.common.dfingerprint.bean;

/** The body of a fingerprint report: the encoded data and the guard version that made it (Gson writes the fields). */
public class ReqeustBody {
    private final String data;
    private final String mtgVersion;

    public ReqeustBody(String data, String mtgVersion) {
        this.data = data;
        this.mtgVersion = mtgVersion;
    }
}
