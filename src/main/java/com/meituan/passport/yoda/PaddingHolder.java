package com.meituan.passport.yoda;

import android.view.View;

import com.meituan.passport.yoda.YodaVerifier.InfoVerifier;

/**
 * The "call customer service" button of the voice-code refusal dialog: it opens the dialer.
 */
final class PaddingHolder implements View.OnClickListener {

    private final InfoVerifier verifier;

    private PaddingHolder(InfoVerifier verifier) {
        this.verifier = verifier;
    }

    static View.OnClickListener create(InfoVerifier verifier) {
        return new PaddingHolder(verifier);
    }

    @Override
    public void onClick(View v) {
        verifier.dialKf(v);
    }
}
