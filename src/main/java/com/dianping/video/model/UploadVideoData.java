/*
 * Extends VideoData with upload details such as remote URLs, size, duration, clip selection and
 * compression rate, and makes them Parcelable. The Parcel constructor and writeToParcel both
 * handle the VideoData fields first, then this class's fields in one fixed order. Equality and
 * toString lean on the inherited videoPath.
 */
package com.dianping.video.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.PaladinResources;

public class UploadVideoData extends VideoData {
    static {
        PaladinResources.record("438462eb5d0397682da13c78eced790a");
    }

    /**
     * Used by Android to rebuild objects and arrays from a Parcel; it calls the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<UploadVideoData> CREATOR = new Parcelable.Creator<UploadVideoData>() {
        public UploadVideoData[] newArray(int size) {
            return new UploadVideoData[size];
        }

        public UploadVideoData createFromParcel(Parcel source) {
            return new UploadVideoData(source);
        }
    };
    /**
     * Both start at 0 and are written and read as ints right after format.
     */
    public int width = 0;
    public int height = 0;
    public String desc;          // 描述
    public String videoUrl;      // 远程视频播放地址
    public String coverUrl;      // 远程的视频封面地址
    public String coverPath;     // local cover image file
    public String videoKey;      // key of a video already uploaded

    /**
     * Starts at -1 rather than 0 until set or read from a Parcel.
     */
    public int direction = -1;      // 拍摄方向

    public long size;
    public String format;//视频格式
    public String bitRate;
    public long duration;//视频时长
    public int uploadProgress = 0;

    public boolean isTemporary;//区分是否临时添加

    public int videoThumbNailLeftMargin;  //视频截取部分在缩略图中的左边
    public double currentVideoStartPos;  // 当前选择视频的起始时间
    public double clipVideoDuration; // 当前选择视频的选择时间
    public String originVideoPath; // 该视频的源文件路径

    public int videoSelectFrameLeftMargin;
    public int videoSelectFrameRightMargin;

    public double rate; //音视频压缩率

    public UploadVideoData() {

    }

    public UploadVideoData(Parcel in) {
        // The superclass fields must be read first because writeToParcel writes them first;
        // reading out of order would shift every later value.
        super(in);
        desc = in.readString();
        videoUrl = in.readString();
        coverUrl = in.readString();
        format = in.readString();
        width = in.readInt();
        height = in.readInt();
        direction = in.readInt();
        bitRate = in.readString();
        duration = in.readLong();
        size = in.readLong();
        // Any nonzero int reads as true; writeToParcel writes 1 or 0.
        isTemporary = in.readInt() != 0;
        uploadProgress = in.readInt();

        videoThumbNailLeftMargin = in.readInt();
        currentVideoStartPos = in.readDouble();
        clipVideoDuration = in.readDouble();
        originVideoPath = in.readString();

        videoSelectFrameLeftMargin = in.readInt();
        videoSelectFrameRightMargin = in.readInt();

        // coverPath and videoKey follow rate. New fields must be appended at the same position in both this
        // constructor and writeToParcel.
        rate = in.readDouble();
        coverPath = in.readString();
        videoKey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first to match super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(desc);
        dest.writeString(videoUrl);
        dest.writeString(coverUrl);
        dest.writeString(format);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(direction);
        dest.writeString(bitRate);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeInt(isTemporary ? 1 : 0);
        dest.writeInt(uploadProgress);

        dest.writeInt(videoThumbNailLeftMargin);
        dest.writeDouble(currentVideoStartPos);
        dest.writeDouble(clipVideoDuration);
        dest.writeString(originVideoPath);

        dest.writeInt(videoSelectFrameLeftMargin);
        dest.writeInt(videoSelectFrameRightMargin);

        dest.writeDouble(rate);
        dest.writeString(coverPath);
        dest.writeString(videoKey);
    }

    @Override
    public String toString() {
        // No separator is written before coverUrl=, so a result reads like
        // videoInfo:videoUrl=acoverUrl=b filepath=c (1280*720).
        return "videoInfo:" + "videoUrl=" + videoUrl + "coverUrl="
                + coverUrl + " filepath=" + videoPath + " ("
                + width + "*" + height + ")";
    }

    @Override
    public boolean equals(Object o) {
        // Two objects are equal only when this videoPath is non-null and equals the other's; with
        // a null videoPath here the result is false.
        if (o instanceof UploadVideoData) {
            UploadVideoData uvd = (UploadVideoData) o;
            return (this.videoPath != null && this.videoPath.equals(uvd.videoPath));
        }
        return false;
    }
}
