/*
 * Visits a view and all its descendants in breadth-first order, passing each one to every
 * registered visit callback; the constructor registers eight editor callbacks. Filters can stop
 * the walk from descending into a ViewGroup. The ViewPager and RecyclerView listeners call walk
 * again on their subtree when scrolling settles, so views added since the last walk also get
 * visited.
 */
package com.meituan.android.hplus.overwatch.track.view;

import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.hplus.overwatch.track.view.editor.AbsListViewScrollEditor;
import com.meituan.android.hplus.overwatch.track.view.editor.AccessibilityDelegateEditor;
import com.meituan.android.hplus.overwatch.track.view.editor.FocusChangeEditor;
import com.meituan.android.hplus.overwatch.track.view.editor.HierarchyChangeEditor;
import com.meituan.android.hplus.overwatch.track.view.editor.RecyclerScrollEditor;
import com.meituan.android.hplus.overwatch.track.view.editor.ScrollViewEditor;
import com.meituan.android.hplus.overwatch.track.view.editor.ViewPagerEditor;
import com.meituan.android.hplus.overwatch.track.view.editor.WebViewEditor;

import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class ViewTreeWalker {

    private static volatile ViewTreeWalker instance = null;

    /**
     * Visit callbacks, run in registration order on every view reached.
     */
    private List<ViewVisitCallback> callbacks = new LinkedList<>();
    /**
     * Filters checked on each ViewGroup; the first one that matches vetoes queuing its children.
     */
    private List<ViewFilter> filters = new LinkedList<>();
    /**
     * FIFO work queue of views still to visit; it is shared across calls and is empty again
     * whenever walk returns normally.
     */
    private Queue<View> pendingViews = new ArrayDeque<>();

    static {
        com.meituan.android.paladin.b.a("50df35eee8a86c8857dcdb781e414566");
    }

    private ViewTreeWalker() {
        registerDefaultEditors();
    }

    public static ViewTreeWalker getInstance() {
        if (instance == null) {
            synchronized (ViewTreeWalker.class) {
                if (instance == null) {
                    instance = new ViewTreeWalker();
                }
            }
        }
        return instance;
    }

    /**
     * The root and every view queued below it are visited. For example, a root with children A and
     * B, where A holds C, is visited as root, A, B, C.
     */
    public void walk(View root) {
        View view = root;
        while (view != null) {
            for (ViewVisitCallback callback : callbacks) {
                callback.visit(view);
            }
            if (view instanceof ViewGroup) {
                boolean veto = false;
                for (ViewFilter filter : filters) {
                    // The assignment keeps the last checked filter's result, so veto is true only
                    // when the loop broke on a match.
                    if (veto = filter.matches(view)) {
                        break;
                    }
                }
                // A vetoed group is still visited itself; only its children and their subtrees are
                // skipped.
                if (!veto) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        pendingViews.add(viewGroup.getChildAt(i));
                    }
                }
            }
            // poll returns null once the queue is empty, which ends the loop.
            view = pendingViews.poll();
        }
    }

    /**
     * The order here is the order in which each view is passed to the callbacks.
     */
    private void registerDefaultEditors() {
        //加入新的CallBack
        callbacks.add(new AbsListViewScrollEditor());
        callbacks.add(new AccessibilityDelegateEditor());
        callbacks.add(new FocusChangeEditor());
        callbacks.add(new RecyclerScrollEditor());
        callbacks.add(new HierarchyChangeEditor());
        callbacks.add(new ViewPagerEditor());
        callbacks.add(new WebViewEditor());
        callbacks.add(new ScrollViewEditor());
    }
}
