/*
 * Forwards every click to toggleCheckBox on the CheckableLayout given to create. The private
 * constructor makes create the only way to get one.
 */
package com.meituan.epassport.core.view.business;

import android.view.View;

final class CheckableLayoutClickListener implements View.OnClickListener {
    private final CheckableLayout layout;

    private CheckableLayoutClickListener(final CheckableLayout layout) {
        this.layout = layout;
    }

    public static View.OnClickListener create(final CheckableLayout layout) {
        return new CheckableLayoutClickListener(layout);
    }

    @Override
    public void onClick(final View view) {
        layout.toggleCheckBox(view);
    }
}
