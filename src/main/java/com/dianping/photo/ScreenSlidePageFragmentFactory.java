/*
 * Builds full-screen photo page fragments by reflection from a static registry that maps a
 * category string to a fragment class, pre-seeded with "screenSlide" for ScreenSlidePageFragment.
 * Callers register extra classes with registerFragment, then call a create method with a category.
 * That method picks a constructor by whether a Bitmap was supplied. Any failure ends in a logged
 * message and a null result instead of an exception.
 */
package com.dianping.photo;

import com.dianping.base.basic.ScreenSlidePageFragment;
import android.graphics.Bitmap;

import com.dianping.archive.DPObject;
import com.dianping.utils.DSLog;

import java.util.HashMap;

/**
 * 全屏幕图片适配器工厂类
 *
 */
public class ScreenSlidePageFragmentFactory {

    private static final String TAG = ScreenSlidePageFragmentFactory.class.getName();

    /**
     * Shared static registry read by both create methods; it is filled at class load and by later
     * registerFragment calls.
     */
    private static final HashMap<String, Class<?>> METHOD_CLASS_MAP = new HashMap<String, Class<?>>();


    static {
        registerFragment("screenSlide", ScreenSlidePageFragment.class);
    }

    /**
     * 注册方法和处理类
     * 
     * @param method
     * @param cls
     */
    public static void registerFragment(String method, Class<?> cls) {
        // The first class registered for a method name wins; a later call with the same name is
        // ignored rather than replacing it.
        if (!METHOD_CLASS_MAP.containsKey(method)) {
            METHOD_CLASS_MAP.put(method, cls);
        }
    }
    
    /**
     * 创建全屏幕图片适配器
     * 
     * @param photo DPObject 图片对象
     * @param bitmap 缓存图片
     * @param category 类别
     */
    public static ScreenSlidePageFragment createScreenSlidePageFragment(DPObject photo, Bitmap bitmap, String category) {
        final Class<?> fragmentClass;
        final Class<?>[] cparas1;
        final Class<?>[] cparas2;
        ScreenSlidePageFragment fragment = null;

        try {
            if (photo == null) {
                fragment = null;
            } else {
                // An unregistered category gives a null class here, so the getConstructor call
                // throws and the catch below turns that into a null return.
                fragmentClass = METHOD_CLASS_MAP.get(category);
                cparas1 = new Class[] { DPObject.class, Bitmap.class };
                cparas2 = new Class[] { DPObject.class };
                
                // The registered class must declare public constructors with exactly these
                // parameter types; otherwise getConstructor throws and null is returned.
                if (bitmap != null) {
                    fragment = (ScreenSlidePageFragment) fragmentClass.getConstructor(cparas1).newInstance(
                            photo, bitmap);
                } else {
                    fragment = (ScreenSlidePageFragment) fragmentClass.getConstructor(cparas2).newInstance(photo);
                }
            }
        } catch (Exception exception) {
            // Every reflective or cast failure ends here, leaving fragment null.
            DSLog.e(TAG, exception.getMessage());
        }

        return fragment;
    }
    
    /**
     * Same lookup as the overload above, with photoPosition passed as the trailing int argument;
     * it also stamps the category onto the fragment.
     */
    public static ScreenSlidePageFragment createScreenSlidePageFragment(DPObject photo, int photoPosition, Bitmap bitmap, String category) {
        final Class<?> fragmentClass;
        final Class<?>[] cparas1;
        final Class<?>[] cparas2;
        ScreenSlidePageFragment fragment = null;

        try {
            if (photo == null) {
                fragment = null;
            } else {
                fragmentClass = METHOD_CLASS_MAP.get(category);
                cparas1 = new Class[] { DPObject.class, Bitmap.class, int.class };
                cparas2 = new Class[] { DPObject.class, int.class };
                
                if (bitmap != null) {
                    fragment = (ScreenSlidePageFragment) fragmentClass.getConstructor(cparas1).newInstance(
                            photo, bitmap, photoPosition);
                } else {
                    fragment = (ScreenSlidePageFragment) fragmentClass.getConstructor(cparas2).newInstance(photo, photoPosition);
                }
                
                // Only reached after construction succeeded, since a failed newInstance jumps
                // straight to the catch.
                fragment.categoryTag = category;
            }
        } catch (Exception exception) {
            DSLog.e(TAG, exception.getMessage());
        }

        return fragment;
    }
}
