/*
 * Log record whose exposed fields map to named JSON keys for Gson, while persistent and urgent
 * carry no annotations. Events order by timestamp and count as equal when their tags match.
 */
package com.meituan.qcs.carrier;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogEvent implements Comparable {
    @Expose
    @SerializedName("info")
    public String info;
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("subType")
    public String subType;
    @Expose
    @SerializedName("uid")
    public String uid;
    @Expose
    @SerializedName("session")
    public String session;
    @Expose
    @SerializedName("tag")
    public String tag;
    @Expose
    @SerializedName("timestamp")
    public long timestamp;
    public boolean persistent = false;
    public boolean urgent;

    static {
        com.meituan.android.paladin.b.a("d31444222a8d48acaa668d07fe5b022e");
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // The cast is unchecked, so comparing against anything but a LogEvent throws
        // ClassCastException.
        return compareByTimestamp((LogEvent) o);
    }

    public int compareByTimestamp(@NonNull LogEvent other) {
        // Compares explicitly rather than subtracting, so far-apart timestamps cannot overflow an
        // int; for example, 5 against 9 gives -1.
        return this.timestamp < other.timestamp ? -1 : (this.timestamp == other.timestamp ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogEvent logEvent = (LogEvent) o;

        // Equality rests on tag alone, so events with equal tags but different content are equal,
        // and ordering by timestamp can disagree with equals.
        return tag != null ? tag.equals(logEvent.tag) : logEvent.tag == null;
    }

    @Override
    public int hashCode() {
        return tag != null ? tag.hashCode() : 0;
    }
}
