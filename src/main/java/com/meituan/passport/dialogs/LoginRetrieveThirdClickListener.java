/*
 * Routes a click to onThirdOptionClicked of the LoginPasswordRetrieve passed to create, and hands
 * over the clicked view.
 */
package com.meituan.passport.dialogs;

import android.view.View;

final class LoginRetrieveThirdClickListener implements View.OnClickListener {
    private final LoginPasswordRetrieve retrieve;

    private LoginRetrieveThirdClickListener(LoginPasswordRetrieve retrieve) {
        this.retrieve = retrieve;
    }

    /**
     * This is the only way to obtain one, because the constructor is private.
     */
    public static View.OnClickListener create(LoginPasswordRetrieve retrieve) {
        return new LoginRetrieveThirdClickListener(retrieve);
    }

    @Override
    public void onClick(View v) {
        retrieve.onThirdOptionClicked(v);
    }
}
