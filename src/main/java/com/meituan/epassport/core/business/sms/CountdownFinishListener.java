/*
 * Re-enables a PhoneSmsController's get-code button once its CountdownButton finishes counting, by
 * calling enableGetCodeButton from the button's completion callback; instances are built only
 * through create.
 */
package com.meituan.epassport.core.business.sms;

import com.meituan.epassport.core.view.CountdownButton;

final class CountdownFinishListener implements CountdownButton.CompletionListener {

    private final PhoneSmsController controller;

    private CountdownFinishListener(PhoneSmsController controller) {
        this.controller = controller;
    }

    public static CountdownButton.CompletionListener create(PhoneSmsController controller) {
        return new CountdownFinishListener(controller);
    }

    @Override
    public void onCompleted() {
        controller.enableGetCodeButton();
    }
}
