/*
 * Reports every accessibility event to the click handler before the default delegate sends it as
 * usual.
 */
package com.dianping.diting.accessibility;

import android.view.View;

public class DTAccessibilityDelegate extends View.AccessibilityDelegate {

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        AccessibilityEventHandler.handleEvent(host, eventType);
        super.sendAccessibilityEvent(host, eventType);
    }
}
