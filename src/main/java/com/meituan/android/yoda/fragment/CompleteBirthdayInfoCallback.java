/*
 * Handles the birthday screen's info request. On success it waits 300 ms on the fragment, then
 * focuses the birthday field and opens the soft keyboard. On failure it passes the error to the
 * fragment's processError with false as the last argument.
 */
package com.meituan.android.yoda.fragment;

import android.support.annotation.NonNull;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.util.ActivityStateUtil;

class CompleteBirthdayInfoCallback implements RequestCallback<YodaResult> {

    final CompleteBirthdayFragment fragment;

    CompleteBirthdayInfoCallback(CompleteBirthdayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String tag, @NonNull YodaResult yodaResult) {
        fragment.postDelayed(this::focusInputAndShowKeyboard, 300L);
    }

    final void focusInputAndShowKeyboard() {
        fragment.mBirthdayEditText.requestFocus();
        ActivityStateUtil.showSoftInput(fragment.mBirthdayEditText);
    }

    @Override
    public void onError(String tag, @NonNull com.meituan.android.yoda.retrofit.Error error) {
        fragment.processError(tag, error, false);
    }
}
