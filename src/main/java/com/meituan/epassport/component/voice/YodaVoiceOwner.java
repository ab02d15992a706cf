/*
 * Stands between a fragment's owner and a VoiceSmsController as the controller's SmsHelper.
 * Activity, loading, mode and fragment-manager requests are forwarded to the wrapped owner, while
 * send results are handled here. A send with result code 1 triggers the controller's
 * startCountdown; failures and addControllerView do nothing. onPause cancels a pending send and
 * hides loading. onDestroy drops the owner and destroys the controller, so the forwarding methods
 * must not be called after it.
 */
package com.meituan.epassport.component.voice;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.SmsController;
import com.meituan.epassport.core.business.sms.SmsHelper;
import com.meituan.epassport.modules.login.model.SendSmsResult;

public class YodaVoiceOwner implements SmsHelper {

    protected SmsController smsController;
    protected ViewControllerOwner<?> owner;

    static {
        PaladinResources.register("b6309fe402af91011a0c86520536e88a");
    }

    public YodaVoiceOwner(ViewControllerOwner<?> owner, View rootView) {
        this.owner = owner;
        // The controller receives this object rather than the owner, so its send callbacks come
        // back through onPostSuccess here.
        smsController = new VoiceSmsController(this, rootView);
    }

    @Override
    public FragmentActivity getActivity() {
        return owner.getActivity();
    }

    @Override
    public void showLoading() {
        owner.showLoading();
    }

    @Override
    public void dismissLoading() {
        owner.dismissLoading();
    }

    public void handleSendResult(SendSmsResult result) {
        // A null result or any code other than 1 leaves the countdown untouched.
        if (result != null && result.getResult() == 1) {
            smsController.startCountdown();
        }
    }

    @Override
    public void onPostSuccess(Object data) {
        // Throws ClassCastException when the data is not a SendSmsResult.
        handleSendResult((SendSmsResult) data);
    }

    @Override
    public void onPostFailure(EpassportException apiException) {

    }

    @Override
    public int mode() {
        return owner.mode();
    }

    @Override
    public void addControllerView(View anchor) {

    }

    @Override
    public void onPause() {
        smsController.cancelSend();
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        // Cleared before the controller is destroyed, which releases the reference to the
        // fragment.
        owner = null;
        smsController.destroy();
    }

    @Override
    public FragmentManager getOwnerFragmentManager() {
        return owner.getOwnerFragmentManager();
    }
}
