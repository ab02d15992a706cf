/*
 * Builds a text path that locates a view in its hierarchy, one line per level from the outermost
 * ancestor down to the view itself. collectPath climbs through parents while they are ViewGroups,
 * recording each view's class name, resource name and position, and describe formats those
 * entries. Positions inside a ListView or a linear RecyclerView are shifted by the first visible
 * item so they approximate adapter positions. Inside a ViewPager, the pager's current page is used
 * instead.
 */
package com.meituan.android.hplus.overwatch.track.view;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meituan.android.hplus.overwatch.track.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class ViewPathHelper {

    static {
        com.meituan.android.paladin.b.a("a41d72e0c7e1f056626f0072af45db57");
    }

    private ViewPathHelper() {
    }

    /**
     * One level of the path: the view's position in its parent, its class name and its resource
     * name.
     */
    static class ViewPathEntry {
        int index;
        String className;
        String resourceId;

        ViewPathEntry(int index, String className, String resourceId) {
            this.index = index;
            this.className = className;
            this.resourceId = resourceId;
        }
    }

    /**
     * Each line reads className[index] @+id/resourceName followed by a newline. A null view, or
     * one without a ViewGroup parent, yields an empty string.
     */
    public static String describe(View targetView) {
        if (targetView == null) {
            return "";
        }
        List<ViewPathEntry> path = collectPath(targetView);
        StringBuilder pathDescription = new StringBuilder();
        for (int i = 0; i < path.size(); i++) {
            ViewPathEntry entry = path.get(i);
            pathDescription.append(entry.className);
            pathDescription.append("[").append(entry.index).append("]");
            pathDescription.append(" @+id/").append(entry.resourceId);
            pathDescription.append("\n");
        }
        return pathDescription.toString();
    }

    private static List<ViewPathEntry> collectPath(View targetView) {
        if (targetView == null) {
            return null;
        }
        List<ViewPathEntry> path = new ArrayList<>();
        View view = targetView;
        // The loop stops at the first view whose parent is not a ViewGroup, and that view gets no
        // entry of its own, so the first entry is its direct child.
        while (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();

            int position = parent.indexOfChild(view);
            if (parent instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) parent;
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Child indexes restart at 0 for the visible window, so adding the first
                    // visible position turns the third visible row into 10 + 2 = 12 when item 10
                    // is at the top.
                    position += manager.findFirstVisibleItemPosition();
                }
            } else if (parent instanceof ListView) {
                position += ((ListView)parent).getFirstVisiblePosition();
            } else if (parent instanceof ViewPager) {
                // Every page gets the pager's current item, not its own child index.
                position = ((ViewPager)parent).getCurrentItem();
            }

            // Inserting at the front keeps the list ordered from outermost ancestor to target
            // view.
            path.add(0,
                new ViewPathEntry(position, view.getClass().getName(), ViewUtil.getResourceName(view)));

            view = (View) view.getParent();
        }
        return path;
    }
}
