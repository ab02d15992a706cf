/*
 * Relays a tap to VerifySmsCodeForAccountFragment.onSendClick with the tapped view. The listener
 * adds no checks of its own and is built only through create.
 */
package com.meituan.epassport.modules.password.view;

import android.view.View;

final class VerifySmsCodeSendClickListener implements View.OnClickListener {
    private final VerifySmsCodeForAccountFragment fragment;

    private VerifySmsCodeSendClickListener(VerifySmsCodeForAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VerifySmsCodeForAccountFragment fragment) {
        return new VerifySmsCodeSendClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onSendClick(v);
    }
}
