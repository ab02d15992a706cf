/*
 * Opens a PhoneSmsController's region popup when the region container is clicked, by calling
 * showInterCodePopup with the clicked view; instances come only from create.
 */
package com.meituan.epassport.core.business.sms;

import android.view.View;

final class InterCodeClickListener implements View.OnClickListener {

    private final PhoneSmsController phoneController;

    private InterCodeClickListener(PhoneSmsController phoneController) {
        this.phoneController = phoneController;
    }

    public static View.OnClickListener create(PhoneSmsController phoneController) {
        return new InterCodeClickListener(phoneController);
    }

    @Override
    public void onClick(View v) {
        phoneController.showInterCodePopup(v);
    }
}
