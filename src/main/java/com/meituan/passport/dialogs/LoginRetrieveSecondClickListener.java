/*
 * Routes a click to onSecondOptionClicked of the LoginPasswordRetrieve passed to create, and hands
 * over the clicked view.
 */
package com.meituan.passport.dialogs;

import android.view.View;

final class LoginRetrieveSecondClickListener implements View.OnClickListener {
    private final LoginPasswordRetrieve retrieve;

    private LoginRetrieveSecondClickListener(LoginPasswordRetrieve retrieve) {
        this.retrieve = retrieve;
    }

    /**
     * This is the only way to obtain one, because the constructor is private.
     */
    public static View.OnClickListener create(LoginPasswordRetrieve retrieve) {
        return new LoginRetrieveSecondClickListener(retrieve);
    }

    @Override
    public void onClick(View v) {
        retrieve.onSecondOptionClicked(v);
    }
}
