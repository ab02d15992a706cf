/*
 * Adapts an Action1 to the listener handleWeakPassword gives WeakPasswordFragmentV2. onChanged
 * casts the dialog's result to TokenBaseModel before forwarding, so other data types throw
 * ClassCastException.
 */
package com.meituan.epassport.libcore.networkv2;

import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;

import rx.functions.Action1;

final class TokenCallbackListener implements SimpleDialogFragment.OnChangedListener {

    private final Action1 callback;

    private TokenCallbackListener(Action1 callback) {
        this.callback = callback;
    }

    public static SimpleDialogFragment.OnChangedListener create(Action1 callback) {
        return new TokenCallbackListener(callback);
    }

    @Override
    public void onChanged(Object data) {
        callback.call((TokenBaseModel) data);
    }

}
