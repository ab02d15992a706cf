/*
 * Stores raw bytes or a Parcelable in a file and reads them back. Parcelables are flattened with
 * Parcel.marshall before writing. getParcelable reverses this by reading the whole file and
 * rebuilding the object through the given Creator. Errors are printed and reported as false or
 * null.
 */
package com.dianping.imagemanager.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {

    static {
        b.a("a89e87982a8e379f8f2ff47602329276");
    }

    /**
     * Opening the stream truncates any existing file. Returns true only after write and flush
     * succeed, and the stream is closed in every case.
     */
    public static boolean put(File file, byte[] bytes) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The parcel is recycled once its bytes are taken, before the file write.
     */
    public static boolean put(File file, Parcelable parcelable) {
        Parcel out = Parcel.obtain();
        parcelable.writeToParcel(out, 0);
        byte[] bytes = out.marshall();
        out.recycle();
        return put(file, bytes);
    }

    public static byte[] getBytes(File file) {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(file, "r");
            // The whole file is read in one call into an array sized from its length; any error
            // returns null.
            byte[] b = new byte[(int) f.length()];
            f.read(b);
            return b;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static <T> T getParcelable(File file, Parcelable.Creator<T> creator) {
        byte[] b = getBytes(file);
        if (b == null) {
            return null;
        }
        // unmarshall resets the data position to 0 so the creator reads from the start. The caller
        // must recycle the returned parcel, as getParcelable does.
        Parcel m = unmarshall(b);
        T t = creator.createFromParcel(m);
        m.recycle();
        return t;
    }

    public static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return parcel;
    }

}
