/*
 * Binds a click on some view to the fragment's onTextClick together with a fixed edit text, so the
 * fragment learns both which input the listener was made for and which view was clicked.
 */
package com.meituan.passport;

import android.view.View;

import com.meituan.passport.view.PassportEditText;

final class DynamicLoginTextClickListener implements View.OnClickListener {
    private final DynamicLoginFragment fragment;
    private final PassportEditText editText;

    private DynamicLoginTextClickListener(DynamicLoginFragment dynamicLoginFragment, PassportEditText passportEditText) {
        this.fragment = dynamicLoginFragment;
        this.editText = passportEditText;
    }

    public static View.OnClickListener create(DynamicLoginFragment dynamicLoginFragment, PassportEditText passportEditText) {
        return new DynamicLoginTextClickListener(dynamicLoginFragment, passportEditText);
    }

    @Override
    public void onClick(View view) {
        // The edit text is the one captured at creation, not derived from the clicked view; both
        // are handed on.
        this.fragment.onTextClick(this.editText, view);
    }
}
