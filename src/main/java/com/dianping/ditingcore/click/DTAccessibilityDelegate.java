/*
 * Accessibility delegate that records a click when a view sends a click accessibility event. It
 * reads the statistic model tagged on that view and hands it to the model's adapter.
 */
package com.dianping.ditingcore.click;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.dianping.ditingcore.model.BasicStatisticModel;
import com.dianping.ditingcore.util.ViewTagUtil;
import com.meituan.android.paladin.b;

/**
 * 对DC的点击内容进行无障碍输出的监听
 * */
public class DTAccessibilityDelegate extends View.AccessibilityDelegate {

    static {
        b.a("d48490bb3336a5879f2ba03b7309087f");
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        // The click is recorded before the event goes on to the default delegate handling. Other
        // event types pass through unrecorded.
        handleEvent(host, eventType);
        super.sendAccessibilityEvent(host, eventType);
    }

    private void handleEvent(View host, int eventType) {
        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            BasicStatisticModel model = ViewTagUtil.getClickInfo(host);
            if (model != null) {
                model.getAdapter().writeClickEvent(model);
            }
        }
    }
}
