/*
 * Holds a photo's identifier and pixel size and carries them across a Parcel. writeToParcel and
 * the Parcel constructor must handle the fields in the same order (string, then width, then
 * height), or the values read back will be shifted.
 */
package com.dianping.bizcomponent.photoselect.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked photo as a Picasso page gets it back: its identifier (the file path) and pixel size.
 */
public class PicassoPhotoInfo implements Parcelable {

    private String identifier;
    private int photoWidth;
    private int photoHeight;

    public PicassoPhotoInfo() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel writes them.
     */
    protected PicassoPhotoInfo(Parcel in) {
        identifier = in.readString();
        photoWidth = in.readInt();
        photoHeight = in.readInt();
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(int photoWidth) {
        this.photoWidth = photoWidth;
    }

    public int getPhotoHeight() {
        return photoHeight;
    }

    public void setPhotoHeight(int photoHeight) {
        this.photoHeight = photoHeight;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeInt(photoWidth);
        dest.writeInt(photoHeight);
    }

    /**
     * The Parcelable framework looks up this static CREATOR field by name to rebuild instances.
     */
    public static final Creator<PicassoPhotoInfo> CREATOR = new Creator<PicassoPhotoInfo>() {
        @Override
        public PicassoPhotoInfo createFromParcel(Parcel in) {
            return new PicassoPhotoInfo(in);
        }

        @Override
        public PicassoPhotoInfo[] newArray(int size) {
            return new PicassoPhotoInfo[size];
        }
    };
}
