/*
 * Tracks exposure with a two-level table: each page key maps to a map holding the page's own info
 * under the page key and one info per module under moduleKey.toString(). createPage builds that
 * entry and binds the Activity's layout and scroll events, which run exposeInternal with the
 * matching type bit; manual expose calls use the combined default type. A pass walks an info's
 * pending views, and each visible view whose tagged model has a new signature is written as a view
 * event, recorded by signature and moved to the exposed set. exposed reports already exposed views
 * again while they are fully visible.
 */
package com.dianping.ditingcore.expose;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dianping.ditingcore.model.BasicStatisticModel;
import com.dianping.ditingcore.util.DTLogUtil;
import com.dianping.ditingcore.util.DTUtil;
import com.dianping.ditingcore.util.ViewTagUtil;
import com.meituan.android.paladin.b;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * ExposeManager的实现类
 **/
class ExposeManagerImpl extends ExposeManager {

    static {
        b.a("0d62adfd78404f6ced942d70137081b0");
    }

    /**
     * Layout bit plus scroll bit, value 3. New infos start with it and manual passes run with it;
     * the full-visible bit is not included.
     */
    private static final int DEFAULT_EXPOSE_TYPE = EXPOSE_TYPE_GLOBAL_LAYOUT | EXPOSE_TYPE_SCROLL_STOP;
    /**
     * Maps a page key to that page's info map, whose entries are the page info under the page key
     * itself and module infos under their string keys.
     */
    private Map<String, HashMap<String, PageExposeInfo>> mPageTable = new HashMap<String, HashMap<String, PageExposeInfo>>();
    /**
     * Not used by createPage, which gives each page its own map. Page infos sit under their page
     * key and module infos under moduleKey.toString().
     */
    private HashMap<String, PageExposeInfo> mPageExposeInfos = new HashMap<String, PageExposeInfo>();
    /**
     * Window rect of the latest pass. It is held in a field because post reads it instead of
     * taking a parameter, so every pass refreshes it before calling post.
     */
    private Rect mWindowRect;
    /**
     * Shared by every bound page; the Context passed in is the bound Activity, whose key selects
     * the table entry.
     */
    private ExposeEventHelper.ExposeEventListener mExposeListener = new ExposeEventHelper.ExposeEventListener() {
        @Override
        public void onGlobalLayout(Context context) {
            exposeInternal(context, EXPOSE_TYPE_GLOBAL_LAYOUT, null);
        }

        @Override
        public void onScrollStopped(Context context) {
            exposeInternal(context, EXPOSE_TYPE_SCROLL_STOP, null);
        }
    };

    @Override
    public void createPage(@NonNull Activity context) {
        String pageKey = DTUtil.generatePageInfoKey(context);
        // Only the first create for a key builds the entry and binds listeners, so repeated calls
        // for one Activity add no duplicate listeners. After dropPage, a new create binds again.
        if (!mPageTable.containsKey(pageKey)) {
            HashMap<String, PageExposeInfo> infos = new HashMap<String, PageExposeInfo>();
            infos.put(pageKey, new PageExposeInfo(pageKey));
            mPageTable.put(pageKey, infos);
            ExposeEventHelper.bind(context, mExposeListener);
        }
    }

    @Override
    public void dropPage(@NonNull Activity context) {
        String pageKey = DTUtil.generatePageInfoKey(context);
        // Only the outer entry goes, with the page's inner map. Its listeners stay bound,
        // because unBind does nothing. Later lookups for this key return
        // null, so addView and exposure for it do nothing.
        mPageTable.remove(pageKey);
        ExposeEventHelper.unBind(context);
    }

    @Override
    public void cleanPage(@NonNull Activity activity) {
        String pageKey = DTUtil.generatePageInfoKey(activity);
        HashMap<String, PageExposeInfo> infos = mPageTable.get(pageKey);
        if (infos == null || infos.size() == 0) return;
        PageExposeInfo info;
        // This resets the page info and every module info of this page.
        // reset keeps mIsAuto and mExposeType but clears views and history.
        for (Object key : infos.keySet()) {
            info = infos.get(key);
            if (info != null) info.reset();
        }
    }

