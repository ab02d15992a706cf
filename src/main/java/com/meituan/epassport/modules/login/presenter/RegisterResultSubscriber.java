/*
 * Turns the Boolean from the add-account save into a toast on the register screen, closing the
 * screen only on success.
 */
package com.meituan.epassport.modules.login.presenter;

import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

import rx.Subscriber;

/**
 * Reports the add-account result. onCompleted does nothing; a save that throws shows the failure
 * toast.
 */
class RegisterResultSubscriber extends Subscriber<Boolean> {
    final RegisterResultAction action;

    RegisterResultSubscriber(RegisterResultAction action) {
        this.action = action;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        this.handleResult(false);
    }

    @Override
    public void onNext(Boolean aBoolean) {
        this.handleResult(aBoolean);
    }

    public void handleResult(Boolean aBoolean) {
        // The presenter's view must be a FragmentActivity, reached through the action's presenter.
        FragmentActivity activity = (FragmentActivity) this.action.presenter.view;
        // true shows the success toast and finishes the activity; false, also reached from
        // onError, keeps the screen open with the failure toast.
        if (aBoolean) {
            ToastUtils.showToast(activity, StringUtils.getString(R.string.epassport_register_add_account_success));
            activity.finish();
        } else {
            ToastUtils.showToast(activity, StringUtils.getString(R.string.epassport_register_add_account_failure));
        }
    }
}
