/*
 * Passes BasicInputText's right-icon callback on to InterCodeText.handleRightDrawableClick.
 * BasicInputText.onTouchEvent calls onClick when a finger lifts inside the right drawable area,
 * and this hands the same view to the InterCodeText bound at create.
 */
package com.meituan.epassport.core.view;

import android.view.View;

import com.meituan.epassport.core.view.basis.BasicInputText;

final class InterCodeTextIconClickListener implements BasicInputText.OnRightIconClickListener {
    private final InterCodeText interCodeText;

    private InterCodeTextIconClickListener(InterCodeText interCodeText) {
        this.interCodeText = interCodeText;
    }

    public static BasicInputText.OnRightIconClickListener create(InterCodeText interCodeText) {
        return new InterCodeTextIconClickListener(interCodeText);
    }

    @Override
    public void onClick(View view) {
        interCodeText.handleRightDrawableClick(view);
    }
}
