/*
 * Carries the parameters of a mini-program share and moves them across Android Parcels. The fields
 * are a fallback web page URL, the mini-program ID and path, an optional title, description and
 * thumbnail, and a share-ticket flag. writeToParcel writes the six strings and then the flag as an
 * int. The Parcel constructor reads them back in the same order, so the two methods must change
 * together. CREATOR lets the platform rebuild instances through that constructor.
 */
package com.dianping.share.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.meituan.android.paladin.b;

public class WXMiniProgramShareObj implements Parcelable {
    static {
        b.a("fefbfb18c53fec97c9baada59b730088");
    }

    /*
     * 兼容低版本的网页链接
     */
    public String webpageUrl;
    /*
     * 小程序的原始ID
     */
    public String userName;
    /*
     * 小程序的地址
     */
    public String path;
    /*
     * (可选) 小程序的标题
     */
    @Nullable
    public String title;
    /*
     * (可选) 小程序的描述
     */
    @Nullable
    public String description;
    /*
     * (可选) 小程序的缩略图
     */
    @Nullable
    public String imageUrl;
    /*
     * 是否打开带shareTicket的转发
     */
    public Boolean withShareTicket = true;

    public WXMiniProgramShareObj() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every value.
     */
    public WXMiniProgramShareObj(Parcel in) {
        webpageUrl = in.readString();
        userName = in.readString();
        path = in.readString();
        title = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        // Any nonzero int restores true, matching the 1 written for true.
        withShareTicket = in.readInt() == 0 ? false : true;
    }

    public static final Creator<WXMiniProgramShareObj> CREATOR = new Creator<WXMiniProgramShareObj>() {
        @Override
        public WXMiniProgramShareObj createFromParcel(Parcel parcel) {
            return new WXMiniProgramShareObj(parcel);
        }

        @Override
        public WXMiniProgramShareObj[] newArray(int size) {
            return new WXMiniProgramShareObj[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(webpageUrl);
        dest.writeString(userName);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(imageUrl);
        // Unboxes the Boolean, so withShareTicket must not be null when parcelling.
        dest.writeInt(withShareTicket ? 1 : 0);
    }

    @Override
    public String toString() {
        // Each field goes on its own line, labelled with the class prefix; null fields print as
        // "null".
        return "{" + "\nwxMiniProgramShareObj.webpageUrl: " + webpageUrl + "\nwxMiniProgramShareObj.userName: " + userName + "\nwxMiniProgramShareObj.path: " + path + "\nwxMiniProgramShareObj.title: " + title + "\nwxMiniProgramShareObj.description: " + description + "\nwxMiniProgramShareObj.imageUrl: "
                + imageUrl + "\nwxMiniProgramShareObj.withShareTicket: " + withShareTicket + "}";
    }
}
