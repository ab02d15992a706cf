/*
 * Bridges the countdown button's completion event to
 * AbsPrettyRegisterActivity.onCountdownFinished, which turns the send-code button back on once the
 * countdown ends; initViewAction registers it before the click listeners.
 */
package com.meituan.epassport.component.register;

import com.meituan.epassport.core.view.CountdownButton;

final class CountdownCompletionListener implements CountdownButton.CompletionListener{
    private final AbsPrettyRegisterActivity activity;

    private CountdownCompletionListener(AbsPrettyRegisterActivity activity){
        this.activity=activity;
    }

    public static CountdownButton.CompletionListener of(AbsPrettyRegisterActivity activity){
        return new CountdownCompletionListener(activity);
    }

    @Override
    public void onCompleted() {
        activity.onCountdownFinished();
    }
}
