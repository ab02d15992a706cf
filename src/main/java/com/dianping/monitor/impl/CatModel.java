/*
 * Holds the metrics of one monitored request and turns them into a single tab-separated line. The
 * version field decides which optional columns the line carries, and isValid reports whether the
 * attached upload info is usable.
 */
package com.dianping.monitor.impl;

import com.meituan.android.paladin.b;

import java.net.URLEncoder;

class CatModel {
    long time;
    int network;
    int appVersionCode;
    int tunnel;
    String command;
    int code;
    int requestBytes;
    int responseBytes;
    int responseTime;
    String ip;
    String system_Version;
    int version;
    CatUploadInfo catUploadInfo;
    boolean isCat;
    long loganLocalTime;
    long loganSerTime;
    boolean isNoWritelog;
    String extra;
    int businessCode;
    String sharkInfo;
    int containerType;
    int samplingRate;
    PvCat pvCat;

    static {
        b.a("0b5c4b74fe12013dc2a7396161270c40");
    }

    /**
     * Returns false when no upload info is attached, so a null catUploadInfo never reaches its own
     * isValid check.
     */
    public boolean isValid() {
        return catUploadInfo != null && catUploadInfo.isValid();
    }

    /**
     * Column count grows with version: 11 base columns, plus system version and extra from 4, plus
     * businessCode and sharkInfo from 6, plus containerType from 7. For example, version 5 gives
     * 13 columns and version 7 gives 16.
     */
    public static String getCatModle(CatModel catModle) {
        StringBuilder sb = new StringBuilder();
        sb.append(catModle.time);
        sb.append('\t');
        sb.append(catModle.network);
        sb.append('\t');
        sb.append(catModle.appVersionCode);
        sb.append('\t');
        sb.append(catModle.tunnel);
        sb.append('\t');
        try {
            // URL-encoding keeps any tab in the command from splitting a column; if encoding
            // throws, the raw command is appended instead.
            sb.append(URLEncoder.encode(catModle.command, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            sb.append(catModle.command);
        }
        sb.append('\t');
        sb.append(catModle.code);
        if (catModle.version >= 6) {
            sb.append('\t');
            sb.append(catModle.businessCode);
        }
        sb.append('\t');
        sb.append("1");
        sb.append('\t');
        sb.append(catModle.requestBytes);
        sb.append('\t');
        sb.append(catModle.responseBytes);
        sb.append('\t');
        sb.append(catModle.responseTime);
        sb.append('\t');
        // A null becomes an empty string, so the column keeps its place and later columns do not
        // shift.
        sb.append(catModle.ip == null ? "" : catModle.ip);
        if (catModle.version >= 4) {
            sb.append('\t');
            sb.append(catModle.system_Version == null ? "" : catModle.system_Version);
        }
        if (catModle.version >= 4) {
            sb.append('\t');
            sb.append(catModle.extra == null ? "" : catModle.extra);
        }
        if (catModle.version >= 6) {
            sb.append('\t');
            sb.append(catModle.sharkInfo == null ? "" : catModle.sharkInfo);
        }
        if (catModle.version >= 7) {
            sb.append('\t');
            sb.append(catModle.containerType);
        }
        return sb.toString();
    }
}
