/*
 * Carries video width, height and bit rate, audio sample rate and channel count, and two
 * codec-specific data arrays across a Parcel. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, so the two must change together.
 */
package com.dianping.video.recorder.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

public class MediaFormatInfo implements Parcelable {

    public int videoWidth;
    public int videoHeight;

    public int bitRate;

    public int audioSampleRate;

    public int audioChannelCount;

    public byte[] csd0;
    public byte[] csd1;

    public int version;

    public static final Creator<MediaFormatInfo> CREATOR;
    
    static {
        b.a("b08c1867969c85d3b3f602084c35450e");
        CREATOR = new Creator<MediaFormatInfo>() {
            public MediaFormatInfo createFromParcel(Parcel in) {
                return new MediaFormatInfo(in);
            }

            public MediaFormatInfo[] newArray(int size) {
                return new MediaFormatInfo[size];
            }
        };
    }

    public MediaFormatInfo() {

    }

    protected MediaFormatInfo(Parcel in) {
        // The first int written is always 1, so any instance rebuilt from a parcel has version 1
        // whatever the sender held.
        version = in.readInt();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        bitRate = in.readInt();
        audioSampleRate = in.readInt();
        audioChannelCount = in.readInt();
        // createByteArray gives null when a null array was written, so csd0 and csd1 may be null
        // after unparceling.
        csd0 = in.createByteArray();
        csd1 = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(1);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(bitRate);
        dest.writeInt(audioSampleRate);
        dest.writeInt(audioChannelCount);
        dest.writeByteArray(csd0);
        dest.writeByteArray(csd1);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
