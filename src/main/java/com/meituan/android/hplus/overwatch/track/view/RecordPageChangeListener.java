/*
 * Tracks watched ViewPagers and re-walks their view trees with ViewTreeWalker when a page is
 * selected or paging comes to rest, so views on newly shown pages are visited too. One listener
 * instance is shared by all pagers, and since the callbacks carry no pager, every watched pager is
 * walked on each such event.
 */
package com.meituan.android.hplus.overwatch.track.view;

import android.support.v4.view.ViewPager;

import java.util.HashSet;
import java.util.WeakHashMap;

public final class RecordPageChangeListener implements ViewPager.OnPageChangeListener {

    private static RecordPageChangeListener instance;

    /**
     * Used as a weak set: only the keys matter, and a pager no longer referenced elsewhere drops
     * out without an explicit unwatch.
     */
    private WeakHashMap<ViewPager, Object> pagers = new WeakHashMap<>();

    static {
        com.meituan.android.paladin.b.a("47106e54079049bb6533a6f7be9541c3");
    }

    private RecordPageChangeListener() {
    }

    public static RecordPageChangeListener getInstance() {
        if (instance == null) {
            synchronized (RecordPageChangeListener.class) {
                if (instance == null) {
                    instance = new RecordPageChangeListener();
                }
            }
        }
        return instance;
    }

    public void watchPager(ViewPager pager) {
        pagers.put(pager, new Object());
        // Removing first keeps repeat calls for the same pager from registering this listener
        // twice and doubling the walks.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Iterating a copy keeps the loop valid if a walk registers another pager or the weak map
        // drops an entry meanwhile.
        for (ViewPager pager : new HashSet<>(pagers.keySet())) {
            ViewTreeWalker.getInstance().walk(pager);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // Dragging and settling are skipped; the walk waits until the pager comes to rest.
            case ViewPager.SCROLL_STATE_IDLE:
                for (ViewPager pager : new HashSet<>(pagers.keySet())) {
                    ViewTreeWalker.getInstance().walk(pager);
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
        }
    }
}
