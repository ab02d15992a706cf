/*
 * Keeps a process-wide singleton cache of MRNActivityInfo snapshots for the activities tracked by
 * MRNActivityLifecycleManager. Lookups by id or URL read the cache and rebuild it only when it was
 * never built or the caller asks for a fresh list, then skip activities that are finishing or
 * destroyed. makeActivityTop finishes every cached activity above a given one. URL matching is
 * exact for native activities; for MRN activities it also accepts URLs with the same text before
 * the query and the same mrn_biz, mrn_entry and mrn_component values.
 */
package com.meituan.android.mrn.router;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MRNActivityInfoManager {

    public static final MRNActivityInfoManager INSTANCE;

    /**
     * Null until first read; each refresh assigns a new list, so a list handed out earlier keeps
     * its old contents.
     */
    private List<MRNActivityInfo> activityInfoListCache = null;

    static {
        b.a("faa28790301d46cf2f5a7e0145ea6fdc");
        INSTANCE = new MRNActivityInfoManager();
    }

    public List<MRNActivityInfo> getActivityList(boolean isNew) {
        // isNew true forces a rebuild; false reuses the cache, which may hold infos for activities
        // that have since finished, so lookups filter with isActivityValid.
        if (activityInfoListCache == null || isNew) {
            refreshActivityListCache();
        }
        return activityInfoListCache;
    }

    public void refreshActivityListCache() {
        List<WeakReference<Activity>> activityWeakRefList = MRNActivityLifecycleManager.getInstance().getActivityList();
        // Order follows the lifecycle manager's list; cleared references are dropped, so the cache
        // can be shorter than the source list.
        activityInfoListCache = new ArrayList<>(activityWeakRefList.size());
        for (WeakReference<Activity> ref : activityWeakRefList) {
            if (ref != null && ref.get() != null) {
                activityInfoListCache.add(new MRNActivityInfo(ref.get()));
            }
        }
    }

    public MRNActivityInfo getActivityInfoById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        // Returns the first valid match in cache order.
        List<MRNActivityInfo> infoList = getActivityList(false);
        for (MRNActivityInfo info : infoList) {
            if (TextUtils.equals(info.id, id) && isActivityValid(info.getActivity())) {
                return info;
            }
        }
        return null;
    }

    public void makeActivityTop(MRNActivityInfo info) {
        if (info == null || info.getActivity() == null) {
            return;
        }
        List<MRNActivityInfo> infoList = getActivityList(false);
        // lastIndexOf uses MRNActivityInfo.equals, which compares ids, so the given info need not
        // be the cached instance. Example: cache [A, B, C, D] with info for B gives index 1, and D
        // then C are finished, top down.
        int index = infoList.lastIndexOf(info);
        // An info not found in the cache gives -1, and nothing is finished.
        if (index >= 0) {
            for (int i = infoList.size() - 1; i > index; i--) {
                Activity activity = infoList.get(i).getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    public boolean isActivityValid(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    public MRNActivityInfo getActivityInfoByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Returns the first cached info, in list order, that matches and is still valid.
        List<MRNActivityInfo> activityInfoList = getActivityList(false);
        for (MRNActivityInfo info : activityInfoList) {
            if (matchByUrl(info, url) && isActivityValid(info.getActivity())) {
                return info;
            }
        }
        return null;
    }

    private boolean matchByUrl(MRNActivityInfo info, String url) {
        if (info == null) {
            return false;
        }
        // 原始字符串匹配相等
        if (TextUtils.equals(info.url, url)) {
            return true;
        }
        // 如果是Native类型，走以上原始字符串匹配就行了
        if (!info.isMRNActivity) {
            // Reached only after the exact comparison failed, so a native activity matches by
            // exact string only.
            return TextUtils.equals(info.url, url);
        } else { // 否则，情况就比较麻烦了
            // 这时候，要区分是：
            // 1. 可能URL-query中添加或者删除了param，但实际指向的bundle和页面是一致的，要匹配
            // 2. 可能URL-query中修改了BusinessName等，实际指向的bundle和页面不一致了，不匹配

            return mrnUrlMatch(info.url, url);
        }
    }

    /**
     * Query keys whose values identify the bundle and page of an MRN URL.
     */
    private static final String PARAM_KEY_BIZ = "mrn_biz";
    private static final String PARAM_KEY_ENTRY = "mrn_entry";
    private static final String PARAM_KEY_COMPONENT = "mrn_component";

    private boolean mrnUrlMatch(String url1, String url2) {
        if (TextUtils.equals(url1, url2)) {
            return true;
        }
        // url2 is non-null here because getActivityInfoByUrl returns early on an empty url, so a
        // null recorded url cannot match.
        if (url1 == null) {
            return false;
        }
        int index1 = url1.indexOf("?");
        if (index1 < 0) {
            return false;
        }

        int index2 = url2.indexOf("?");
        if (index2 < 0) {
            return false;
        }

        // Everything before the first '?', such as scheme, host and path, must be identical
        // character for character.
        if (!TextUtils.equals(url1.substring(0, index1), url2.substring(0, index2))) {
            return false;
        }

        Uri uri1 = Uri.parse(url1);
        Uri uri2 = Uri.parse(url2);

        // 对于MRN规范的URL，bizName/entryName/componentName认为是同一个实体，必须严格一致
        if (! TextUtils.equals(uri1.getQueryParameter(PARAM_KEY_BIZ), uri2.getQueryParameter(PARAM_KEY_BIZ))) {
            return false;
        }
        if (! TextUtils.equals(uri1.getQueryParameter(PARAM_KEY_ENTRY), uri2.getQueryParameter(PARAM_KEY_ENTRY))) {
            return false;
        }
        if (! TextUtils.equals(uri1.getQueryParameter(PARAM_KEY_COMPONENT), uri2.getQueryParameter(PARAM_KEY_COMPONENT))) {
            return false;
        }

        return true;
    }
}
