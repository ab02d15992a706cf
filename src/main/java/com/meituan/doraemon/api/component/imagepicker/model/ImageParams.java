/*
 * Holds the options for one image selection (compression, maximum width and height, maximum count,
 * a size limit and a save path) and carries them between components as a Parcelable. The parcel
 * constructor and writeToParcel must handle the six fields in the same order and with the same
 * types, or values land in the wrong fields. A plain new instance starts with zero compression and
 * sizes, a count of 9, an Integer.MAX_VALUE limit and a null path.
 */
package com.meituan.doraemon.api.component.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

public class ImageParams implements Parcelable {
    private int compression;
    private int maxWidth;
    private int maxHeight;
    /**
     * Default of 9 applies only to the no-arg constructor; a parcel-built instance takes whatever
     * value was written.
     */
    private int maxNum = 9;
    /**
     * Integer.MAX_VALUE widened to a long, so the unset limit is 2147483647, not Long.MAX_VALUE.
     */
    private long limitSize = Integer.MAX_VALUE;

    private String imgSavePath;

    static {
        b.a("3d56953fac5494a110a8f782effe2b07");
    }

    public ImageParams() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: four ints, then a long, then a string.
     */
    protected ImageParams(Parcel in) {
        compression = in.readInt();
        maxWidth = in.readInt();
        maxHeight = in.readInt();
        maxNum = in.readInt();
        // Must stay a long read; reading an int here would shift the string that follows.
        limitSize = in.readLong();
        // A null save path written by writeString comes back as null.
        imgSavePath = in.readString();
    }

    public static final Creator<ImageParams> CREATOR = new Creator<ImageParams>() {
        @Override
        public ImageParams createFromParcel(Parcel in) {
            return new ImageParams(in);
        }

        @Override
        public ImageParams[] newArray(int size) {
            return new ImageParams[size];
        }
    };

    public int getCompression() {
        return compression;
    }

    public void setCompression(int compression) {
        this.compression = compression;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public long getLimitSize() {
        return limitSize;
    }

    public void setLimitSize(long limitSize) {
        this.limitSize = limitSize;
    }

    public String getImgSavePath() {
        return imgSavePath;
    }

    public void setImgSavePath(String imgSavePath) {
        this.imgSavePath = imgSavePath;
    }

    @Override
    public String toString() {
        return "ImageParams{" +
                "compression=" + compression +
                ", maxWidth=" + maxWidth +
                ", maxHeight=" + maxHeight +
                ", maxNum=" + maxNum +
                ", limitSize=" + limitSize +
                ", imgSavePath='" + imgSavePath + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(compression);
        dest.writeInt(maxWidth);
        dest.writeInt(maxHeight);
        dest.writeInt(maxNum);
        dest.writeLong(limitSize);
        dest.writeString(imgSavePath);
    }
}
