/*
 * Plain holder describing one request: a version, a URL, a parameter list and four flags, read and
 * written directly through package-private fields with no getters or setters.
 */
package com.dianping.gcoptimize;

import com.meituan.android.paladin.b;

import java.util.ArrayList;

class MapiDetailInfo {
    String version;
    String url;
    /**
     * The constructor stores the caller's list reference, so later changes to that list show here.
     */
    ArrayList<String> parameter;
    boolean isPost;
    boolean isVerify;
    boolean isCache;
    boolean isCx;

    static {
        b.a("c89555cd2d3592382c5c74d3c324d58d");
    }

    /**
     * Leaves the string and list fields null and every flag false until they are set directly.
     */
    public MapiDetailInfo(){

    }

    public MapiDetailInfo(String version, String url, ArrayList<String> parameter, boolean isPost, boolean isVerify, boolean isCache, boolean isCx) {
        this.version = version;
        this.url = url;
        this.parameter = parameter;
        this.isPost = isPost;
        this.isVerify = isVerify;
        this.isCache = isCache;
        this.isCx = isCx;
    }

    @Override
    public String toString() {
        return "MapiDetailInfo{" +
                "version='" + version + '\'' +
                ", url='" + url + '\'' +
                ", parameter=" + parameter +
                ", isPost=" + isPost +
                ", isVerify=" + isVerify +
                ", isCache=" + isCache +
                ", isCx=" + isCx +
                '}';
    }
}
