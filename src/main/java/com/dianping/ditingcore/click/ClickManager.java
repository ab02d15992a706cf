package com.dianping.ditingcore.click;

import android.view.View;

import com.dianping.ditingcore.model.BasicStatisticModel;
import com.dianping.ditingcore.util.ViewTagUtil;

/**
 * Reports clicks on registered views: the view carries its click info as a tag and gets the
 * accessibility delegate that writes the click event when the view is clicked.
 */
public class ClickManager {

    private static final ClickManager INSTANCE = new ClickManager();

    private final DTAccessibilityDelegate delegate = new DTAccessibilityDelegate();

    public static ClickManager getInstance() {
        return INSTANCE;
    }

    public void addView(View view, BasicStatisticModel model) {
        if (view == null || model == null) {
            return;
        }
        ViewTagUtil.setClickInfo(view, model);
        view.setAccessibilityDelegate(delegate);
    }
}
