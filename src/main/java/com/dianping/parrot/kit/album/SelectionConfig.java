/*
 * Holds one shared album-picker configuration: which media kinds to show, how many items may be
 * picked, and grid layout values. getInstance returns the single lazily created object, and
 * getResetInstance puts every field back to its defaults before returning that same object.
 */
package com.dianping.parrot.kit.album;

import com.meituan.android.paladin.b;

public class SelectionConfig {

    public static final int SHOW_IMAGE = 1;

    public static final int SHOW_VIDEO = 2;

    /**
     * Bit union of the two flags, 1 | 2 = 3, so neither onlyShowImages nor onlyShowVideos is true
     * when showType is SHOW_ALL.
     */
    public static final int SHOW_ALL = SHOW_IMAGE | SHOW_VIDEO;

    public int showType;

    public boolean mediaTypeExclusive;

    public boolean showSingleMediaType;

    public int orientation;

    public boolean countable;

    public int maxSelectable;

    public boolean capture;

    public int spanCount;

    public int gridExpectedSize;

    public float thumbnailScale;

    static {
        b.a("f3ee34f2a9f2e39310873a7e57776d34");
    }

    /**
     * Sets only showType, so the other fields keep Java defaults (0, false, 0f) until reset runs.
     */
    private SelectionConfig() {
        showType = SHOW_IMAGE;
    }

    public static SelectionConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Resets the shared object in place, so anyone already holding getInstance's result sees the
     * defaults as well.
     */
    public static SelectionConfig getResetInstance() {
        SelectionConfig config = getInstance();
        config.reset();
        return config;
    }

    private void reset() {
        mediaTypeExclusive = true;
        showSingleMediaType = false;
        orientation = 0;
        countable = false;
        maxSelectable = 1;
        capture = false;
        spanCount = 3;
        gridExpectedSize = 0;
        thumbnailScale = 0.5f;
        showType = SHOW_IMAGE;
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call.
     */
    private static final class InstanceHolder {
        private static final SelectionConfig INSTANCE = new SelectionConfig();
    }

    public boolean onlyShowImages() {
        return showType == SHOW_IMAGE;
    }

    public boolean onlyShowVideos() {
        return showType == SHOW_VIDEO;
    }
}
