/*
 * One media-store query, sorted newest first, is walked row by row. Each photo goes to the folder
 * for its bucket name, which is made the first time that bucket is seen, so each list stays newest
 * first and the first photo seen becomes the thumbnail.
 */
package com.meituan.fd.xiaodai.ocr.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.meituan.fd.xiaodai.ocr.model.PhotoFolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's photo folders from the media store, newest photo first in each; a folder's
 * thumbnail is its newest photo.
 */
public final class PhotoFolderLoader {
    private PhotoFolderLoader() {
    }

    public static List<PhotoFolder> loadFolders(Context context) {
        // Insertion order keeps the folders in the order of their newest photo.
        Map<String, PhotoFolder> folders = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list rather than null.
        if (cursor == null) {
            return new ArrayList<>();
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String bucket = cursor.getString(1);
                // Rows without a file path are skipped.
                if (path == null) {
                    continue;
                }
                // Photos with a null bucket name share one folder keyed by null.
                PhotoFolder folder = folders.get(bucket);
                if (folder == null) {
                    folder = new PhotoFolder();
                    folder.setName(bucket);
                    folder.setThumbnail(path);
                    folders.put(bucket, folder);
                }
                folder.getPhotoList().add(path);
                folder.setCount(folder.getPhotoList().size());
            }
        } finally {
            cursor.close();
        }
        return new ArrayList<>(folders.values());
    }
}
