/*
 * Adapts an Action1 to the listener handleSensitiveModify gives SensetiveModifyFragmentV2.
 * onChanged casts the dialog's data to TokenBaseModel and forwards it, so non-token data throws
 * ClassCastException.
 */
package com.meituan.epassport.libcore.networkv2;

import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;

import rx.functions.Action1;

final class SensitiveModifyCallbackListener implements SimpleDialogFragment.OnChangedListener {

    private final Action1 callback;

    private SensitiveModifyCallbackListener(Action1 callback) {
        this.callback = callback;
    }

    public static SimpleDialogFragment.OnChangedListener create(Action1 callback) {
        return new SensitiveModifyCallbackListener(callback);
    }

    @Override
    public void onChanged(Object data) {
        callback.call((TokenBaseModel) data);
    }

}
