/*
 * One range rule: a hex range string and the map type it selects. isInclude tests a key's last
 * character against the range. Parcelable support writes range and then type, in that fixed order.
 */
package com.sankuai.meituan.mapsdk.mapcore.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

public class UUID implements Parcelable {

    @SerializedName("range")
    private String range;
    @SerializedName("type")
    private int type;

    static {
        b.a("f2128df2ac969d7b5bfd8da31ffb5e71");
    }

    public UUID() {
    }

    protected UUID(Parcel in) {
        // The read order must match writeToParcel, range first and then type, or each field gets
        // the other's data.
        range = in.readString();
        type = in.readInt();
    }

    public static final Creator<UUID> CREATOR = new Creator<UUID>() {
        @Override
        public UUID createFromParcel(Parcel in) {
            return new UUID(in);
        }

        @Override
        public UUID[] newArray(int size) {
            return new UUID[size];
        }
    };

    public String getRange() {
        return range;
    }

    public UUID setRange(String range) {
        this.range = range;
        return this;
    }

    public int getType() {
        return type;
    }

    public UUID setType(int type) {
        this.type = type;
        return this;
    }

    // The range is "min-max" in hex and is matched against the key's last hex digit.
    protected boolean isInclude(String key) {
        if (TextUtils.isEmpty(range) || TextUtils.isEmpty(key)) {
            return false;
        }
        // Example: range "3-a" with key "k9" gives min 3, max 10 and last 9, so the result is
        // true. A key ending in "b" gives 11 and false. A range like "1-2-3" splits into three
        // parts and is rejected.
        String[] ranges = range.split("-");
        if (ranges.length != 2) {
            return false;
        }
        int min = Integer.valueOf(ranges[0], 16);
        int max = Integer.valueOf(ranges[1], 16);
        // If a bound or the key's final character is not a hex digit, Integer.valueOf throws
        // NumberFormatException, and that exception reaches the caller.
        int last = java.lang.Integer.valueOf(key.substring(key.length() - 1), 16);
        return last >= min && last <= max;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(range);
        dest.writeInt(type);
    }
}
