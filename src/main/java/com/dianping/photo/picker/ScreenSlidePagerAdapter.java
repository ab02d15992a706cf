/*
 * Supplies a view pager with one fragment per photo, each built by PageFragmentFactory. The page
 * count follows the photo list, and getItem picks the factory overload from the position and the
 * stored page type. As a FragmentStatePagerAdapter, pages can be dropped and rebuilt later through
 * getItem.
 */
package com.dianping.photo.picker;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dianping.archive.DPObject;

import java.util.ArrayList;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
{
    private ArrayList<DPObject> photos;
    /**
     * Position of the page shown first; it alone receives the thumbnail.
     */
    private int currentIndex;
    private Bitmap thumbnail;
    private String pageType;
    private Class itemClass;
    static {
        com.meituan.android.paladin.b.a("46f042f93b233d9b97327d2e744dfb73");
    }
    
    public ScreenSlidePagerAdapter(final FragmentManager fm, final int currentIndex, final ArrayList<DPObject> photos, final Bitmap thumbnail, final Class itemClass, final String pageType) {
        super(fm);
        this.currentIndex = currentIndex;
        this.photos = photos;
        this.thumbnail = thumbnail;
        this.pageType = pageType;
        this.itemClass = itemClass;
    }
    
    // Only the initially shown page gets the thumbnail; some page types also need the position.
    @Override
    public Fragment getItem(final int n) {
        // pageType must not be null, since equals is called on it. Example: with currentIndex 2
        // and type "hotel", position 2 gets index 2 and the thumbnail, and position 3 gets index 3
        // and null.
        if (n == this.currentIndex && (this.pageType.equals("beauty") || this.pageType.equals("hotel") || "showPhotoAndMore".equals(this.pageType))) {
            return PageFragmentFactory.createFragment(this.photos.get(n), n, this.thumbnail, this.itemClass, this.pageType);
        }
        if (n == this.currentIndex) {
            return PageFragmentFactory.createFragment(this.photos.get(n), this.thumbnail, this.itemClass, this.pageType);
        }
        if (this.pageType.equals("beauty") || this.pageType.equals("hotel") || "showPhotoAndMore".equals(this.pageType)) {
            return PageFragmentFactory.createFragment(this.photos.get(n), n, null, this.itemClass, this.pageType);
        }
        return PageFragmentFactory.createFragment(this.photos.get(n), null, this.itemClass, this.pageType);
    }
    
    @Override
    public int getCount() {
        // Every position from 0 to size minus one indexes straight into photos in getItem, so the
        // list must not be null.
        return this.photos.size();
    }
}
