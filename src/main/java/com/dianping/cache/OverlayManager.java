/*
 * Stores cache entries as files, with one pair of write and read helpers for each form: raw bytes,
 * UTF-8 strings, Parcel bytes and Java serialization. Every write first builds the full byte array
 * in memory and then calls writeBytes, which writes a sibling ".tmp" file and renames it over the
 * entry. Every read goes through readBytes and maps an I/O or decoding failure to null.
 */
package com.dianping.cache;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes the disk cache's files. A write goes to a temporary file that then replaces
 * the entry, so a reader never sees half an entry; a read of a missing or damaged entry gives
 * null.
 */
class OverlayManager {

    static boolean writeBytes(File file, byte[] data, String group, String key) {
        // The temporary file sits beside the entry so the rename stays within one directory.
        File tmp = new File(file.getPath() + ".tmp");
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (IOException e) {
            // A failed write removes the partial temporary file and leaves the old entry in place.
            tmp.delete();
            return false;
        }
        // renameTo can refuse to replace an existing file, so the old entry is deleted and the
        // rename is tried once more. Between the delete and the second rename a reader finds no
        // file and gets null.
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) {
                tmp.delete();
                return false;
            }
        }
        return true;
    }

    static byte[] readBytes(File file) {
        try {
            // A missing file throws NoSuchFileException, an IOException, so "no entry" and
            // "unreadable" both come back as null.
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    static boolean writeString(File file, String data, String group, String key) {
        return writeBytes(file, data.getBytes(StandardCharsets.UTF_8), group, key);
    }

    static String readString(File file) {
        byte[] b = readBytes(file);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    static boolean writeParcelable(File file, Parcelable data, String group, String key) {
        Parcel parcel = Parcel.obtain();
        try {
            data.writeToParcel(parcel, 0);
            return writeBytes(file, parcel.marshall(), group, key);
        } finally {
            parcel.recycle();
        }
    }

    static <T> T readParcelable(File file, Parcelable.Creator<T> creator) {
        byte[] b = readBytes(file);
        if (b == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(b, 0, b.length);
            // unmarshall leaves the position at the end of the data, so it is rewound before the
            // creator reads.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    static boolean writeSerializable(File file, Serializable object, String group, String key) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Serializing into memory first means a failure here returns false before any file is
        // touched.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            return false;
        }
        return writeBytes(file, bytes.toByteArray(), group, key);
    }

    static Object readObject(File file) {
        byte[] b = readBytes(file);
        if (b == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
