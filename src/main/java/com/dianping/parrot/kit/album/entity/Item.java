/*
 * Identity rests on the media store id alone. equals and hashCode ignore the path and size, so two
 * Items for the same photo match inside sets. Width and height stay as strings, as read from the
 * cursor.
 */
package com.dianping.parrot.kit.album.entity;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * One photo of an album: its id, file path and size in pixels (as the media store gives them).
 */
public class Item {
    public final long id;
    public final String path;
    private final String width;
    private final String height;

    public Item(long id, String path, String width, String height) {
        this.id = id;
        this.path = path;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the columns that AlbumMediaCollection's query projects.
     */
    public static Item valueOf(Cursor cursor) {
        return new Item(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        // Two Items with the same id are equal even if their path or size differ.
        return o instanceof Item && ((Item) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the long's high and low halves together as Long.hashCode does, so equal ids always
        // give equal hashes.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "Item{" + id + ", " + path + ", " + width + "x" + height + "}";
    }
}
