/*
 * Adapts an Android MediaFormat to IMediaFormat. Integer and string lookups and toString are
 * forwarded to the wrapped format. A null wrapped format is tolerated and yields default values
 * instead of throwing.
 */
package com.dianping.videoview.player.misc;

import android.annotation.TargetApi;
import android.media.MediaFormat;
import android.os.Build;

import com.meituan.android.paladin.b;

/**
 * MediaFormat.
 */
public class AndroidMediaFormat implements IMediaFormat {

    private final MediaFormat mMediaFormat;
    static {
        b.a("ed0358841f8f0ce5b523970f3cc3434d");
    }

    public AndroidMediaFormat(MediaFormat mediaFormat) {
        mMediaFormat = mediaFormat;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int getInteger(String name) {
        // A null format returns 0, so callers cannot tell a missing format from a real zero value.
        if (mMediaFormat == null) {
            return 0;
        }
        return mMediaFormat.getInteger(name);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public String getString(String name) {
        // Likewise, a null format returns null here, just as a lookup with no value might.
        if (mMediaFormat == null) {
            return null;
        }
        return mMediaFormat.getString(name);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public String toString() {
        // Output reads ClassName{formatText}, or ClassName{null} when no format is wrapped. The
        // 128 is only the builder's initial capacity.
        StringBuilder sb = new StringBuilder(128);
        sb.append(getClass().getName());
        sb.append('{');

        if (mMediaFormat != null) {
            sb.append(mMediaFormat.toString());
        }
        else {
            sb.append("null");
        }

        sb.append('}');
        return sb.toString();
    }
}
