/*
 * Shared keys and sizes for photo selection: option and listener key strings, a minimum of 3 grid
 * columns, and dp values for column spacing and the selection tag's radius and stroke.
 */
package com.dianping.bizcomponent.photoselect;

import com.meituan.android.paladin.b;

public final class PhotoSelectConstants {

    static {
        b.a("06c325ade5121d514776ae08fe7b1314");
    }
    public static final String KEY_SELECT_PHOTO_OPTIONS = "options";
    public static final String KEY_SELECT_PHOTO_LISTENER = "select_photo_listener";

    public static final int MIN_IMAGE_COLUMN = 3;

    public static final int COLUMN_SPACE_DP = 15;

    public static final int SELECT_TAG_RADIUS_DP = 12;
    public static final int SELECT_TAG_STROKE_DP = 2;

}
