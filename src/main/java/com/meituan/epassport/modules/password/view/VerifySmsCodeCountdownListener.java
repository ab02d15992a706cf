/*
 * Bridges CountdownButton's completion callback to
 * VerifySmsCodeForAccountFragment.onCountdownCompleted, so the fragment decides what happens when
 * the countdown ends. Holds only the fragment reference and is built through create.
 */
package com.meituan.epassport.modules.password.view;

import com.meituan.epassport.core.view.CountdownButton;

final class VerifySmsCodeCountdownListener implements CountdownButton.CompletionListener {
    private final VerifySmsCodeForAccountFragment fragment;

    private VerifySmsCodeCountdownListener(VerifySmsCodeForAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static CountdownButton.CompletionListener create(VerifySmsCodeForAccountFragment fragment) {
        return new VerifySmsCodeCountdownListener(fragment);
    }

    @Override
    public void onCompleted() {
        fragment.onCountdownCompleted();
    }
}
