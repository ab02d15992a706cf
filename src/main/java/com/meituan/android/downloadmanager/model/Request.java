/*
 * Carries a download's settings and state across Binder calls as a Parcelable. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and both sides
 * depend on that order.
 */
package com.meituan.android.downloadmanager.model;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download: the file's url, where it is written, whether it waits for WIFI (network type 0)
 * or takes any network (1), its notification, and its state: 1 waiting, 2 waiting for WIFI,
 * 3 downloading, 4 paused, 5 done, 6 failed.
 */
public class Request implements Parcelable {
    private String url;
    private String destPath;
    private String currentUrl;
    private int state;
    /**
     * Defaults to 1, any network, when not set.
     */
    private int networkType = 1;
    private boolean showNotification = true;
    private String title;
    private String description;
    private int smallIcon;
    private PendingIntent contentIntent;

    public Request(String url, String destPath) {
        this.url = url;
        this.destPath = destPath;
        // currentUrl starts out equal to the requested url.
        this.currentUrl = url;
    }

    /**
     * Reads in the same order writeToParcel writes; a new field must go at the same place in both,
     * or every later field is read into the wrong member.
     */
    protected Request(Parcel in) {
        url = in.readString();
        destPath = in.readString();
        currentUrl = in.readString();
        state = in.readInt();
        networkType = in.readInt();
        // The flag is written as 1 or 0; any non-zero value reads back as true.
        showNotification = in.readInt() != 0;
        title = in.readString();
        description = in.readString();
        smallIcon = in.readInt();
        // Read with PendingIntent's own class loader; it comes back null when no intent was set.
        contentIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(destPath);
        dest.writeString(currentUrl);
        dest.writeInt(state);
        dest.writeInt(networkType);
        dest.writeInt(showNotification ? 1 : 0);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(smallIcon);
        dest.writeParcelable(contentIntent, flags);
    }

    public String getUrl() {
        return url;
    }

    public String getDestPath() {
        return destPath;
    }

    /** The url the download was asked for on (the mock server knows the client by it). */
    public String getCurrentUrl() {
        return currentUrl;
    }

    public int getState() {
        return state;
    }

    /**
     * Any int is accepted; the download task sets 3, 5 and 6 as it runs.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }
}
