/*
 * Stores integer progress values by category and key in one of two backends. MODE_MEMORY uses
 * nested in-process maps. Any other mode uses an mCips object obtained from m.a, with a name built
 * from the application package name and the category. Only one mCips is kept at a time, and it is
 * rebuilt whenever a call names a different category. For example, alternating calls for
 * categories A, B, A rebuild it on each call. Empty arguments make updates no-ops and reads return
 * -1.
 */
package com.dianping.videoview.utils;

import android.text.TextUtils;

import com.dianping.videoview.base.IMVideoEnvironment;
import com.meituan.android.cipstorage.m;
import com.meituan.android.paladin.b;

import java.util.HashMap;

public class SharedProgressHelper {

    public static final int MODE_MEMORY = 0;
    public static final int MODE_PERSIST = 1;
    private m mCips;
    /**
     * Kept only for the life of the process, and category maps are never removed except through
     * clearCategory.
     */
    private HashMap<String,HashMap<String,Integer>> memoryProfiles = new HashMap<>();//name -> (key -> progress)
    /**
     * The category the cached mCips was built for, compared on each non-memory call.
     */
    private String currentSPCategory;

    static {
        b.a("9aff041b0fa05e33118678ece32703bf");
    }

    public static SharedProgressHelper getInstance(){
        return SharedProgressHelperInnerClass.INSTANCE;
    }

    private SharedProgressHelper(){

    }

    /**
     * Returns -1 for an empty category or key, a missing category or key in memory, or an
     * exception on the other path. -1 therefore doubles as "no progress".
     */
    public int getProgress(int mode, String SPCategory, String key){
        if (!TextUtils.isEmpty(SPCategory) && !TextUtils.isEmpty(key)) {
            if (mode == MODE_MEMORY){
                HashMap<String,Integer> profile = memoryProfiles.get(SPCategory);
                if (profile != null){
                    Integer progress = profile.get(key);
                    return progress != null ? progress.intValue() : -1;
                }else{
                    return -1;
                }
            }else {
                try {
                    if (mCips == null || !SPCategory.equals(currentSPCategory)) {
                        // The name is the package name, an underscore, and the category. For
                        // example, com.example.app with category feed gives com.example.app_feed.
                        mCips = m.a(IMVideoEnvironment.getInstance().applicationContext, IMVideoEnvironment.getInstance().applicationContext.getPackageName() + "_" + SPCategory, 1);
                        currentSPCategory = SPCategory;
                    }
                    // -1 is passed as the fallback, matching the memory path's answer for a
                    // missing key.
                    return mCips.b(key, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }
        }else{
            return -1;
        }
    }

    public void updateProgress(int mode, String SPCategory,String key,int progress){
        if (TextUtils.isEmpty(SPCategory) || TextUtils.isEmpty(key)) {
            return;
        }
        if (mode == MODE_MEMORY) {
            HashMap<String, Integer> profile = memoryProfiles.get(SPCategory);
            // A category's map is created on first write, so reads before any write return -1.
            if (profile == null){
                profile = new HashMap<>();
                memoryProfiles.put(SPCategory,profile);
            }
            // Overwrites any earlier progress stored for the key.
            profile.put(key,progress);
        }else {
            try {
                if (mCips == null || !SPCategory.equals(currentSPCategory)) {
                    mCips = m.a(IMVideoEnvironment.getInstance().applicationContext, IMVideoEnvironment.getInstance().applicationContext.getPackageName() + "_" + SPCategory, 1);
                    currentSPCategory = SPCategory;
                }
                mCips.a(key, progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeProgress(int mode, String SPCategory, String key){
        if (TextUtils.isEmpty(SPCategory) || TextUtils.isEmpty(key)) {
            return;
        }
        if (mode == MODE_MEMORY) {
            HashMap<String,Integer> profile = memoryProfiles.get(SPCategory);
            if (profile != null) {
                // Removing a key that is absent leaves the map unchanged.
                profile.remove(key);
            }
        }else {
            try {
                if (mCips == null || !SPCategory.equals(currentSPCategory)) {
                    mCips = m.a(IMVideoEnvironment.getInstance().applicationContext, IMVideoEnvironment.getInstance().applicationContext.getPackageName() + "_" + SPCategory, 1);
                    currentSPCategory = SPCategory;
                }
                mCips.b(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearCategory(int mode, String SPCategory){
        if (TextUtils.isEmpty(SPCategory)) {
            return;
        }
        if (mode == MODE_MEMORY) {
            // Drops every key of the category at once, and later reads for it return -1.
            memoryProfiles.remove(SPCategory);
        }else {
            try {
                if (mCips == null || !SPCategory.equals(currentSPCategory)) {
                    mCips = m.a(IMVideoEnvironment.getInstance().applicationContext, IMVideoEnvironment.getInstance().applicationContext.getPackageName() + "_" + SPCategory, 1);
                    currentSPCategory = SPCategory;
                }
                mCips.g();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class SharedProgressHelperInnerClass{
        /**
         * The holder class defers construction until getInstance is first called.
         */
        static final SharedProgressHelper INSTANCE = new SharedProgressHelper();
    }
}
