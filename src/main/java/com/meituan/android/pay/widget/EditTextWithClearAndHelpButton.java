/*
 * updateButton swaps the right compound drawable after every text change and whenever a help
 * drawable is set. onTouchEvent treats an ACTION_UP whose x lies within that drawable's width of
 * the right padding as a press on it. The clearing flag is raised around the clear button's
 * setText, so the synchronous watcher can report the emptying as a clear to the listener.
 */
package com.meituan.android.pay.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A bank form's input: while it holds text a clear button sits at its right end; while empty, the
 * help button (when one is set) sits there instead. The listener hears each change and the
 * keyboard's done key.
 */
public class EditTextWithClearAndHelpButton extends EditText {

    public interface EditTextListener {
        void onImeActionDone();

        /** After each change; true when the change emptied the field with the clear button. */
        void afterTextChanged(boolean isClear);
    }

    public interface ClickHelpButtonListener {
        /** True when the click was handled. */
        boolean onClickHelpButton();
    }

    /**
     * A light grey square; its bounds also size a help drawable that comes without any.
     */
    private final Drawable clearButton;
    private Drawable helpButton;
    private ClickHelpButtonListener helpListener;
    private EditTextListener editTextListener;
    private boolean clearing;

    public EditTextWithClearAndHelpButton(Context context) {
        this(context, null);
    }

    public EditTextWithClearAndHelpButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 20 dp in pixels, e.g. 40 at density 2.0.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        clearButton = new ColorDrawable(Color.LTGRAY);
        clearButton.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is updated on every change, so the clear button appears when text
                // arrives and the help button when the field empties.
                updateButton();
                if (editTextListener != null) {
                    editTextListener.afterTextChanged(clearing);
                }
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && editTextListener != null) {
                    editTextListener.onImeActionDone();
                }
                // Returning false leaves the done action unconsumed, so its default handling still
                // runs after the listener.
                return false;
            }
        });
        // An empty field starts with the help drawable, which is null until one is set, so no
        // button shows at first.
        updateButton();
    }

    public void setEditTextListener(EditTextListener listener) {
        this.editTextListener = listener;
    }

    public void setDrawableHelpButton(Drawable drawable) {
        helpButton = drawable;
        // setCompoundDrawables draws a drawable only within its bounds, so an unsized help
        // drawable gets the clear button's size.
        if (helpButton != null && helpButton.getBounds().isEmpty()) {
            helpButton.setBounds(0, 0, clearButton.getBounds().width(), clearButton.getBounds().height());
        }
        updateButton();
    }

    public void setOnClickHelpButton(ClickHelpButtonListener listener) {
        this.helpListener = listener;
    }

    private Drawable currentButton() {
        if (getText().length() > 0) {
            // A disabled field that holds text shows no button, so a read-only row can't be
            // cleared.
            return isEnabled() ? clearButton : null;
        }
        return helpButton;
    }

    private void updateButton() {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; the left, top and bottom drawables are kept.
        setCompoundDrawables(drawables[0], drawables[1], currentButton(), drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable button = getCompoundDrawables()[2];
        if (button != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - button.getBounds().width()) {
            if (button == clearButton) {
                // Set before setText because the watcher runs inside it and passes this flag on as
                // isClear; it is reset right after.
                clearing = true;
                setText("");
                clearing = false;
                return true;
            } else if (button == helpButton && helpListener != null && helpListener.onClickHelpButton()) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
