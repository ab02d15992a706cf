/*
 * Forwards clicks on the debug bar to EHViewGroup.openDebugWindow, passing the clicked view;
 * instances come only from the static create factory.
 */
package com.sankuai.ehcore.module.core;

import android.view.View;

final class DebugClickListener implements View.OnClickListener {

    private final EHViewGroup group;

    private DebugClickListener(EHViewGroup group) {

        this.group = group;
    }

    public static View.OnClickListener create(EHViewGroup group) {
        DebugClickListener listener = new DebugClickListener(group);
        return listener;
    }

    @Override
    public void onClick(View v) {
        group.openDebugWindow(v);
    }
}
