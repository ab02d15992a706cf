/*
 * Holds the options for one image pick: compression level, width and height caps, how many images,
 * a size limit and a save path. It implements Parcelable so it can be passed through Intents and
 * Bundles. The setters do no validation, so the ranges in the field comments are not enforced
 * here. Serialization writes and reads all six fields in one fixed order.
 */
package com.meituan.doraemon.component.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

public class ImageParams implements Parcelable {

    private int compression; // 0-100。
    private int maxWidth; // 0 为不设限制，单位px
    private int maxHeight; // 0为不设限制，单位px
    private int maxNum = 9; // 选择图片的张数
    /**
     * Defaults to Integer.MAX_VALUE widened to long, not Long.MAX_VALUE, so an unset limit is
     * large but finite; ImageParamsBuilder may overwrite it with the environment default.
     */
    private long limitSize = Integer.MAX_VALUE; // 选取图片的限制大小
    private String imgSavePath;

    public ImageParams() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side only would shift every later value.
     */
    protected ImageParams(Parcel in) {
        compression = in.readInt();
        maxWidth = in.readInt();
        maxHeight = in.readInt();
        maxNum = in.readInt();
        limitSize = in.readLong();
        imgSavePath = in.readString();
    }

    static {
        b.a("dd427582e17b835d95da55b53e9e9a24");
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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(compression);
        dest.writeInt(maxWidth);
        dest.writeInt(maxHeight);
        dest.writeInt(maxNum);
        // Written as a long to match readLong; writing it as an int would misalign the imgSavePath
        // read that follows.
        dest.writeLong(limitSize);
        dest.writeString(imgSavePath);
    }
}
