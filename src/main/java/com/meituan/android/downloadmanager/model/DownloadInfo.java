/*
 * Holds a download's total size, bytes received so far and destination path. The same three fields
 * can travel through a Parcel or through Java serialization, and the Parcel constructor reads them
 * back in the order writeToParcel writes them.
 */
package com.meituan.android.downloadmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

import java.io.Serializable;

public class DownloadInfo implements Parcelable, Serializable {

    static {
        b.a("0d6ac65ade7b0488d25207e69b560f75");
    }

    public long totalBytes;
    /**
     * Bytes received so far, kept next to totalBytes so callers can work out progress.
     */
    public long curBytes;
    public String destPath;

    public DownloadInfo() {

    }

    /**
     * Reads the fields in the same order writeToParcel writes them, first totalBytes, then
     * curBytes, then destPath.
     */
    protected DownloadInfo(Parcel in) {
        totalBytes = in.readLong();
        curBytes = in.readLong();
        destPath = in.readString();
    }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(totalBytes);
        parcel.writeLong(curBytes);
        parcel.writeString(destPath);
    }
}
