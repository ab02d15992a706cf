/*
 * Routes clicks on the countdown button to AbsPrettyRegisterActivity.onSendCodeClick, which asks
 * the presenter for an SMS code only when the phone input passes validation.
 */
package com.meituan.epassport.component.register;

import android.view.View;

final class SendCodeClickListener implements View.OnClickListener{
    private final AbsPrettyRegisterActivity activity;

    private SendCodeClickListener(AbsPrettyRegisterActivity activity){
        this.activity=activity;
    }

    public static View.OnClickListener of(AbsPrettyRegisterActivity activity){
        return new SendCodeClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.onSendCodeClick(view);
    }
}
