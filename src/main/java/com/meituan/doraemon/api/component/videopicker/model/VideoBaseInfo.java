/*
 * Carries a picked video's file paths, duration, byte size and dimensions, and flattens them into
 * an Android Parcel so they can be passed in an Intent or between processes. The protected
 * constructor and writeToParcel must read and write the fields in the same order.
 */
package com.meituan.doraemon.api.component.videopicker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

public class VideoBaseInfo implements Parcelable {

    public int size;
    public int width;
    public int height;
    public String tempFilePath;
    public String thumbTempFilePath;
    public int duration; //时长

    static {
        b.a("42242279af7f178ebdee43b53673166b");
    }

    public VideoBaseInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: two strings, then duration, size, width and
     * height. Reordering either side shifts values into the wrong fields.
     */
    protected VideoBaseInfo(Parcel in) {
        tempFilePath = in.readString();
        thumbTempFilePath = in.readString();
        duration = in.readInt();
        size = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tempFilePath);
        dest.writeString(thumbTempFilePath);
        dest.writeInt(duration);
        dest.writeInt(size);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoBaseInfo> CREATOR = new Creator<VideoBaseInfo>() {
        @Override
        public VideoBaseInfo createFromParcel(Parcel in) {
            return new VideoBaseInfo(in);
        }

        @Override
        public VideoBaseInfo[] newArray(int size) {
            return new VideoBaseInfo[size];
        }
    };
}
