package com.dianping.video.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video on the device, by its file path; subclasses append their own fields to the parcel after
 * this one's.
 */
public class VideoData implements Parcelable {

    public String videoPath;

    public VideoData() {
    }

    protected VideoData(Parcel in) {
        videoPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
