/*
 * Carries the basic facts about one picked video across Android component boundaries as a
 * Parcelable: its temp file path, thumbnail path, duration, size and dimensions.
 */
package com.meituan.doraemon.component.videopicker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

public class VideoBaseInfo implements Parcelable {

    static {
        b.a("bc954018b1ee6d6eddaa2c10333a5cd6");
    }

    public String tempFilePath; // 视频的临时文件路径
    public String thumbTempFilePath; // 视频缩略图的临时文件路径
    public int duration;
    public int size;
    public int width;
    public int height;

    public VideoBaseInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: two strings, then four
     * ints. Changing one order without the other shifts every later value.
     */
    protected VideoBaseInfo(Parcel in) {
        tempFilePath = in.readString();
        thumbTempFilePath = in.readString();
        duration = in.readInt();
        size = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Parcelable requires this creator, which rebuilds an instance through the protected Parcel
     * constructor.
     */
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

    @Override
    public int describeContents() {
        return 0;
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
}
