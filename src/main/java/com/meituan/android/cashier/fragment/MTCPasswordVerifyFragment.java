/*
 * Collects a payment password and returns it to the calling activity instead of checking it here.
 * Once the input is full, the activity finishes with RESULT_OK and a "password" extra; exiting
 * finishes it with RESULT_CANCELED. The title comes from the intent's "title" extra, or falls back
 * to the parent title when that is empty.
 */
package com.meituan.android.cashier.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.meituan.android.paycommon.lib.business.PasswordVerifyFragment;
import com.meituan.android.paycommon.lib.paypassword.retrievepassword.RetrievePasswordActivity;

public class MTCPasswordVerifyFragment extends PasswordVerifyFragment {

    @Override
    public void onRetrievePswClick() {
        RetrievePasswordActivity.startSelf(getActivity(),
                203);
    }

    @Override
    public void onExit() {
        // The isAdded check keeps the exit path from using an activity the fragment is no longer
        // attached to.
        if (isAdded()) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    @Override
    public void onPasswordChanged(String password, boolean isFull) {
        super.onPasswordChanged(password, isFull);
        // Partial input only goes to the parent handler; the result is returned only when the
        // input is full.
        if (isFull) {
            verifyPassword(password);
        }
    }

    private void verifyPassword(String password){
        Intent intent = new Intent();
        intent.putExtra("password", password);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public String getTitle() {
        String title = getActivity().getIntent().getStringExtra("title");
        if(TextUtils.isEmpty(title)){
            title = super.getTitle();
        }
        return title;
    }
}