    @Override
    public void cleanModule(@NonNull Activity context, @NonNull Object moduleKey) {
        String pageKey = DTUtil.generatePageInfoKey(context);
        // Module infos are looked up by the module's string form, the key addView stores them
        // under.
        PageExposeInfo pageInfo = mPageTable.get(pageKey).get(moduleKey.toString());
        if (pageInfo != null && moduleKey != null) {
            pageInfo.reset();
        }
    }

    @Override
    public void addView(@NonNull View view, BasicStatisticModel model) {
        addView(view, model, null);
    }

    @Override
    public void addView(@NonNull View view, BasicStatisticModel model, Object moduleKey) {
        String pageKey = DTUtil.generatePageInfoKey(view.getContext());
        addView(view, pageKey, model, moduleKey);
    }

    @Override
    public void addView(@NonNull View view, String pageKey, BasicStatisticModel model, Object moduleKey) {
        // Views for a page that was never created, or was dropped, are ignored and not tagged.
        if (pageKey == null || mPageTable.get(pageKey) == null) return;
        PageExposeInfo pageInfo;
        if (moduleKey == null) {
            // Without a module, the view goes to the page's own info made in createPage.
            pageInfo = mPageTable.get(pageKey).get(pageKey);
        } else {
            pageInfo = mPageTable.get(pageKey).get(moduleKey.toString());
            // A module info is made on the first view added for it, with auto on and the default
            // type, not copying the page info's settings.
            if (pageInfo == null) {
                pageInfo = new PageExposeInfo(moduleKey.toString());
                mPageTable.get(pageKey).put(moduleKey.toString(), pageInfo);
            }
        }
        if (pageInfo != null) {
            // The model is stored as a tag on the view so post can read its signature later. The
            // pending set is weak, so a view that is garbage collected drops out without
            // removeView.
            ViewTagUtil.setViewInfo(view, model);
            pageInfo.mUnexposedViews.add(view);
        }
    }

    @Override
    public void removeView(@NonNull View view) {
        String pageKey = DTUtil.generatePageInfoKey(view.getContext());
        removeView(view, pageKey);
    }

    @Override
    public void removeView(@NonNull View view, String pageKey) {
        HashMap<String, PageExposeInfo> subInfos = mPageTable.get(pageKey);
        // Only the page's own info is searched; views registered under a module stay where they
        // are.
        if (subInfos == null || subInfos.containsKey(pageKey) == false) return;
        PageExposeInfo pageInfo = subInfos.get(pageKey);
        if (pageInfo != null) {
            pageInfo.mUnexposedViews.remove(view);
        }
    }

    @Override
    public void resetHistory(@NonNull Activity activity) {
        String pageKey = DTUtil.generatePageInfoKey(activity);
        HashMap<String, PageExposeInfo> subInfos = mPageTable.get(pageKey);
        if (subInfos == null || subInfos.containsKey(pageKey) == false) return;
        PageExposeInfo pageInfo = subInfos.get(pageKey);
        if (pageInfo != null) {
            // Only the signature history is cleared. Views already moved to the exposed set are
            // not back in the pending set, so they are reported again only if added again.
            pageInfo.mExposedKeys.clear();
        }
    }

    @Override
    public void resetHistoryModule(@NonNull Activity activity, @NonNull Object moduleKey) {
        String pageKey = DTUtil.generatePageInfoKey(activity);
        HashMap<String, PageExposeInfo> subInfos = mPageTable.get(pageKey);
        // A page never created, or a module with no info yet, returns without change.
        if (subInfos == null || subInfos.containsKey(moduleKey.toString()) == false) return;
        PageExposeInfo pageInfo = subInfos.get(moduleKey.toString());
        if (pageInfo != null) {
            pageInfo.mExposedKeys.clear();
        }
    }

