/*
 * An album is built either from an album cursor row through valueOf, looked up by column name, or
 * from a Parcel, so it can travel in loader args. writeToParcel and createFromParcel must keep the
 * same field order: id, cover, name, count. The all-photos album is marked by the id ALL_ID, not
 * by a separate flag.
 */
package com.dianping.parrot.kit.album.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of the device's photos (or all photos): its id, name, cover photo and photo count, as
 * a row of the album cursor holds them.
 */
public class Album implements Parcelable {

    /**
     * The same value that AlbumCollection puts in the bucket id of its first row, and the value
     * isAll checks.
     */
    public static final String ALL_ID = "-1";
    public static final String COLUMN_ID = "bucket_id";
    public static final String COLUMN_NAME = "bucket_display_name";
    /**
     * These names match MediaStore's bucket_id, bucket_display_name and _data columns, plus the
     * count column that AlbumCollection adds.
     */
    public static final String COLUMN_COVER = "_data";
    public static final String COLUMN_COUNT = "count";

    private final String id;
    private final String coverPath;
    private final String displayName;
    private final long count;

    public Album(String id, String coverPath, String displayName, long count) {
        this.id = id;
        this.coverPath = coverPath;
        this.displayName = displayName;
        this.count = count;
    }

    public static Album valueOf(Cursor cursor) {
        // getColumnIndex gives -1 for a missing column, so the cursor must carry all four columns.
        return new Album(cursor.getString(cursor.getColumnIndex(COLUMN_ID)),
                cursor.getString(cursor.getColumnIndex(COLUMN_COVER)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
                cursor.getLong(cursor.getColumnIndex(COLUMN_COUNT)));
    }

    public String getId() {
        return id;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getCount() {
        return count;
    }

    public boolean isAll() {
        return ALL_ID.equals(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(coverPath);
        dest.writeString(displayName);
        dest.writeLong(count);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            // Reads in the order writeToParcel wrote: id, cover, name, count. Java evaluates
            // arguments left to right, so the reads line up with the constructor's parameters.
            return new Album(source.readString(), source.readString(), source.readString(), source.readLong());
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
