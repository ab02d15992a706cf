/*
 * Carries a remind target through a Parcel. writeToParcel writes uid and then name, and the Parcel
 * constructor reads them back in that same order.
 */
package com.sankuai.xm.imui.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group member picked to be reminded (@) in a message: its uid (-1: everyone) and the name
 * shown for it.
 */
public class AtInfo implements Parcelable {
    private final long uid;
    private final String name;

    public AtInfo(long uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    /**
     * The read order must match writeToParcel; if it changes on one side only, the fields are read
     * wrongly.
     */
    protected AtInfo(Parcel in) {
        uid = in.readLong();
        name = in.readString();
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable contract looks for this static CREATOR field to rebuild instances and
     * arrays.
     */
    public static final Creator<AtInfo> CREATOR = new Creator<AtInfo>() {
        @Override
        public AtInfo createFromParcel(Parcel in) {
            return new AtInfo(in);
        }

        @Override
        public AtInfo[] newArray(int size) {
            return new AtInfo[size];
        }
    };
}
