/*
 * A Parcelable description of one picked local file: its Uri, an int type, and whether the
 * original image was requested. The public constructor fixes the uri and type, while origin starts
 * false and is changed only through setOrigin.
 */
package com.sankuai.xm.integration.mediapicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 文件信息
 */

public class MediaInfo implements Parcelable {

    /**
     * 本地文件uri
     */
    private Uri uri;

    /**
     * 文件类型
     */
    private int type;

    /**
     * 是否需要原图
     */
    private boolean origin = false;

    static {
        com.meituan.android.paladin.b.a("c4fbc286cf8f1b47b4e862880bed924f");
    }

    /**
     * origin is not a parameter here, so it stays false unless setOrigin is called afterwards.
     */
    public MediaInfo(Uri uri, int type) {
        this.uri = uri;
        this.type = type;
    }

    protected MediaInfo(Parcel in) {
        // Uri's class loader is used to unparcel the nested Uri; the order uri, type, origin
        // matches writeToParcel.
        uri = in.readParcelable(Uri.class.getClassLoader());
        type = in.readInt();
        origin = in.readByte() != 0;
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    public Uri getUri() {
        return uri;
    }

    public int getType() {
        return type;
    }

    public boolean isOrigin() {
        return origin;
    }

    public void setOrigin(boolean origin) {
        this.origin = origin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeInt(type);
        dest.writeByte((byte) (origin ? 1 : 0));
    }
}
