package com.dianping.bizcomponent.widgets.videoview.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a media item of a preview or a media strip is: a picture, a video, or a picture shown as a
 * video's cover that opens the video.
 */
public enum BizMixedMediaType implements Parcelable {
    IMAGE,
    VIDEO,
    FAKE_VIDEO;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<BizMixedMediaType> CREATOR = new Creator<BizMixedMediaType>() {
        @Override
        public BizMixedMediaType createFromParcel(Parcel source) {
            return values()[source.readInt()];
        }

        @Override
        public BizMixedMediaType[] newArray(int size) {
            return new BizMixedMediaType[size];
        }
    };
}
