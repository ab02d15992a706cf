/*
 * Sets up a cursor loader that queries MediaStore for either videos only or images only, chosen by
 * flags in the bundle. Both kinds of query sort the newest-modified items first, and image queries
 * can drop GIFs through a selection on the MIME type.
 */
package com.sankuai.titans.widget.media.utils;

import android.content.Context;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class PhotoDirectoryLoader extends CursorLoader {

    /**
     * Unlike the video projection this has no duration column, so code reading image cursors
     * cannot rely on one.
     */
    final String[] imageProjection = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE
    };

    final String[] videoProjection = {
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.BUCKET_ID,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DATE_ADDED,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.MIME_TYPE
    };

    static {
        com.meituan.android.paladin.b.a("c78472acc6788b052b93a56e1e4c23a8");
    }

    public PhotoDirectoryLoader(Context context, Bundle bundle) {
        super(context);

        // Missing keys default to false, so an empty bundle loads images with GIFs excluded, and a
        // null bundle throws here.
        boolean showGif = bundle.getBoolean("SHOW_GIF", false);
        boolean onlyShowVideos = bundle.getBoolean("SHOW_VIDEO_ONLY", false);

        // Used as the sort order: date modified, then display name, then id, each descending.
        String sélectionArgs = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC," +
                MediaStore.Images.Media.DISPLAY_NAME + " DESC," + MediaStore.Images.Media._ID + " DESC";

        // The video flag takes precedence, so showGif has no effect on this branch.
        if (onlyShowVideos) {
            setProjection(videoProjection);
            setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            setSortOrder(sélectionArgs);
        } else {
            setProjection(imageProjection);
            setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            setSortOrder(sélectionArgs);
            StringBuffer having = new StringBuffer();
            // With showGif false the selection becomes mime_type!='image/gif', and with showGif
            // true the buffer stays empty.
            if (!showGif) {
                having.append(MediaStore.Images.Media.MIME_TYPE);
                having.append("!=");
                having.append("'image/gif'");
            }
            setSelection(having.toString());
        }
    }
}
