/*
 * Carries a pair of ints, a source and a target, as a Parcelable so it can be put into an Intent
 * or Bundle. It prints itself as a small JSON object.
 */
package com.dianping.picassocommonmodules.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

/**
 * Broadcast source and target data
 */
@Keep
public class PicassoBroadcastInfo implements Parcelable{

    static {
        b.a("a60861979c1c240b21139764e15185c6");
    }

    public int from;
    public int to;

    public PicassoBroadcastInfo(int from, int to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, which reads from first and then to;
        // changing either side swaps the two values.
        dest.writeInt(from);
        dest.writeInt(to);
    }

    protected PicassoBroadcastInfo(Parcel in) {
        from = in.readInt();
        to = in.readInt();
    }

    public static final Creator<PicassoBroadcastInfo> CREATOR = new Creator<PicassoBroadcastInfo>() {
        @Override
        public PicassoBroadcastInfo createFromParcel(Parcel source) {
            return new PicassoBroadcastInfo(source);
        }

        @Override
        public PicassoBroadcastInfo[] newArray(int size) {
            return new PicassoBroadcastInfo[size];
        }
    };

    @Override
    public String toString() {
        // For from 3 and to 5 this gives {"from":3,"to":5}.
        return "{" +
                "\"from\":" + from +
                ",\"to\":" + to +
                '}';
    }
}
