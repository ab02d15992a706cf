/*
 * A popup-backed input that lists the international dialing code names from InterCodeHelper. Its
 * setupEditorActionListener override loads those names as items and opens the popup on a click on
 * the view or on its right-side drawable.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.core.view.basis.PopWindowInputText;

import java.util.Arrays;

public class InterCodeText extends PopWindowInputText {

    static {
        PaladinResources.register("94f60d77a72e94359851fac69e6a64a4");
    }

    public InterCodeText(Context context) {
        super(context);
    }

    public InterCodeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterCodeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupEditorActionListener() {
        // Runs the base setup before adding the items and listeners here.
        super.setupEditorActionListener();
        setItems(Arrays.asList(InterCodeHelper.interCodeNames));
        bindListeners();
        setOnRightCompoundDrawableListen(this::handleRightDrawableClick);
    }

    void onRightIconClick(View view) {
        showPopWindow();
    }

    void handleRightDrawableClick(View view) {
        showPopWindow();
    }

    private void bindListeners() {
        // A click anywhere on the view opens the popup, the same as a click on the right drawable.
        this.setOnClickListener(this::onRightIconClick);
    }
}
