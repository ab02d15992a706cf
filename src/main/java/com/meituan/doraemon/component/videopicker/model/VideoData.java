/*
 * Extends the base video info with a media id, a cover bitmap, a validity check and a
 * file-extension lookup.
 */
package com.meituan.doraemon.component.videopicker.model;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.meituan.android.paladin.b;

import java.io.File;

public class VideoData extends VideoBaseInfo {

    static {
        b.a("e84429cafc29aa35025bafa8a8a6ce31");
    }

    public int videoId;
    public Bitmap videoCover;

    public VideoData() {
        super();
    }

    protected VideoData(Parcel in) {
        super(in);
    }

    /**
     * Valid only when the duration is positive and the temp path names a file that exists.
     */
    public boolean isValid() {
        return duration > 0 && tempFilePath != null && (new File(tempFilePath)).exists();
    }

    public String getSuffix() {
        String suffix = "";
        if (tempFilePath != null) {
            // Takes the text after the last dot, so "clip.mp4" gives "mp4". With no dot,
            // lastIndexOf is -1, so the whole path comes back.
            suffix = tempFilePath.substring(tempFilePath.lastIndexOf(".") + 1);
        }

        return suffix;
    }
}
