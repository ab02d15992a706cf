/*
 * Helpers for finding and describing views by screen position. findViewAt checks WindowInfo
 * entries from last to first for one whose measured bounds on screen contain the point, then
 * descends through children, also from last to first, to the deepest view that contains it. Other
 * helpers give a view's resource entry name, path, text, centre, a point relative to a view, and
 * whether the view is fully visible.
 */
package com.meituan.android.hplus.overwatch.track.util;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.android.hplus.overwatch.track.view.ViewPathHelper;
import com.meituan.android.hplus.overwatch.track.window.WindowInfo;
import com.meituan.android.hplus.overwatch.track.window.WindowMonitor;
import com.meituan.android.hplus.overwatch.track.window.WindowUtils;

import java.util.List;

public final class ViewUtil {
    static {
        com.meituan.android.paladin.b.a("3a44809867084350071fa1afdc6bec37");
    }

    private ViewUtil() {
    }

    @Nullable
    public static String getResourceName(View view) {
        try {
            // getResourceEntryName throws for NO_ID or an id missing from the resources, and a
            // null view throws too; each case returns null instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getViewPath(View view) {
        return ViewPathHelper.describe(view);
    }

    @Nullable
    public static View findViewAt(int[] position) {
        View rootView = null;

        List<WindowInfo> infos = WindowMonitor.getInstance().getWindowInfos();
        if (infos.size() > 0) {
            // Scanning from the end means a later entry wins when several windows contain the
            // point.
            for (int i = infos.size() - 1; i >= 0; i--) {
                WindowInfo info = infos.get(i);
                if (containsPoint(info.view, position)) {
                    rootView = info.view;
                    break;
                }
            }
        }

        // Returns null when no window contains the point.
        return rootView != null ? findDeepestChild(rootView, position) : null;
    }

    private static boolean containsPoint(@NonNull View testView, int[] point) {
        int[] loc = new int[2];
        testView.getLocationOnScreen(loc);

        android.graphics.Rect bounds = new android.graphics.Rect();
        // Bounds use the measured size, which can differ from the laid-out size; Rect.contains
        // excludes the right and bottom edges, so for a view at x 0 with width 100, x 100 falls
        // outside.
        bounds.set(loc[0], loc[1], loc[0] + testView.getMeasuredWidth(),
                loc[1] + testView.getMeasuredHeight());

        return bounds.contains(point[0], point[1]);
    }

    @Nullable
    private static View findDeepestChild(View parent, int[] point) {
        ViewGroup viewGroup;

        if (parent instanceof ViewGroup) {
            viewGroup = (ViewGroup) parent;
        } else {
            // A non-group view, or a group with no children, is itself the deepest match.
            return parent;
        }

        int childrenCount = viewGroup.getChildCount();
        if (childrenCount <= 0) {
            return parent;
        }

        // Children are tried from last to first, which matches default drawing order where later
        // children draw on top, and the first hit is followed without backtracking; visibility is
        // not checked, so an invisible child whose bounds contain the point can still be chosen.
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);
            if (child != null && containsPoint(child, point)) {
                return findDeepestChild(child, point);
            }
        }
        return parent;
    }

    public static String getViewText(View view) {
        if (view == null) {
            return "";
        }

        String text = "";
        // Only TextView and its subclasses give text; any other view gives an empty string.
        if (view instanceof TextView) {
            text = ((TextView) view).getText().toString();
        } else if (view instanceof EditText) {
            text = ((EditText) view).getText().toString();
        } else if (view instanceof Button) {
            text = ((Button) view).getText().toString();
        }
        return text;
    }

    public static String getViewCenter(View view) {
        if (view == null) {
            return "";
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Example: a view at (100, 200) measuring 300 by 50 gives "250,225"; the result is capped
        // at the screen size but not at zero, so a view partly off the left or top edge can give
        // negative values.
        int x = location[0] + view.getMeasuredWidth() / 2;
        int y = location[1] + view.getMeasuredHeight() / 2;

        x = Math.min(WindowUtils.getScreenWidth(), x);
        y = Math.min(WindowUtils.getScreenHeight(), y);

        return x + "," + y;
    }

    public static float[] computeRelativePosition(int[] viewPosition, int[] viewSize, float[] eventPosition) {
        // Example: a view at (100, 200) sized 400 by 100 with an event at (300, 250) gives (0.5,
        // 0.5); points outside the view fall outside 0 to 1, and a zero size gives Infinity or NaN
        // because the division is floating point.
        return new float[]{(eventPosition[0] - viewPosition[0]) * 1.0f / viewSize[0],
                (eventPosition[1] - viewPosition[1]) * 1.0f / viewSize[1]};
    }

    /**
     * False for null, for a view with no visible part, or when either visible extent is smaller
     * than its size.
     */
    public static boolean isFullyVisible(View view) {
        if (view == null) {
            return false;
        }

        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }

        // Example: a view 200 px tall that its parent clips to 150 visible px fails the height
        // check; this uses the laid-out width and height rather than the measured size.
        boolean widthFullyVisible = (rect.right - rect.left) >=
                view.getWidth();
        boolean heightFullyVisible = (rect.bottom - rect.top) >=
                view.getHeight();

        return widthFullyVisible && heightFullyVisible;
    }
}
