package com.dianping.share.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is shared: title, description, body text, image and page address. Handed between screens
 * as a Parcelable.
 */
public class ShareHolder implements Parcelable {
    public String title;
    public String desc;
    public String content;
    public String imageUrl;
    public String webUrl;

    public ShareHolder() {
    }

    protected ShareHolder(Parcel in) {
        title = in.readString();
        desc = in.readString();
        content = in.readString();
        imageUrl = in.readString();
        webUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeString(webUrl);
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
            return new ShareHolder[size];
        }
    };
}
