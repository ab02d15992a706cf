/*
 * Holds a source's URL, int length and MIME string as public final fields set once in the
 * constructor; toString prints all three in one line for logging.
 */
package com.dianping.videocache.cache;

public class SourceInfo {
    static {
        com.meituan.android.paladin.b.a("c466f9ea6706816340401e4e60c5b3b2");
    }

    public final String url;
    public final int length;
    public final String mime;

    public SourceInfo(String url, int length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }

    @Override
    public String toString() {
        return "SourceInfo{" +
                "url='" + url + '\'' +
                ", length=" + length +
                ", mime='" + mime + '\'' +
                '}';
    }
}
