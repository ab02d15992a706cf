/*
 * Mutable value object grouping five strings, with the send and receive layout ids kept as
 * strings; fields are public and set only through the constructor.
 */
package com.dianping.parrot.annotation.model;

import com.meituan.android.paladin.PaladinResources;

public class DataInfo {
    public String type;
    public String sendLayoutId;
    public String receiveLayoutId;
    public String className;
    public String linkName;

    static {
        PaladinResources.register("ff39f6863d53b03998090fdbbbfbdb0f");
    }

    public DataInfo(String type, String sendLayoutId, String receiveLayoutId, String className, String linkName) {
        this.type = type;
        this.sendLayoutId = sendLayoutId;
        this.receiveLayoutId = receiveLayoutId;
        this.className = className;
        this.linkName = linkName;
    }

    @Override
    public String toString() {
        // Only the two layout ids are printed without quotes.
        return "DataInfo{" +
                "type='" + type + '\'' +
                ", sendLayoutId=" + sendLayoutId +
                ", receiveLayoutId=" + receiveLayoutId +
                ", className='" + className + '\'' +
                ", linkName='" + linkName + '\'' +
                '}';
    }
}
