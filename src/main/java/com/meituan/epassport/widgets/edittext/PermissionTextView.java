/*
 * Read-only variant of the password field whose text stays shown and whose eye icon reports to a
 * PasswordVisibilityListener instead of toggling. The parent constructor builds the icon row
 * first; initPermissionView then swaps the open-eye drawable, forces the shown state, blocks focus
 * and the clear icon, and routes eye clicks to onEyeClicked.
 */
package com.meituan.epassport.widgets.edittext;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;

public class PermissionTextView extends PasswordInputEditText {

    private PasswordVisibilityListener listener;

    static {
        com.meituan.android.paladin.b.a("0364e01fd9a9c191fc7732699eb1e764");
    }

    public PermissionTextView(Context context) {
        super(context);
        initPermissionView();
    }

    public PermissionTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPermissionView();
    }

    public PermissionTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPermissionView();
    }

    private void initPermissionView() {
        // Runs after the parent setup, so the swapped drawable and forced state reach the icon row
        // through the refreshes triggered below.
        openEyeIcon = getContext().getResources().getDrawable(com.meituan.android.paladin.b.a(R.drawable.epassport_account_ic_show_password));
        passwordShown = true;
        setCursorVisible(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setShowClearIcon(false);
        setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        updatePadding();
        setOnShownIconClickListener(PermissionClickListener.create(this));
    }

    void onEyeClicked(View view) {
        if (null != listener) {
            // passwordShown stays true, since the parent skips its own toggle while a shown-icon
            // listener is set and the view is enabled.
            listener.onPasswordVisibilityChanged(passwordShown);
        }
    }

    public PasswordVisibilityListener getListener() {
        return listener;
    }

    public void setListener(PasswordVisibilityListener listener) {
        this.listener = listener;
    }

    public interface PasswordVisibilityListener {
        void onPasswordVisibilityChanged(boolean visible);
    }
}
