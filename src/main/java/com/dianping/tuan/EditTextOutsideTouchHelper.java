/*
 * Reports whether a touch falls outside an EditText. It does this by comparing the event's x and y
 * with the view's bounds taken from getLocationInWindow. A null view or any view that is not an
 * EditText yields false. The test is only meaningful when the event's coordinates are in the same
 * window frame as those bounds.
 */
package com.dianping.tuan;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dianping.util.KeyboardUtils;
import com.meituan.android.paladin.PaladinResources;

public class EditTextOutsideTouchHelper extends KeyboardUtils {
    static {
        PaladinResources.register("7bdfbf924a413ff1b9466a0f8673aed1");
    }

    public static boolean isOutsideEditText(View view, MotionEvent ev) {
        if (view != null && view instanceof EditText) {
            int location[] = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top
                    + view.getHeight(), right = left + view.getWidth();
            // All four comparisons are strict, so a touch exactly on an edge counts as outside.
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top
                    && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
