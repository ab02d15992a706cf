/*
 * Supplies one fragment per DPObject in the list, asking ScreenSlidePageFactory for each page.
 * Only the page at currentPosition receives the bitmap. The categories "beauty", "hotel" and
 * "showPhotoAndMore" get indexed fragments that carry their position and category tag.
 */
package com.dianping.base.basic;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dianping.archive.DPObject;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<DPObject> dpObjects;
    /**
     * Index of the single page that is handed currentBitmap.
     */
    private int currentPosition;
    private Bitmap currentBitmap;

    private Class fragmentClass;

    private String category;

    static {
        b.a("92fd24a3cd6c03ba2858ac2d129f5c72");
    }

    public ScreenSlidePagerAdapter(FragmentManager fm, int currentPosition,
                                   ArrayList<DPObject> dpObjects, final Bitmap currentBitmap, Class fragmentClass, String category) {
        super(fm);
        this.currentPosition = currentPosition;
        this.dpObjects = dpObjects;
        this.currentBitmap = currentBitmap;
        this.category = category;
        this.fragmentClass = fragmentClass;
    }

    @Override
    public Fragment getItem(int position) {
        // For example, with currentPosition 2 and category "hotel", getItem(2) gets an indexed
        // fragment with the bitmap and getItem(3) gets one without it. Category must be non-null,
        // since equals is called on it directly.
        if (position == currentPosition && (category.equals("beauty") || category.equals("hotel") || "showPhotoAndMore".equals(category))) {
            return ScreenSlidePageFactory.createIndexedPageFragment(dpObjects.get(position), position, currentBitmap, this.fragmentClass, category);
        } else if (position == currentPosition) {
            return ScreenSlidePageFactory.createPageFragment(dpObjects.get(position), currentBitmap, this.fragmentClass, category);
        } else if (category.equals("beauty") || category.equals("hotel") || "showPhotoAndMore".equals(category)) {
            return ScreenSlidePageFactory.createIndexedPageFragment(dpObjects.get(position), position, null, this.fragmentClass, category);
        } else {
            return ScreenSlidePageFactory.createPageFragment(dpObjects.get(position), null, this.fragmentClass, category);

        }
    }

    @Override
    public int getCount() {
        // The list is held by reference, so the page count follows its current size.
        return dpObjects.size();
    }
}
