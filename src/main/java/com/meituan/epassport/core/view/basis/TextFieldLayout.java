/*
 * Vertical form container that enables its confirm button only while every visible input holds
 * text. After inflation it collects EditTexts nested up to three levels below itself and takes a
 * Button among its direct children. It then disables that button and attaches a watcher to each
 * EditText. Each watcher rechecks all collected fields, skipping hidden ones, whenever any field's
 * text changes.
 */
package com.meituan.epassport.core.view.basis;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meituan.android.paladin.b;
import com.meituan.epassport.core.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TextFieldLayout extends LinearLayout {

    private List<EditText> editTexts = new ArrayList<>();
    private Button confirmButton;

    static {
        b.a("a63a073e8025fa5b487682fcce277358");
    }

    public TextFieldLayout(Context context) {
        super(context);
    }

    public TextFieldLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextFieldLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextFieldLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // This runs after inflation so the children defined in the XML exist when they are
        // collected.
        setupViews();

        applyButtonStyle();
    }

    private void setupViews() {
        setOrientation(LinearLayout.VERTICAL);
        // Level 1 is this layout's direct children. Recursion stops past level 3, so an EditText
        // nested four groups deep is not watched.
        collectEditTexts(this, 1);
        findConfirmButton(this);
        // Watchers are bound only when a button was found. Without one, the EditTexts are
        // collected but nothing is attached to them.
        if (confirmButton != null) {
            bindTextWatchers();
        }
    }

    private void applyButtonStyle() {
        ViewUtils.setThemeBackgroundResource(confirmButton);
    }

    private void collectEditTexts(ViewGroup parent, int level) {
        if (level > 3) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof EditText) {
                editTexts.add((EditText) child);
            }
            if (child instanceof ViewGroup) {
                collectEditTexts((ViewGroup) child, level + 1);
            }
        }
    }

    private void findConfirmButton(ViewGroup parent) {
        // Only direct children are checked. If several Buttons are present, the last one wins.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof Button) {
                confirmButton = (Button) child;
            }
        }
    }

    private void bindTextWatchers() {
        // The button starts disabled. If there are no EditTexts it stays that way, since no
        // watcher will ever enable it.
        confirmButton.setEnabled(false);

        if (editTexts.isEmpty()) {
            return;
        }

        for (EditText editText : editTexts) {
            // Each field gets its own watcher, but all watchers share the same list, so any edit
            // re-evaluates every field.
            editText.addTextChangedListener(new EditTextWatcher(editTexts));
        }
    }

    private class EditTextWatcher implements TextWatcher {
        private List<EditText> watchedEditTexts;

        EditTextWatcher(List<EditText> editTextList) {
            watchedEditTexts = editTextList;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (watchedEditTexts == null || watchedEditTexts.isEmpty()) {
                return;
            }

            List<EditText> filteredEditTexts = new ArrayList<>();
            for (EditText editText : watchedEditTexts) {
                // Hidden fields, meaning the field or an ancestor is not visible, are left out so
                // they cannot block the button. Visibility changes alone trigger no recheck; the
                // state updates on the next text edit.
                if (editText.isShown()) {
                    filteredEditTexts.add(editText);
                }
            }

            // Example: three fields, one gone, the two shown both filled gives count 2, which
            // equals size 2, so the button is enabled. If no field is shown, count and size are
            // both 0, neither branch runs, and the button keeps its state.
            int count = 0;
            for (EditText editText : filteredEditTexts) {
                if (!TextUtils.isEmpty(editText.getText())) {
                    count++;
                }
            }

            //所有显示的输入框都有字时才启用确认按钮
            if (confirmButton != null && count != 0 && count == filteredEditTexts.size()) {
                confirmButton.setEnabled(true);
            }
            //只要有一个框没输入字了,就禁用确认按钮
            if ((confirmButton != null) && (count < filteredEditTexts.size())) {
                confirmButton.setEnabled(false);
            }

        }
    }


}
