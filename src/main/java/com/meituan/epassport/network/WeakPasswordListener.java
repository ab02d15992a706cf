/*
 * Bridges the weak-password dialog's change callback to an RxJava Action1: create wraps the
 * action, and onChanged casts the reported result to User and passes it on.
 */
package com.meituan.epassport.network;

import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.modules.login.model.User;

import rx.functions.Action1;

final class WeakPasswordListener implements SimpleDialogFragment.OnChangedListener {

    private final Action1<User> action;

    private WeakPasswordListener(Action1<User> action) {
        this.action = action;
    }

    public static SimpleDialogFragment.OnChangedListener create(Action1<User> action) {
        return new WeakPasswordListener(action);
    }

    @Override
    public void onChanged(Object result) {
        action.call((User) result);
    }
}
