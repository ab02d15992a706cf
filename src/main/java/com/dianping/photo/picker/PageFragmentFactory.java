/*
 * Builds slide page fragments of a class the caller passes in, by reflection, choosing a public
 * constructor according to whether a bitmap is supplied. Both overloads return null when the photo
 * is null. They also return null when the constructor lookup, the construction or the cast fails,
 * because any exception is caught and only logged as a warning. The indexed overload also stores
 * the category tag on the new fragment.
 */
package com.dianping.photo.picker;

import com.dianping.base.basic.ScreenSlidePageFragment;
import android.graphics.Bitmap;

import com.dianping.archive.DPObject;
import com.dianping.util.Log;

import java.lang.reflect.Constructor;

public class PageFragmentFactory {

    static {
        com.meituan.android.paladin.b.a("c35a189e3e6901c426d5f66ad09562d9");
    }

    // Picks the constructor taking a Bitmap when one is given, otherwise the one without it
    public static ScreenSlidePageFragment createFragment(DPObject photo, Bitmap bitmap, Class fragmentClass,String categoryTag){
        // A null photo returns before any reflection, so no constructor is looked up for it.
        if(photo == null)  return null;
        ScreenSlidePageFragment fragment=null;
        try{
            Class[] classes = new Class[]{DPObject.class, Bitmap.class};
            Class[] tempClasses = new Class[]{DPObject.class};
            Constructor constructor = null;
            Object[] objects = null;

            if(bitmap!=null) {
                // getConstructor finds only public constructors with exactly these parameter types
                // in this order; a class without one throws NoSuchMethodException, which ends in
                // the catch with a null result.
                constructor= fragmentClass.getConstructor(classes);
                objects = new Object[]{photo, bitmap};
            }
            else {
                constructor = fragmentClass.getConstructor(tempClasses);
                objects = new Object[]{photo};

            }
            fragment = (ScreenSlidePageFragment)constructor.newInstance(objects);
        }catch (Exception e){
            Log.w(e.toString());
        }
        return fragment;
    }

    public static ScreenSlidePageFragment createFragment(DPObject photo, int index, Bitmap bitmap, Class fragmentClass,String categoryTag){
        if(photo == null)  return null;
        ScreenSlidePageFragment fragment=null;
        try{
            // The int is last in both signatures, so the argument arrays below must follow the
            // same order, e.g. index 3 gives {photo, bitmap, 3} or {photo, 3}; newInstance unboxes
            // the Integer back to int.
            Class[] classes = new Class[]{DPObject.class,Bitmap.class,int.class};
            Class[] tempClasses = new Class[]{DPObject.class,int.class};
            Constructor constructor = null;
            Object[] objects = null;

            if(bitmap!=null) {
                constructor= fragmentClass.getConstructor(classes);
                objects = new Object[]{photo, bitmap, index};
            }
            else {
                constructor = fragmentClass.getConstructor(tempClasses);
                objects = new Object[]{photo, index};

            }
            fragment = (ScreenSlidePageFragment)constructor.newInstance(objects);
            // Reached only after construction succeeded; if newInstance throws, this is skipped
            // and fragment stays null.
            fragment.categoryTag = categoryTag;
        }catch (Exception e){
            Log.w(e.toString());
        }
        return fragment;
    }

}
