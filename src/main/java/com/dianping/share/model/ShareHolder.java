/*
 * A plain holder of public fields: getters and setters cover some, while content and gaUserInfo
 * are set and read as fields and bitmap has only a getter. The parcel form is the eight fields in
 * a fixed order, written by writeToParcel and read back by the Parcel constructor that CREATOR
 * calls.
 */
package com.dianping.share.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is shared: title, description, body text, image, page address, the share's extra options and
 * an image already loaded. Handed between screens as a Parcelable.
 */
public class ShareHolder implements Parcelable {
    public String title;
    public String desc;
    public String content;
    public String imageUrl;
    public String webUrl;
    public String extra;
    /**
     * Written into the parcel with the rest, so its pixels add to the size of any Intent that
     * carries the holder.
     */
    public Bitmap bitmap;
    /** The analytics user info of the share, which the Weibo share screen keeps. */
    public String gaUserInfo;

    public ShareHolder() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field has to go at the same place in
     * both.
     */
    protected ShareHolder(Parcel in) {
        title = in.readString();
        desc = in.readString();
        content = in.readString();
        imageUrl = in.readString();
        webUrl = in.readString();
        extra = in.readString();
        // A bitmap left null is written as null and comes back as null.
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        gaUserInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeString(webUrl);
        dest.writeString(extra);
        dest.writeParcelable(bitmap, flags);
        dest.writeString(gaUserInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareHolder> CREATOR = new Creator<ShareHolder>() {
        @Override
        public ShareHolder createFromParcel(Parcel in) {
            return new ShareHolder(in);
        }

        @Override
        public ShareHolder[] newArray(int size) {
            // Its slots start null; the Parcel fills them when reading a typed array.
            return new ShareHolder[size];
        }
    };
}
