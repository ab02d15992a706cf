/*
 * Turns a click on a view into a call to onViewClicked on the BottomDialogFragment given to
 * create, passing the clicked view through unchanged.
 */
package com.meituan.passport.dialogs;

import android.view.View;

final class BottomClickListener implements View.OnClickListener {
    private final BottomDialogFragment fragment;

    private BottomClickListener(BottomDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BottomDialogFragment fragment) {
        return new BottomClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onViewClicked(v);
    }
}
