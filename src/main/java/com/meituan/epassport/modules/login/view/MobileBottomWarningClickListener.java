/*
 * Click listener that forwards each click and its view to _lambda$initBottomWarning$156 on the
 * MobileLoginFragment passed to create.
 */
package com.meituan.epassport.modules.login.view;

import android.view.View;

final class MobileBottomWarningClickListener implements View.OnClickListener {
    private final MobileLoginFragment fragment;

    private MobileBottomWarningClickListener(MobileLoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call yields a fresh listener tied to that one fragment.
     */
    public static View.OnClickListener create(MobileLoginFragment fragment) {
        return new MobileBottomWarningClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment._lambda$initBottomWarning$156(v);
    }
}
