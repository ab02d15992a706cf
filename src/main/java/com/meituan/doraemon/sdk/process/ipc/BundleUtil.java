/*
 * Writes bundles and parcelables into pooled Parcels to measure their byte size or marshall them,
 * and unmarshalls byte arrays back into a Bundle or an Intent. Each method obtains its own Parcel
 * and recycles it in a finally block, so no Parcel is shared between calls and none is kept when
 * writing or reading throws.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sizes and byte forms of bundles and intents that cross processes. Above LIMIT_SIZE a payload
 * goes through shared memory instead of the binder; above MAX_LIMIT_SIZE (3 MB) debug builds
 * refuse it.
 */
public final class BundleUtil {
    /**
     * 500 * 1024 = 512,000 bytes.
     */
    public static final int LIMIT_SIZE = 500 * 1024;

    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes.
     */
    public static final int MAX_LIMIT_SIZE = 3 * 1024 * 1024;

    private BundleUtil() {
    }

    public static int getBundleSize(Bundle bundle) {
        if (bundle == null) {
            return 0;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            // dataSize counts every byte written, so this is the size the whole bundle takes in a
            // parcel, not a sum of its values.
            return parcel.dataSize();
        } finally {
            parcel.recycle();
        }
    }

    public static int getParcelableSize(Parcelable parcelable) {
        if (parcelable == null) {
            return 0;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.dataSize();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Unlike the size getters there is no null check here, so a null argument throws
     * NullPointerException; flags 0 writes the object without the return-value flag.
     */
    public static byte[] parcelableToBytes(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /** Reads a bundle written with Parcel.writeBundle. */
    public static Bundle bytesToBundle(byte[] bytes) {
        // A null or empty array gives null rather than an empty Bundle.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        Parcel parcel = unmarshall(bytes);
        try {
            return parcel.readBundle(BundleUtil.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /** Reads an intent written by {@link #parcelableToBytes}. */
    public static Intent bytesToIntent(byte[] bytes) {
        Parcel parcel = unmarshall(bytes);
        try {
            Intent intent = Intent.CREATOR.createFromParcel(parcel);
            // Bundle extras are read lazily, so this loader is used when a caller first reads a
            // custom Parcelable extra.
            intent.setExtrasClassLoader(BundleUtil.class.getClassLoader());
            return intent;
        } finally {
            parcel.recycle();
        }
    }

    private static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end of the data; rewinding to 0 lets the reader
        // start at the first byte.
        parcel.setDataPosition(0);
        return parcel;
    }
}
