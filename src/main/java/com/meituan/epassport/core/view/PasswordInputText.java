/*
 * A clearable input with a right-side eye icon that toggles whether the password is shown. It
 * implements Checkable, with checked meaning visible. toggle flips the state, and setChecked swaps
 * the icon and the input type. Each constructor applies the input type for the current state,
 * which starts hidden.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public class PasswordInputText extends InputClearText implements Checkable {

    /**
     * True when the password is shown; starts false.
     */
    protected boolean passwordVisible;

    static {
        PaladinResources.register("7c480e8775ce9164e807df9862bf2fa0");
    }

    public PasswordInputText(Context context) {
        super(context);
        // Calls this class's private setup, which is separate from the private method of the same
        // name in InputClearText that runs from onFinishInflate.
        setupEditorActionListener();
    }

    public PasswordInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupEditorActionListener();
    }

    public PasswordInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupEditorActionListener();
    }

    void onToggleClick(View view) {
        this.toggle();
    }

    private void setupEditorActionListener() {
        setOnRightCompoundDrawableListen(this::onToggleClick);
        // Only the input type is applied here; the eye icon is first set when setChecked runs.
        // applyInputType can be overridden, so a subclass's version runs during construction.
        this.applyInputType(isChecked());
    }

    @Override
    public boolean isChecked() {
        return passwordVisible;
    }

    /**
     * 设置密码输入框可见性
     */
    @Override
    public void setChecked(boolean checked) {
        passwordVisible = checked;
        final int res = passwordVisible ? R.drawable.epassport_account_ic_show_password : R.drawable.epassport_account_ic_hide_password;
        setToggleDrawable(getResources().getDrawable(PaladinResources.mapResource(res)));
        applyInputType(checked);
    }

    @Override
    public void toggle() {
        this.setChecked(!this.isChecked());
    }


    protected void applyInputType(boolean checked) {
        if (checked) {
            this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        } else {
            this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        Editable text = getText();
        if (!TextUtils.isEmpty(text)) {
            // Moves the cursor to the end after the input type changes, so typing continues after
            // the existing text.
            Selection.setSelection(text, text.length());
        }
    }

}
