package com.meituan.android.uitool.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.uitool.helper.mode.ViewNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The views of an activity's window as nodes, parents before their children, so that a hit test
 * from the end of the list finds the innermost view. The tool's own views (its touch and mark
 * layers laid over the page, of the tool's package) and hidden views are left out.
 */
public final class ViewCollector {
    /** The views of the screen whose mock case is being registered, kept from start to stop. */
    private static List<ViewNode> collecting;

    private ViewCollector() {
    }

    public static void start(Activity activity) {
        collecting = collectViewNodes(activity);
    }

    public static void stop() {
        collecting = null;
    }

    public static List<ViewNode> collectViewNodes(Activity activity) {
        List<ViewNode> nodes = new ArrayList<>();
        if (activity == null || activity.getWindow() == null) {
            return nodes;
        }
        collect(activity.getWindow().getDecorView(), nodes);
        return nodes;
    }

    private static void collect(View view, List<ViewNode> nodes) {
        if (view.getVisibility() != View.VISIBLE || isExcluded(view)) {
            return;
        }
        nodes.add(new ViewNode(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), nodes);
            }
        }
    }

    public static boolean isExcludedNode(ViewNode node) {
        return node != null && isExcluded(node.getView());
    }

    private static boolean isExcluded(View view) {
        return view != null && view.getClass().getName().startsWith("com.meituan.android.uitool.");
    }
}
