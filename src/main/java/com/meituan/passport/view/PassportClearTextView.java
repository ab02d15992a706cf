/*
 * Clear button for an EditText. It is hidden until bound, is shown only while the bound field has
 * both text and focus, and empties the field when tapped. setControlerView wires a text watcher, a
 * focus listener and a click listener, then applies the initial visibility.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.meituan.android.paladin.PaladinResources;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class PassportClearTextView extends AppCompatImageView {

    private EditText controlView;

    static {
        PaladinResources.register("beadf1874177df693891a1fe523abe5c");
    }

    public PassportClearTextView(Context context) {
        this(context, null);
    }

    public PassportClearTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassportClearTextView(Context context, AttributeSet attrs, int variant) {
        super(context, attrs, variant);
        hideByDefault();
    }

    private void hideByDefault() {
        setVisibility(GONE);
    }

    public void setControlerView(EditText controlView) {
        this.controlView = controlView;
        this.controlView.addTextChangedListener(textWatcher);
        // This replaces any focus listener already set on the field, since an EditText holds only
        // one; the text watcher is added alongside any others.
        controlView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateVisibility(PassportClearTextView.this.controlView.getText(), hasFocus);
            }
        });
        // Needed because both listeners react only to later changes.
        updateVisibility(controlView.getText(), controlView.hasFocus());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearText();
            }
        });
    }

    private void updateVisibility(Editable text, boolean hasFocus) {
        int visibility = GONE;
        // For example, text "138" without focus stays GONE, and empty text with focus also stays
        // GONE.
        if (!TextUtils.isEmpty(text) && hasFocus) {
            visibility = VISIBLE;
        }
        setVisibility(visibility);
    }

    public void clearText(){
        if (controlView != null){
            // Clearing triggers afterTextChanged, which then hides this view.
            controlView.setText("");
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Focus is read from the bound field, since the watcher receives only the text.
            updateVisibility(s, controlView.hasFocus());
        }
    };
}
