/*
 * Builds ScreenSlidePageFragment instances by reflection from a caller-supplied class and packs
 * the page's DPObject into the fragment's argument Bundle under "page". When a bitmap is supplied,
 * the page is also flagged "current" and the bitmap travels with it. The indexed variant also
 * stores "position" and sets the fragment's categoryTag. A null DPObject yields null, and any
 * exception is logged before the fragment variable is returned as it stands, which is null if
 * construction or the cast failed.
 */
package com.dianping.base.basic;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.dianping.archive.DPObject;
import com.dianping.util.Logger;
import com.meituan.android.paladin.b;

public class ScreenSlidePageFactory {

    static {
        b.a("d6109481302f1b0fc6b954ff7fdc9213");
    }

    public static ScreenSlidePageFragment createPageFragment(DPObject dpObject, Bitmap bitmap, Class fragmentClass, String category) {
        if (dpObject == null) {
            return null;
        }
        ScreenSlidePageFragment fragment = null;
        // Only a page given a bitmap gets the "current" flag; without one, the Bundle holds just
        // the "page" entry.
        if (bitmap != null) {
            try {
                // The class needs a public no-argument constructor, and a class that is not a
                // ScreenSlidePageFragment fails the cast and lands in the catch below.
                fragment = (ScreenSlidePageFragment) fragmentClass.getConstructor().newInstance();
                Bundle args = new Bundle();
                args.putParcelable("page", dpObject);
                args.putBoolean("current", true);
                args.putParcelable("bitmap", bitmap);
                fragment.setArguments(args);
            } catch (Exception e) {
                Logger.warn(e.toString());
                return fragment;
            }
        } else {
            try {
                fragment = (ScreenSlidePageFragment) fragmentClass.getConstructor().newInstance();
                Bundle args = new Bundle();
                args.putParcelable("page", dpObject);
                fragment.setArguments(args);
            } catch (Exception e) {
                Logger.warn(e.toString());
                return fragment;
            }
        }
        return fragment;
    }

    /**
     * Same construction as createPageFragment, plus the page index under "position" in both
     * branches and the category written to categoryTag.
     */
    public static ScreenSlidePageFragment createIndexedPageFragment(DPObject dpObject,int position, Bitmap bitmap, Class fragmentClass, String category) {
        ScreenSlidePageFragment fragment = null;
        if (dpObject == null) {
            return null;
        }
        if (bitmap != null) {
            try {
                fragment = (ScreenSlidePageFragment) fragmentClass.getConstructor().newInstance();
                Bundle args = new Bundle();
                args.putParcelable("page", dpObject);
                args.putBoolean("current", true);
                args.putParcelable("bitmap", bitmap);
                args.putInt("position",position);
                fragment.setArguments(args);
            } catch (Exception e) {
                Logger.warn(e.toString());
                return fragment;
            }
        } else {
            try {
                fragment = (ScreenSlidePageFragment) fragmentClass.getConstructor().newInstance();
                Bundle args = new Bundle();
                args.putParcelable("page", dpObject);
                args.putInt("position",position);
                fragment.setArguments(args);
            } catch (Exception e) {
                Logger.warn(e.toString());
                return fragment;
            }
        }
        // This line is reached only when construction succeeded, so fragment is non-null here.
        try {
            fragment.categoryTag = category;
        } catch (Exception e) {
            Logger.warn(e.toString());
            return fragment;
        }
        return fragment;
    }

}
