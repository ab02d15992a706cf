/*
 * A password field that behaves like PasswordInputText but uses its own eye icons. It hides text
 * with a transformation method instead of changing the input type. Because the parent constructors
 * call applyInputType, this override already decides how the initial text is masked.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public class PrettyPasswordInputText extends PasswordInputText {
    static {
        PaladinResources.register("60d9bd40ced9fc56c5b0953f071bb130");
    }

    public PrettyPasswordInputText(Context context) {
        super(context);
    }

    public PrettyPasswordInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrettyPasswordInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setChecked(boolean checked) {
        // Same flow as the parent's setChecked, differing only in the two drawables.
        passwordVisible = checked;
        final int res = passwordVisible ? R.drawable.epassport_pretty_open_eye_icon : R.drawable.epassport_pretty_close_eye_icon;
        setToggleDrawable(getResources().getDrawable(PaladinResources.mapResource(res)));
        applyInputType(checked);
    }

    @Override
    protected void applyInputType(boolean checked) {
        if (checked) {
            // HideReturnsTransformationMethod shows the characters and
            // PasswordTransformationMethod masks them. The input type, and with it the keyboard,
            // is left as it was.
            this.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            this.setTransformationMethod(PasswordTransformationMethod.getInstance());

        }

        Editable text = getText();
        // Keeps the cursor at the end after the transformation changes.
        if (!TextUtils.isEmpty(text)) {
            Selection.setSelection(text, text.length());
        }
    }
}
