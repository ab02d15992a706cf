/*
 * Each method takes a Parcel from the pool and recycles it in finally, so the Parcel goes back
 * even when writing or reading throws.
 */
package com.dianping.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelables to bytes and back, for files.
 */
public class ParcelUtils {

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            // Flags 0 writes the object as stored data rather than as a return value.
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static byte[] marshall(Parcelable[] parcelables) {
        Parcel parcel = Parcel.obtain();
        try {
            // Writes the array's length, then each item. Read the bytes back with a typed-array
            // reader and the matching creator, as FileUtils.getParcelableArray does.
            parcel.writeTypedArray(parcelables, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /** The object read back with the creator, or null for null bytes. */
    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data. Without this rewind, the
            // creator would read nothing.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
