/*
 * Passes clicks on the get-code button to PhoneSmsController.onGetCodeClicked, which checks the
 * phone number and requests an SMS code; instances come only from create.
 */
package com.meituan.epassport.core.business.sms;

import android.view.View;

final class GetCodeClickListener implements View.OnClickListener {

    private final PhoneSmsController controller;

    private GetCodeClickListener(PhoneSmsController controller) {
        this.controller = controller;
    }

    public static View.OnClickListener create(PhoneSmsController controller) {
        return new GetCodeClickListener(controller);
    }

    @Override
    public void onClick(View v) {
        controller.onGetCodeClicked(v);
    }
}
