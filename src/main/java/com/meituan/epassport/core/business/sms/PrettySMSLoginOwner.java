/*
 * Sits between a parent owner and a PrettySMSController, forwarding activity, fragment manager,
 * mode and loading calls to the parent. A send reply with result 1 makes the controller call
 * startTicker; other replies and failures change nothing.
 */
package com.meituan.epassport.core.business.sms;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.SendSmsResult;

public class PrettySMSLoginOwner implements LifeCycleViewControllerOwner {
    protected ViewControllerOwner<?> parent;
    protected AbsSMSController controller;

    static {
        b.a("1ae9d511c803d64bb6dd8ad235fbf11f");
    }

    public PrettySMSLoginOwner(ViewControllerOwner<?> parent, View root) {
        // parent is set before the controller is built, because the controller's constructor
        // reaches the parent's activity through this owner.
        this.parent = parent;
        controller = new PrettySMSController(this, root);
    }

    @Override
    public FragmentActivity getActivity() {
        return parent.getActivity();
    }

    @Override
    public void showLoading() {
        parent.showLoading();
    }

    @Override
    public void dismissLoading() {
        parent.dismissLoading();
    }

    @Override
    public void onPostSuccess(SendSmsResult response) {
        // Only a non-null reply whose result equals 1 counts as sent; for example, result 0
        // returns without touching the controller.
        if (null == response || 1 != response.getResult()) {
            return;
        }
        controller.startTicker();
    }

    @Override
    public void onPostFailure(EpassportException e) {

    }

    @Override
    public void onPause() {
        controller.onPause();
        // Loading is dismissed on pause, so no indicator stays up after the controller
        // unsubscribes.
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        // parent is cleared here, so the forwarding methods must not be called after destroy.
        parent = null;
        controller.onDestroy();
    }

    @Override
    public void addControllerView(View controllerRoot) {

    }

    @Override
    public FragmentManager getOwnerFragmentManager() {
        return parent.getOwnerFragmentManager();
    }

    @Override
    public int mode() {
        return parent.mode();
    }
}
