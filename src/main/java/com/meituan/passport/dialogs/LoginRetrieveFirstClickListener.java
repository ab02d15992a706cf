/*
 * Routes a click to onFirstOptionClicked of the LoginPasswordRetrieve passed to create, and hands
 * over the clicked view.
 */
package com.meituan.passport.dialogs;

import android.view.View;

final class LoginRetrieveFirstClickListener implements View.OnClickListener {
    private final LoginPasswordRetrieve retrieve;

    private LoginRetrieveFirstClickListener(LoginPasswordRetrieve retrieve) {
        this.retrieve = retrieve;
    }

    /**
     * This is the only way to obtain one, because the constructor is private.
     */
    public static View.OnClickListener create(LoginPasswordRetrieve retrieve) {
        return new LoginRetrieveFirstClickListener(retrieve);
    }

    @Override
    public void onClick(View v) {
        retrieve.onFirstOptionClicked(v);
    }
}
