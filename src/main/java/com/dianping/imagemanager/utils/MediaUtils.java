package com.dianping.imagemanager.utils;

import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MediaUtils {
    static {
        b.a("b316dda780b4df245e00c8a7c8bfeb4c");
    }

    /**
     * A content URI counts as existing when the resolver can open a read descriptor, which is
     * closed at once. A path counts only if it names a regular file, so a directory gives false.
     */
    public static boolean isMediaExist(String localPath) {
        if (localPath == null || localPath.length() == 0) {
            return false;
        }
        if (isContentUrl(localPath)) {
            try {
                AssetFileDescriptor fd = IMBaseEnvironment.getInstance().contentResolver.openAssetFileDescriptor(Uri.parse(localPath), "r");
                closeDescriptor(fd);
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            File file = new File(localPath);
            return file.exists() && file.isFile();
        }
    }


    /**
     * Same checks as the String overload, but the branch comes from ImageUri.getType(), and the
     * path from getOriginalUri() for content or getResolvedPath() otherwise.
     */
    public static boolean isMediaExist(ImageUri imageUri) {
        if (imageUri == null) {
            return false;
        }
        if (imageUri.getType() == ImageUri.Type.CONTENT) {
            try {
                AssetFileDescriptor fd = IMBaseEnvironment.getInstance().contentResolver.openAssetFileDescriptor(Uri.parse(imageUri.getOriginalUri()), "r");
                closeDescriptor(fd);
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            File file = new File(imageUri.getResolvedPath());
            return file.exists() && file.isFile();
        }
    }

    /**
     * Returns {width, height}. Returns null for a null or empty path, or when any exception is
     * thrown before the array is allocated.
     */
    public static int[] getImageSize(String localPath) {
        if (localPath == null || localPath.length() == 0) {
            return null;
        }
        InputStream is = null;
        int[] size = null;
        try {
            is = getStreamFromFile(localPath);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            size = new int[2];
            size[0] = opts.outWidth;
            size[1] = opts.outHeight;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here because getStreamFromFile hands ownership to this caller.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * Returns null when the file or URI cannot be opened, since the exception is printed and
     * swallowed. A non-null stream must be closed by the caller.
     */
    public static InputStream getStreamFromFile(String path) {
        InputStream is = null;
        try {
            if (MediaUtils.isContentUrl(path)) {
                is = IMBaseEnvironment.getInstance().contentResolver.openInputStream(Uri.parse(path));
            } else {
                is = new FileInputStream(path);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return is;
    }

    public static boolean isContentUrl(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        // This is a case-sensitive prefix test, so a scheme written in other letter case is
        // treated as a file path.
        return path.startsWith("content://");
    }

    /**
     * Accepts null. Close errors are printed and not rethrown, so callers can still return their
     * result.
     */
    private static void closeDescriptor(AssetFileDescriptor fd) {
        if (fd != null) {
            try {
                fd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
