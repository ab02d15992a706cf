/*
 * Carries one picture's message uuid and id, its local path, its original, thumbnail and normal
 * urls and its format between screens as a Parcelable. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them: uuid, id, local path, original url, format,
 * thumbnail url, normal url. Adding or reordering a field means changing both in step, or every
 * later field is read from the wrong slot.
 */
package com.sankuai.xm.ui.photo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of the picture pager: its message and where its file and sizes are.
 */
public class PhotoInfo implements Parcelable {
    private String msgUuid;
    private long msgId;
    private String localPath;
    private String originalUrl;
    private String format;
    private String thumbnailUrl;
    private String normalUrl;

    public PhotoInfo() {
    }

    /**
     * Used only by CREATOR; the order here must mirror writeToParcel.
     */
    protected PhotoInfo(Parcel in) {
        msgUuid = in.readString();
        msgId = in.readLong();
        localPath = in.readString();
        originalUrl = in.readString();
        format = in.readString();
        thumbnailUrl = in.readString();
        normalUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgUuid);
        dest.writeLong(msgId);
        dest.writeString(localPath);
        dest.writeString(originalUrl);
        dest.writeString(format);
        dest.writeString(thumbnailUrl);
        dest.writeString(normalUrl);
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so there is nothing special to flag.
        return 0;
    }

    /**
     * The Parcelable framework finds this public static field by name to rebuild instances from a
     * parcel.
     */
    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel in) {
            return new PhotoInfo(in);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getNormalUrl() {
        return normalUrl;
    }

    public void setNormalUrl(String normalUrl) {
        this.normalUrl = normalUrl;
    }
}
