/*
 * An input box that empties itself when its clear area is touched and can forward edits to a
 * simple listener. BasicInputText reports touches through onClearAreaTouched.
 * setTextChangedListener wraps a listener in a TextWatcher that passes on only the updated
 * Editable after each change.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.view.basis.BasicInputText;

/**
 * Wrapped input text box
 */
public class InputClearText extends BasicInputText {

    static {
        PaladinResources.register("f824d6179699f0d15b0c13fdabef33aa");
    }

    public InputClearText(Context context) {
        super(context);
    }

    public InputClearText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputClearText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onClearAreaTouched() {
        // The empty check skips a setText call, and the TextWatcher callbacks it would fire, when
        // there is nothing to clear.
        if (!TextUtils.isEmpty(getText())) {
            setText(null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupEditorActionListener();
    }

    private void setupEditorActionListener() {
    }

    /**
     * Each call adds another watcher rather than replacing one, so calling twice delivers every
     * change twice. The listener must be non-null.
     */
    public void setTextChangedListener(final EditableListener editableListener) {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged forwards, handing the listener the full updated text once
                // per edit.
                editableListener.onEditableChanged(s);
            }
        });
    }

    public interface EditableListener {
        void onEditableChanged(Editable text);
    }
}
