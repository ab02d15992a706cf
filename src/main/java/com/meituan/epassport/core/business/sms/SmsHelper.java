package com.meituan.epassport.core.business.sms;

import com.meituan.epassport.core.basis.ViewControllerOwner;

/**
 * Owns a screen's SMS (or voice) code sender: it stands in as the sender's ViewControllerOwner,
 * passing loading, activity and mode to the screen; onPause cancels a send in flight, onDestroy
 * lets the screen go and ends the sender.
 */
public interface SmsHelper extends ViewControllerOwner {

    void onPause();

    void onDestroy();
}
