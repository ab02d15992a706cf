/*
 * Adapts an Action1 to the dialog ResultListener: each onChanged value is cast to Map and passed
 * to the callback, so a result that is not a Map throws ClassCastException.
 */
package com.meituan.epassport.libcore.modules.base;

import com.meituan.epassport.core.basis.SimpleDialogFragment;

import java.util.Map;

import rx.functions.Action1;

final class DialogResultAdapter implements SimpleDialogFragment.ResultListener {

    private final Action1 callback;

    private DialogResultAdapter(Action1 callback) {
        this.callback = callback;
    }

    public static SimpleDialogFragment.ResultListener wrap(Action1 callback) {
        return new DialogResultAdapter(callback);
    }

    @Override
    public void onChanged(Object o) {
        callback.call((Map) o);
    }

}
