/*
 * Stores a Parcelable in a file as its marshalled Parcel bytes and rebuilds it through a
 * Parcelable.Creator. The byte helpers print any error and return false or null instead of
 * throwing. The Parcel helpers recycle each parcel they obtain once its bytes or object have been
 * taken.
 */
package com.dianping.imagemanager.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ParcelFileUtils {
    static {
        com.meituan.android.paladin.b.a("a89e87982a8e379f8f2ff47602329276");
    }

    /**
     * Overwrites the file. Returns true once write and flush succeed, even if the later close
     * fails.
     */
    public static boolean writeBytes(File file, byte[] buffer) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            stream.write(buffer);
            stream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean writeParcelable(File file, Parcelable item) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        // The bytes are taken before recycling, since a recycled parcel goes back to the pool for
        // reuse.
        parcel.recycle();
        return writeBytes(file, bytes);
    }

    public static byte[] readBytes(File file) {
        RandomAccessFile stream = null;
        try {
            stream = new RandomAccessFile(file, "r");
            // The buffer is sized to the file's length when it is opened, cast to int.
            byte[] buffer = new byte[(int) stream.length()];
            stream.read(buffer);
            return buffer;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * A missing or unreadable file makes bytes null. null is then returned without calling
     * toParcel.
     */
    public static <T> T readParcelable(File file, Parcelable.Creator<T> creator) {
        byte[] bytes = readBytes(file);
        if (bytes == null) {
            return null;
        }
        Parcel parcel = toParcel(bytes);
        // The creator reads from position 0 because toParcel rewinds; the parcel is recycled only
        // after the object is built.
        T item = creator.createFromParcel(parcel);
        parcel.recycle();
        return item;
    }

    /**
     * unmarshall leaves the position at the end of the data, so it is reset to 0 for reading. The
     * caller owns the returned parcel and must recycle it.
     */
    public static Parcel toParcel(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return parcel;
    }
}
