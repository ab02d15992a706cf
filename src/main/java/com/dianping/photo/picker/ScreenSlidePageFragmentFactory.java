/*
 * Builds ScreenSlidePageFragment subclasses by reflection from a caller-supplied Class, choosing
 * the constructor by whether a Bitmap is present. Both methods return null when the data object is
 * null, or when reflection fails, for example when clazz lacks the matching public constructor.
 * That failure is only logged as a warning.
 */
package com.dianping.photo.picker;

import com.dianping.base.basic.ScreenSlidePageFragment;
import android.graphics.Bitmap;

import com.dianping.archive.DPObject;
import com.dianping.util.Log;
import com.meituan.android.paladin.b;

public class ScreenSlidePageFragmentFactory{
    static {
        b.a("c35a189e3e6901c426d5f66ad09562d9");
    }

    public static ScreenSlidePageFragment createScreenSlidePageFragment(DPObject shopImageData, Bitmap bitmap, Class clazz, String categoryTag){
        if(shopImageData == null){
            return null;
        }
        ScreenSlidePageFragment result = null;

        try {
            // getConstructor matches exact public parameter types, so the subclass must declare a
            // public (DPObject, Bitmap) or (DPObject) constructor.
            Class[] argTypes = new Class[] {DPObject.class, Bitmap.class};
            Class[] argNoBitmapTypes = new Class[] {DPObject.class};
            if(bitmap != null){
                result = (ScreenSlidePageFragment) clazz.getConstructor(argTypes).newInstance(new Object[] { shopImageData, bitmap });
            } else {
                result = (ScreenSlidePageFragment) clazz.getConstructor(argNoBitmapTypes).newInstance(new Object[] { shopImageData});
            }
        } catch (Exception e) {
            Log.w(e.toString());
        }
        return result;
    }

    public static ScreenSlidePageFragment createScreenSlidePageFragment(DPObject shopImageData, int galleryId, Bitmap bitmap, Class clazz, String categoryTag){
        if(shopImageData == null){
            return null;
        }
        ScreenSlidePageFragment result = null;
        try {
            // The Bitmap comes before the int here, unlike this method's parameter order.
            // int.class matches only a primitive int parameter, not Integer; the boxed galleryId
            // is unboxed by newInstance.
            Class[] argTypes = new Class[] {DPObject.class, Bitmap.class, int.class};
            Class[] argNoBitmapTypes = new Class[] {DPObject.class, int.class};
            if(bitmap != null){
                result = (ScreenSlidePageFragment) clazz.getConstructor(argTypes).newInstance(new Object[] { shopImageData, bitmap, galleryId });
            } else {
                result = (ScreenSlidePageFragment) clazz.getConstructor(argNoBitmapTypes).newInstance(new Object[] { shopImageData, galleryId});
            }
            // This runs only after construction succeeds; if the constructor lookup or invocation
            // throws, it is skipped and null is returned.
            result.categoryTag = categoryTag;
        } catch (Exception e) {
            Log.w(e.toString());
        }

        return result;
    }
}
