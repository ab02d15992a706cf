package com.dianping.judas.expose;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dianping.judas.interfaces.GAActivityInfo;
import com.dianping.judas.interfaces.GAPageProvider;
import com.dianping.judas.util.GAViewUtils;
import com.dianping.judas.util.JudasLogger;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The views of one exposure id on a page. A view is reported as seen ("view" event) once, when it
 * shows on screen: enough of its area (ratio, in percent) inside the page's visible band (without
 * the page's header and footer), and still so after the delay. An entity that is disabled, or told
 * not to expose, reports nothing.
 */
public class ExposeEntity {

    /** The share of a view's area that must show when no ratio was given. */
    private static final int DEFAULT_RATIO = 50;

    private final ExposeHolder holder;
    private final ActivityToExposeEntities activityEntities;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String viewId;
    private boolean enabled = true;
    private boolean expose = true;
    private int ratio = Integer.MAX_VALUE;
    private int delay = Integer.MAX_VALUE;
    private final List<ExposeViewInfo> views = new ArrayList<ExposeViewInfo>();
    private final Map<View, Boolean> reported = new WeakHashMap<View, Boolean>();

    public ExposeEntity(ExposeHolder holder) {
        this.holder = holder;
        this.activityEntities = null;
    }

    public ExposeEntity(ActivityToExposeEntities activityEntities) {
        this.holder = null;
        this.activityEntities = activityEntities;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getEntityId() {
        return viewId;
    }

    public void setEntityId(String entityId) {
        this.viewId = entityId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExpose(boolean expose) {
        this.expose = expose;
    }

    /** The share (percent) of a view that must show, and how long (ms) it must stay, to count as seen. */
    public void setParams(int ratio, int delay) {
        this.ratio = ratio;
        this.delay = delay;
    }

    public void addView(View view) {
        addView(view, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void addView(View view, int area) {
        addView(view, Integer.MAX_VALUE, Integer.MAX_VALUE, area);
    }

    /** Adds the view (once) with its own ratio and delay; area is its position in a list. */
    public void addView(View view, int ratio, int delay, int area) {
        if (view == null) {
            return;
        }
        for (ExposeViewInfo info : views) {
            if (info.getView() == view) {
                info.setRatio(ratio);
                info.setDelay(delay);
                info.setArea(area);
                return;
            }
        }
        ExposeViewInfo info = new ExposeViewInfo();
        info.setView(view);
        info.setRatio(ratio);
        info.setDelay(delay);
        info.setArea(area);
        views.add(info);
    }

    public void addExposedView(View view) {
        addView(view);
    }

    public void addExposedView(View view, int position) {
        addView(view, position);
    }

    /** Reports each view that shows now and was not reported yet. */
    public void expose() {
        if (!enabled || !expose) {
            return;
        }
        for (ExposeViewInfo info : liveViews()) {
            final View view = info.getView();
            if (reported.containsKey(view) || !isShown(view, ratioOf(info))) {
                continue;
            }
            final int wait = delayOf(info);
            if (wait <= 0) {
                reportView(view);
            } else {
                final int needed = ratioOf(info);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (enabled && expose && !reported.containsKey(view) && isShown(view, needed)) {
                            reportView(view);
                        }
                    }
                }, wait);
            }
        }
    }

    /** Reports every view not reported yet, shown or not. */
    public void report() {
        if (!enabled || !expose) {
            return;
        }
        for (ExposeViewInfo info : liveViews()) {
            View view = info.getView();
            if (!reported.containsKey(view)) {
                reportView(view);
            }
        }
    }

    /**
     * Adds the view and reports it now if its position lies between the first and the last visible
     * one (Integer.MAX_VALUE: no bound).
     */
    public void showExposedViewImmediately(View view, int index, int firstVisible, int lastVisible) {
        addView(view, index);
        if (!enabled || !expose || view == null || reported.containsKey(view)) {
            return;
        }
        if (within(index, firstVisible, lastVisible)) {
            reportView(view);
        }
    }

    /** Reports the views whose positions lie between the first and the last visible one. */
    public void showExposedView(int firstVisible, int lastVisible) {
        if (!enabled || !expose) {
            return;
        }
        for (ExposeViewInfo info : liveViews()) {
            View view = info.getView();
            if (!reported.containsKey(view) && within(info.getArea(), firstVisible, lastVisible)) {
                reportView(view);
            }
        }
    }

    /** Forgets which views were reported and exposes again. */
    public void reShowExposedView() {
        reported.clear();
        expose();
    }

    /** Drops the views and what was reported. */
    public void resetExposeEntity() {
        views.clear();
        reported.clear();
    }

    private static boolean within(int index, int first, int last) {
        if (index == Integer.MAX_VALUE) {
            return true;
        }
        return (first == Integer.MAX_VALUE || index >= first) && (last == Integer.MAX_VALUE || index <= last);
    }

    private List<ExposeViewInfo> liveViews() {
        List<ExposeViewInfo> live = new ArrayList<ExposeViewInfo>();
        Iterator<ExposeViewInfo> it = views.iterator();
        while (it.hasNext()) {
            ExposeViewInfo info = it.next();
            if (info.getView() == null) {
                it.remove();
            } else {
                live.add(info);
            }
        }
        return live;
    }

    private int ratioOf(ExposeViewInfo info) {
        int r = info.getRatio() != Integer.MAX_VALUE ? info.getRatio() : ratio;
        return r > 0 && r <= 100 ? r : DEFAULT_RATIO;
    }

    private int delayOf(ExposeViewInfo info) {
        int d = info.getDelay() != Integer.MAX_VALUE ? info.getDelay() : delay;
        return d > 0 && d != Integer.MAX_VALUE ? d : 0;
    }

    /** True when at least ratio percent of the view shows inside the page's visible band. */
    private boolean isShown(View view, int needed) {
        if (view == null || !view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        int top = headerHeight();
        int bottom = screenHeight() - footerHeight();
        if (bottom > top) {
            rect.top = Math.max(rect.top, top);
            rect.bottom = Math.min(rect.bottom, bottom);
        }
        if (rect.bottom <= rect.top || rect.right <= rect.left) {
            return false;
        }
        long shown = (long) rect.width() * rect.height();
        long whole = (long) view.getWidth() * view.getHeight();
        return shown * 100 >= whole * needed;
    }

    private void reportView(View view) {
        reported.put(view, Boolean.TRUE);
        String channel = GAViewUtils.getChannel(view);
        EventInfo info = GAViewUtils.getEventInfo2(view, "view");
        if (info != null) {
            Statistics.getChannel(channel).writeEvent(info);
        } else {
            Map<String, Object> lab = new HashMap<String, Object>();
            int index = GAViewUtils.getGAIndex(view);
            if (index != Integer.MAX_VALUE) {
                lab.put("index", index);
            }
            String elementId = GAViewUtils.getElementId(view);
            Statistics.getChannel(channel).writeModelView(pageName(), lab, viewId == null ? elementId : viewId);
        }
        JudasLogger.log("expose " + viewId + " " + GAViewUtils.getElementId(view), new Object[0]);
    }

    private String pageName() {
        if (holder != null && holder.getProvider() != null) {
            return holder.getProvider().getPageName();
        }
        if (activityEntities != null) {
            return activityEntities.getPageName();
        }
        return null;
    }

    private int headerHeight() {
        GAPageProvider provider = holder == null ? null : holder.getProvider();
        if (provider != null) {
            return provider.getGAHeaderHeight();
        }
        GAActivityInfo info = activityEntities == null ? null : activityEntities.getGaActivityInfo();
        return info == null ? 0 : info.getGAHeaderHeight();
    }

    private int footerHeight() {
        GAPageProvider provider = holder == null ? null : holder.getProvider();
        if (provider != null) {
            return provider.getGAFooterHeight();
        }
        GAActivityInfo info = activityEntities == null ? null : activityEntities.getGaActivityInfo();
        return info == null ? 0 : info.getGAFooterHeight();
    }

    private int screenHeight() {
        GAPageProvider provider = holder == null ? null : holder.getProvider();
        if (provider != null && provider.getGAScreenHeight() > 0) {
            return provider.getGAScreenHeight();
        }
        GAActivityInfo info = activityEntities == null ? null : activityEntities.getGaActivityInfo();
        if (info != null && info.getGAScreenHeight() > 0) {
            return info.getGAScreenHeight();
        }
        Activity activity = holder != null ? holder.getActivity() : activityEntities != null ? activityEntities.getActivity() : null;
        return activity == null ? 0 : activity.getResources().getDisplayMetrics().heightPixels;
    }
}
