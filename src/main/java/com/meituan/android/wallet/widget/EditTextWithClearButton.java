package com.meituan.android.wallet.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.meituan.android.pay.widget.EditTextWithClearAndHelpButton;

/**
 * The wallet's amount field: the pay SDK's field with its clear button, telling its listener
 * after each change whether the text is a usable amount, and when the keyboard's Done is pressed.
 */
public class EditTextWithClearButton extends EditTextWithClearAndHelpButton {

    /** Hears the field: whether its text is usable after a change, and the keyboard's Done. */
    public interface EditTextListener {
        void afterTextChanged(boolean enable);

        void onImeActionDone();
    }

    /** Decides whether a text is usable. */
    public interface TextChecker {
        boolean isUsable(String text);
    }

    private EditTextListener listener;
    private TextChecker checker;

    public EditTextWithClearButton(Context context) {
        this(context, null);
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.afterTextChanged(checker == null ? s.length() > 0 : checker.isUsable(s.toString()));
                }
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && listener != null) {
                    listener.onImeActionDone();
                    return true;
                }
                return false;
            }
        });
    }

    public void setEditTextListener(EditTextListener listener) {
        this.listener = listener;
    }

    public void setTextChecker(TextChecker checker) {
        this.checker = checker;
    }
}
