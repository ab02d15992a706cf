/*
 * Wraps an InterCodeText and turns a plain View click into a call to its onRightIconClick, and
 * because the constructor is private, instances come only from create.
 */
package com.meituan.epassport.core.view;

import android.view.View;

final class InterCodeTextClickListener implements View.OnClickListener {
    private final InterCodeText interCodeText;

    private InterCodeTextClickListener(InterCodeText interCodeText) {
        this.interCodeText = interCodeText;
    }

    public static View.OnClickListener create(InterCodeText interCodeText) {
        return new InterCodeTextClickListener(interCodeText);
    }

    @Override
    public void onClick(View view) {
        interCodeText.onRightIconClick(view);
    }
}