    @Override
    public void enableAutoExpose(@NonNull Activity activity, boolean isAuto) {
        String pageKey = DTUtil.generatePageInfoKey(activity);
        HashMap<String, PageExposeInfo> infos = mPageTable.get(pageKey);
        if (infos == null || infos.size() == 0) return;
        // Only the page info's flag changes; module infos keep their own value.
        PageExposeInfo info = infos.get(pageKey);
        if (info != null) info.mIsAuto = isAuto;
    }

    @Override
    public void setExposeType(@NonNull Activity activity, int type) {
        String pageKey = DTUtil.generatePageInfoKey(activity);
        HashMap<String, PageExposeInfo> infos = mPageTable.get(pageKey);
        if (infos == null || infos.size() == 0) return;
        PageExposeInfo info = infos.get(pageKey);
        // As with enableAutoExpose, only the page info's mask is set; module infos keep the
        // default type.
        if (info != null) info.mExposeType = type;
    }

    @Override
    public void expose(@NonNull Activity activity) {
        exposeInternal(activity, null);
    }

    @Override
    public void expose(@NonNull Activity activity, @NonNull Object moduleKey) {
        exposeInternal(activity, moduleKey);
    }

    @Override
    public void exposed(@NonNull Activity activity) {
        super.exposed(activity);
        // Runs after the base method, which does nothing, and covers the page info and every
        // module info of the page.
        exposedInternal(activity, null);
    }


