/*
 * Relays a tap to VerifySmsCodeForAccountFragment.onCommitClick with the tapped view. The listener
 * adds no checks of its own and is built only through create.
 */
package com.meituan.epassport.modules.password.view;

import android.view.View;

final class VerifySmsCodeCommitClickListener implements View.OnClickListener {
    private final VerifySmsCodeForAccountFragment fragment;

    private VerifySmsCodeCommitClickListener(VerifySmsCodeForAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VerifySmsCodeForAccountFragment fragment) {
        return new VerifySmsCodeCommitClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onCommitClick(v);
    }
}
