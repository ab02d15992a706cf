/*
 * Routes clicks on the register button to AbsPrettyRegisterActivity.onSignUpClick, which submits
 * only when phone, code, password and country text are all non-empty.
 */
package com.meituan.epassport.component.register;

import android.view.View;

final class SignUpClickListener implements View.OnClickListener{
    private final AbsPrettyRegisterActivity activity;

    private SignUpClickListener(AbsPrettyRegisterActivity activity){
        this.activity=activity;
    }

    public static View.OnClickListener of(AbsPrettyRegisterActivity activity){
        return new SignUpClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.onSignUpClick(view);
    }
}
