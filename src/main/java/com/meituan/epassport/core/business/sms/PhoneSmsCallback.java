/*
 * Connects a host screen to a PhoneSmsController built on the given root view. The controller
 * sends SMS requests through its presenter with this object as owner. A successful result arrives
 * in onPostSuccess, and result code 1 starts the countdown. onPause cancels the pending request
 * and hides loading, and onDestroy releases the host and the controller.
 */
package com.meituan.epassport.core.business.sms;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.SendSmsResult;

/**
 * Acts as the ViewControllerOwner for its own PhoneSmsController and passes activity, loading,
 * fragment-manager and mode calls to hostView.
 */
public class PhoneSmsCallback implements SmsHelper {
    static {
        PaladinResources.record("1ae9d511c803d64bb6dd8ad235fbf11f");
    }

    protected ViewControllerOwner<?> hostView;
    protected SmsController smsController;

    public PhoneSmsCallback(ViewControllerOwner<?> hostView, View rootView) {
        // Assigned before the controller is built, because the controller's constructor sets up
        // its popup through getActivity, which reads hostView.
        this.hostView = hostView;
        smsController = new PhoneSmsController(this, rootView);
    }

    @Override
    public void onPostSuccess(Object result) {
        // The presenter's result must be a SendSmsResult, or the cast throws.
        handleSmsResult((SendSmsResult) result);
    }

    @Override
    public void onPostFailure(EpassportException e) {

    }

    @Override
    public FragmentActivity getActivity() {
        return hostView.getActivity();
    }

    @Override
    public void showLoading() {
        hostView.showLoading();
    }

    @Override
    public void dismissLoading() {
        hostView.dismissLoading();
    }

    public void handleSmsResult(SendSmsResult smsResult) {
        // A null result, or any result code other than 1, leaves the button as it is.
        if (smsResult != null && smsResult.getResult() == 1) {
            smsController.startCountdown();
        }
    }

    @Override
    public void onPause() {
        smsController.cancelSend();
        dismissLoading();
    }

    /**
     * Sets hostView to null, so any call that delegates to the host must not happen after onDestroy.
     */
    @Override
    public void onDestroy() {
        hostView = null;
        smsController.destroy();
    }

    @Override
    public void addControllerView(View rootView) {

    }

    @Override
    public FragmentManager getOwnerFragmentManager() {
        return hostView.getOwnerFragmentManager();
    }

    @Override
    public int mode() {
        return hostView.mode();
    }
}
