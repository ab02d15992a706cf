package com.dianping.titans.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A dynamic title bar: a line of elements, each a view tagged with its name, that a page may give
 * an action (setTitleBarAction).
 */
public class LineTitleLayout extends LinearLayout {
    private final Map<String, String> actions = new HashMap<>();

    public LineTitleLayout(Context context) {
        super(context);
    }

    /** Gives the element named NAME its action; false when the bar holds no such element. */
    public boolean setElementAction(String name, String action) {
        View element = findViewWithTag(name);
        if (element == null) {
            return false;
        }
        actions.put(name, action);
        return true;
    }
}
