/*
 * Carries the remembered state of one video (list position, playback progress, playing and mute
 * flags) and can be written to and read from an Android Parcel. Defaults are not playing, muted
 * and progress 0, the same values BizVideoPlayerManager returns for unknown keys.
 */
package com.dianping.bizcomponent.widgets.videoview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

public class BizVideoStatusBean implements Parcelable {
    private int position;
    private boolean isPlaying;
    private boolean isMute = true;
    private int progressPosition = 0;

    static {
        b.a("2147c0f9cdd1cb3e3e47a3e7c3f66328");
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setProgressPosition(int progressPosition) {
        this.progressPosition = progressPosition;
    }

    public int getProgressPosition() {
        return progressPosition;
    }

    public static final Creator<BizVideoStatusBean> CREATOR = new Creator<BizVideoStatusBean>() {
        @Override
        public BizVideoStatusBean createFromParcel(Parcel source) {
            // Reads in write order: position, progressPosition, then the two flags. Booleans
            // arrive as bytes where only 1 means true, so 0 or any other byte gives false, and the
            // muted default is overwritten.
            if (source == null) {
                return null;
            }
            BizVideoStatusBean video = new BizVideoStatusBean();
            video.setPosition(source.readInt());
            video.setProgressPosition(source.readInt());
            video.setPlaying(source.readByte() == 1);
            video.setMute(source.readByte() == 1);
            return video;
        }

        @Override
        public BizVideoStatusBean[] newArray(int size) {
            return new BizVideoStatusBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeInt(progressPosition);
        // Each flag is stored as one byte, 1 for true and 0 for false, matching the == 1 test in
        // createFromParcel.
        dest.writeByte(isPlaying ? (byte) 1 : 0);
        dest.writeByte(isMute ? (byte) 1 : 0);
    }
}
