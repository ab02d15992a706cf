/*
 * Adapts the fragment's _lambda$initViewEvent$237 to a View.OnClickListener. The factory fixes the
 * fragment, and each click passes the clicked view to it.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import android.view.View;

final class PhoneBindClickListener implements View.OnClickListener {
    private final EPassportBindPhoneFragment fragment;

    private PhoneBindClickListener(EPassportBindPhoneFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(EPassportBindPhoneFragment fragment) {
        return new PhoneBindClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$initViewEvent$237(view);
    }
}
