package com.dianping.imagemanager.utils;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.dianping.imagemanager.base.ImageContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UriUtils {
    static {

        com.meituan.android.paladin.b.a("b316dda780b4df245e00c8a7c8bfeb4c");
    }

    public static boolean isFileAvailable(String filePath) {
        // A null or empty path is rejected up front, before any parsing or file access.
        if (filePath == null || filePath.length() == 0) {
            return false;
        }

        if (isContentUri(filePath)) {
            try {
                //检查文件必须存在
                ImageContext context = ImageContext.getInstance();
                // The only way to confirm a content URI exists is to open it. The descriptor is
                // closed at once, and FileNotFoundException means the source is unavailable.
                AssetFileDescriptor afd = context.contentResolver.openAssetFileDescriptor(Uri.parse(filePath), "r");
                closeQuietly(afd);
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            File file = new File(filePath);
            // A directory at the path counts as unavailable, because it must be a regular file.
            return file.exists() && file.isFile();
        }
    }

    public static boolean isUriAvailable(ImageUri uri) {
        if(uri == null){
            return false;
        }
        if (uri.getType() == ImageUri.Type.CONTENT) {
            try {
                //检查文件必须存在
                ImageContext context = ImageContext.getInstance();
                // Content URIs are checked with the original URI string, while other types are
                // checked with the resolved filesystem path.
                AssetFileDescriptor afd = context.contentResolver.openAssetFileDescriptor(Uri.parse(uri.getOriginalUri()), "r");
                closeQuietly(afd);
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            File file = new File(uri.getResolvedPath());
            return file.exists() && file.isFile();
        }
    }

    /**
     * Returns null instead of throwing when the source is missing, so callers must check for null
     * and close any stream they get.
     */
    public static InputStream openInputStream(String filePath) {
        InputStream is = null;
        try {
            if (isContentUri(filePath)) {
                ImageContext context = ImageContext.getInstance();
                is = context.contentResolver.openInputStream(Uri.parse(filePath));
            } else {
                is = new FileInputStream(filePath);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return is;
    }

    public static boolean isContentUri(String filePath) {
        // Prefix test only, and case-sensitive; a null or empty string gives false.
        return filePath != null && filePath.length() != 0 && filePath.startsWith("content://");
    }

    /**
     * Accepts null, and a failure while closing is printed rather than thrown, so an availability
     * check still returns true once the open has succeeded.
     */
    private static void closeQuietly(AssetFileDescriptor afd) {
        if (afd == null) {
            return;
        }
        try {
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