    /**
     * 获取当前页面rect
     */
    protected Rect getWindowRect(Context context) {
        // For an Activity the rect is the decor view's visible display frame; for any other
        // Context it is the full size of the default display.
        Rect windowRect = new Rect();
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(windowRect);
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                DTLogUtil.d("Unable to calculate window rect.");
                return null;
            }
            windowManager.getDefaultDisplay().getRectSize(windowRect);
        }
        return windowRect;
    }

    /**
     * 生成页面唯一Key
     * 更方便指定具体页面
     */
    @Deprecated
    public static String generatePageInfoKey(Object context) {
        if (context == null) return "";
        // Simple class name followed by the hash code: a MainActivity with hash 12345 gives
        // MainActivity12345.
        String pageKey = context.getClass().getSimpleName() + context.hashCode();
        return pageKey;
    }


    /**
     * 判断当前View是否在可视区域
     */
    private boolean isViewVisible(View view, Rect windowRect, boolean isFullVisible) {
        //不可见
        if (view.getWindowVisibility() != View.VISIBLE) return false;

        //向上递归判断，判断所有父View区域是否可见
        Object parent = view;
        // Climbs from the view itself through each View ancestor; the walk ends at the first
        // parent that is not a View.
        while (parent instanceof View) {
            View pv = (View) parent;
            // Any ancestor that is fully transparent or not VISIBLE hides the view.
            if (pv.getAlpha() <= 0 || pv.getVisibility() != View.VISIBLE) {
                return false;
            } else {
                parent = pv.getParent();
            }
        }

        Rect vr = new Rect();
        if (isFullVisible) {
            // Full visibility means the local visible rect covers the whole view: for a 100 by 40
            // view only (0, 0, 100, 40) passes, so clipping one pixel at any edge fails.
            if (view.getLocalVisibleRect(vr)) {
                return (vr.top == 0 && vr.left == 0
                        && vr.bottom == view.getHeight()
                        && vr.right == view.getWidth());
            } else {
                return false;
            }
        } else {
            if (view.getGlobalVisibleRect(vr)) {
                // Partial visibility only needs some overlap between the view's screen rect and
                // the window rect.
                return Rect.intersects(windowRect, vr);
            } else {
                return false;
            }
        }
    }


    /**
     * Manual passes use the combined type, which also lets them pass the auto flag check below.
     */
    private void exposeInternal(Context activity, Object moduleKey) {
        exposeInternal(activity, DEFAULT_EXPOSE_TYPE, moduleKey);
    }

    private void exposeInternal(Context activity, int exposeType, Object moduleKey) {
        String pageKey = DTUtil.generatePageInfoKey(activity);
        HashMap<String, PageExposeInfo> pageInfos = mPageTable.get(pageKey);
        if (moduleKey != null) {
            String curModuleKey = moduleKey.toString();
            // A page never created, or a module with no info yet, makes the pass do nothing.
            if (pageInfos != null && pageInfos.containsKey(moduleKey.toString())) {
                PageExposeInfo info = pageInfos.get(curModuleKey);
                // A manual pass uses DEFAULT_EXPOSE_TYPE and ignores the auto flag.
                if (info == null || (info.mIsAuto == false && exposeType != DEFAULT_EXPOSE_TYPE)) return;
                if ((exposeType & info.mExposeType) == 0) return;
                mWindowRect = getWindowRect(activity);
                if (mWindowRect == null) return;
                // Clearing this module's history first lets a pending view be reported even if its
                // signature was sent in an earlier pass. Views already moved to the exposed set
                // are not revisited.
                info.mExposedKeys.clear();
                post(info);
            }
        } else {
            if (pageInfos == null || pageInfos.keySet() == null || pageInfos.keySet().iterator() == null)
                return;
            Iterator iterator = pageInfos.keySet().iterator();
            PageExposeInfo info;
            while (iterator.hasNext()) {
                // Walks the page info and module infos of this page only.
                info = pageInfos.get(iterator.next());
                if (info == null) {
                    // Removing through the key set iterator deletes the null-valued entry from the
                    // page map itself.
                    iterator.remove();
                    continue;
                }
                // An info that is not auto (outside a manual pass), or lacks the trigger bit, is
                // skipped and the pass goes on with the next one.
                if (info.mIsAuto == false && exposeType != DEFAULT_EXPOSE_TYPE) continue;
                if ((info.mExposeType & exposeType) == 0) continue;
                // The rect is recomputed for each info that qualifies. If it cannot be found the
                // whole pass stops, not just this info.
                mWindowRect = getWindowRect(activity);
                if (mWindowRect == null) return;
                post(info);
            }
        }
    }

    /**
     * 遍历并投递消息
     */
    private void post(PageExposeInfo info) {
        // Pending views are handled one by one. A view with no model or signature, or whose
        // signature this info already sent, is dropped for good. A visible view with a new
        // signature is reported once and moved to the exposed set. A view that is not visible
        // stays pending for a later pass.
        if (info == null) return;
        try {
            Set<View> views = info.mUnexposedViews;
            Iterator<View> iterator = views.iterator();
            View view;
            while (iterator.hasNext()) {
                view = iterator.next();
                if (view == null) {
                    iterator.remove();
                    continue;
                }
                BasicStatisticModel model = ViewTagUtil.getViewInfo(view);
                String signature = model == null ? null : model.getSignature();
                if (signature != null && !info.mExposedKeys.contains(signature)) {
                    if (isViewVisible(view, mWindowRect, (info.mExposeType & EXPOSE_TYPE_FULL_VISIBLE) != 0)) {
                        model.getAdapter().writeViewEvent(model);
                        // The signature is recorded before the next view is read, so two pending
                        // views with one signature give one event; the second is dropped by the
                        // else branch.
                        info.mExposedKeys.add(signature);
                        info.mExposedKeysOrView.add(view);
                        iterator.remove();
                    }
                } else {
                    iterator.remove();
                }
            }
        } catch (ConcurrentModificationException e) {
            // If the set is changed other than through this iterator during the walk, the pass
            // ends here and the views not yet reached stay pending.
            DTLogUtil.d("Find modification on view records, expose interrupted");
        }
    }

    private void exposedInternal(Context activity, Object moduleKey) {
        String pageKey = DTUtil.generatePageInfoKey(activity);
        HashMap<String, PageExposeInfo> pageInfos = mPageTable.get(pageKey);
        if (moduleKey != null) {
            String curModuleKey = moduleKey.toString();
            if (pageInfos.containsKey(moduleKey.toString())) {
                PageExposeInfo info = pageInfos.get(curModuleKey);
                postExposed(activity, info);
            }
        } else {
            if (pageInfos == null || pageInfos.keySet() == null || pageInfos.keySet().iterator() == null)
                return;
            Iterator iterator = pageInfos.keySet().iterator();
            PageExposeInfo info;
            while (iterator.hasNext()) {
                info = pageInfos.get(iterator.next());
                if (info == null) {
                    iterator.remove();
                    continue;
                }
                // Unlike exposeInternal, no auto flag or type check applies here.
                postExposed(activity, info);
            }
        }
    }

    private void postExposed(Context activity, PageExposeInfo info) {
        // Only views that were already reported are revisited.
        if (info == null || info.mExposedKeysOrView.isEmpty()) return;
        mWindowRect = getWindowRect(activity);
        if (mWindowRect == null) return;
        try {
            Set<View> views = info.mExposedKeysOrView;
            Iterator<View> iterator = views.iterator();
            View view;
            while (iterator.hasNext()) {
                view = iterator.next();
                if (view == null) {
                    iterator.remove();
                    continue;
                }
                BasicStatisticModel model = ViewTagUtil.getViewInfo(view);
                String signature = model == null ? null : model.getSignature();
                // Full visibility is required whatever the info's mask, and the signature must
                // still be in the history, so after a history reset or a module pass clears it,
                // these views are skipped. Views stay in the exposed set, so each call can report
                // them again.
                if (signature != null && info.mExposedKeys.contains(signature) && isViewVisible(view, mWindowRect, true)) {
                    model.getAdapter().writeViewEvent(model);
                }
            }
        } catch (ConcurrentModificationException e) {
            DTLogUtil.d("Find modification on view records, expose interrupted");
        }
    }

    /***配置实体****************************************************************/

    private static class PageExposeInfo {
        String mPageKey;
        /**
         * Views registered but not yet reported, held by weak keys so the tracker does not keep
         * them alive.
         */
        Set<View> mUnexposedViews;
        /**
         * Signatures already reported from this info; cleared by reset, resetHistory and module
         * passes.
         */
        Set<String> mExposedKeys;
        /**
         * Views already reported, held weakly so exposed can report them again.
         */
        Set<View> mExposedKeysOrView;
        HashMap<Object, PageExposeInfo> mSubExposeInfos = new HashMap<Object, PageExposeInfo>();
        /**
         * When false, layout- and scroll-triggered passes skip this info; manual passes still run
         * it.
         */
        boolean mIsAuto;
        /**
         * Mask of the EXPOSE_TYPE flags: a triggered pass runs only if its bit is set, and the
         * full-visible bit makes post use the stricter check.
         */
        int mExposeType;

        public PageExposeInfo(String pageKey) {
            mPageKey = pageKey;
            mIsAuto = true;
            mExposeType = DEFAULT_EXPOSE_TYPE;
            // newSetFromMap over a WeakHashMap gives a set that drops a view once it is only
            // weakly reachable.
            mUnexposedViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
            mExposedKeysOrView = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
            mExposedKeys = new HashSet<String>();
        }

        private boolean isHasUnExpose() {
            Iterator<Object> iter = mSubExposeInfos.keySet().iterator();
            PageExposeInfo info;
            boolean result = false;
            while (iter.hasNext()) {
                info = mSubExposeInfos.get(iter.next());
                if (info == null) continue;
                result = !info.mUnexposedViews.isEmpty();
                if (result) break;
            }
            return result || !mUnexposedViews.isEmpty();
        }

        private PageExposeInfo subExposeInfo(Object moduleKey) {
            return mSubExposeInfos.get(moduleKey);
        }

        private void reset() {
            mExposedKeys.clear();
            mUnexposedViews.clear();
            mExposedKeysOrView.clear();
            PageExposeInfo info;
            Iterator<Object> iter = mSubExposeInfos.keySet().iterator();
            while (iter.hasNext()) {
                info = mSubExposeInfos.get(iter.next());
                if (info != null) info.reset();
            }
        }
    }
}
