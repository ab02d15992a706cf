/*
 * Serializable group of images sharing a parent directory, holding a display name, path, cover
 * image and image list.
 */
package com.dianping.bizcomponent.photoselect.bean;

import com.meituan.android.paladin.b;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageFolder implements Serializable {
    static {
        b.a("8ea6dbb8793be1629185b3b3d5f5a3e4");
    }

    public String name;
    public String path;
    public ImageItem cover;
    public ArrayList<ImageItem> images;

    /**
     * Equality compares path and name, ignoring case; ImageDataSource relies on this through
     * contains and indexOf to merge images into one folder.
     */
    @Override
    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder) o;
            return this.path.equalsIgnoreCase(other.path) && this.name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
