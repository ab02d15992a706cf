/*
 * Reads a media file's duration with MediaMetadataRetriever and returns the raw metadata string,
 * or null when the source cannot be opened or read. The finally block releases the retriever on
 * both paths.
 */
package com.dianping.util;

import android.media.MediaMetadataRetriever;

import com.meituan.android.paladin.b;

public class VideoUtils {

    static {
        b.a("f0c18e513d72660d3c41bcc826980b7c");
    }

    public static String getVideoAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
