/*
 * Describes one picked image for the picker and passes it between components as a Parcelable. The
 * source uri, the filtered result and its byte size are written and read in the same order, and
 * getFinalUri falls back to the source when no result was set.
 */
package com.meituan.doraemon.api.component.imagepicker.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked image: where it was picked from, the file the filters finally wrote (scaled or
 * turned upright; the source itself when no filter ran), and that file's size in bytes.
 */
public class ImageItem implements Parcelable {
    private Uri uri;
    private Uri finalUri;
    private int size;

    public ImageItem() {
    }

    public ImageItem(Uri uri) {
        this.uri = uri;
    }

    /**
     * Reads follow writeToParcel's order: uri, then finalUri, then size.
     */
    protected ImageItem(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        finalUri = in.readParcelable(Uri.class.getClassLoader());
        size = in.readInt();
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getFinalUri() {
        // Callers get the source uri while no result uri has been set.
        return finalUri != null ? finalUri : uri;
    }

    public void setFinalUri(Uri finalUri) {
        this.finalUri = finalUri;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on to each Uri's own writeToParcel.
        dest.writeParcelable(uri, flags);
        dest.writeParcelable(finalUri, flags);
        dest.writeInt(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
