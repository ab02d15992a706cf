/*
 * Adapts BasicInputText's right-icon click callback to PopWindowInputText. Each click is forwarded
 * to handleRightDrawableClick on the text field that was passed to create.
 */
package com.meituan.epassport.core.view.basis;

import android.view.View;

final class PopWindowClickListener implements BasicInputText.OnRightIconClickListener {
    private final PopWindowInputText inputText;

    private PopWindowClickListener(final PopWindowInputText inputText) {
        this.inputText = inputText;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static BasicInputText.OnRightIconClickListener create(final PopWindowInputText inputText) {
        return new PopWindowClickListener(inputText);
    }

    @Override
    public void onClick(final View view) {
        inputText.handleRightDrawableClick(view);
    }
}
