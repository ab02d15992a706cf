/*
 * Extends the parcelable video info with a media-store id, and checks that a selection points at
 * an existing clip with a positive duration.
 */
package com.meituan.doraemon.api.component.videopicker.model;

import android.os.Parcel;

import com.meituan.android.paladin.b;

import java.io.File;

public class VideoData extends VideoBaseInfo {

    public int videoId;

    static {
        b.a("17bd3fcd999286beb3079224db2f0b97");
    }

    public VideoData() {
    }

    protected VideoData(Parcel in) {
        super(in);
    }

    public boolean isValid() {
        return duration > 0 && tempFilePath != null && new File(tempFilePath).exists();
    }

    /**
     * Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole path
     * comes back.
     */
    public String getSuffix() {
        if (tempFilePath != null) {
            return tempFilePath.substring(tempFilePath.lastIndexOf(".") + 1);
        }
        return "";
    }
}
