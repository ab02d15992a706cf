package com.dianping.util;

import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * Files written and read whole: bytes, text and parcelable arrays; and a file's MD5.
 */
public class FileUtils {

    /** Writes the bytes to the file, replacing it; false when that fails. */
    public static boolean put(File file, byte[] bytes) {
        FileOutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(bytes);
            return true;
        } catch (Exception e) {
            Log.e("FileUtils", "cannot write " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static boolean put(File file, Parcelable[] parcelables) {
        return put(file, ParcelUtils.marshall(parcelables));
    }

    public static boolean writeFile(File file, String contents) {
        try {
            return put(file, contents.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            return false;
        }
    }

    /** The whole file, or null when it cannot be read. */
    public static byte[] getBytes(File file) {
        return FileUtils2.readBytes(file);
    }

    /** The parcelable array written with put, or null. */
    public static <T> java.util.List<T> getParcelableArray(File file, Parcelable.Creator<T> creator) {
        byte[] bytes = getBytes(file);
        if (bytes == null) {
            return null;
        }
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.createTypedArrayList(creator);
        } finally {
            parcel.recycle();
        }
    }

    /** The file's MD5 as lowercase hex, or null when it cannot be read. */
    public static String md5sum(String path) {
        byte[] bytes = getBytes(new File(path));
        if (bytes == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
