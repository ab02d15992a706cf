/*
 * Forwards a click to AbsPrettyRegisterActivity.onBackClick, which records a click stat and
 * finishes the activity; onCreate wires it to the toolbar back image.
 */
package com.meituan.epassport.component.register;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private final AbsPrettyRegisterActivity activity;

    private BackClickListener(AbsPrettyRegisterActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener of(AbsPrettyRegisterActivity activity) {
        return new BackClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.onBackClick(view);
    }
}
