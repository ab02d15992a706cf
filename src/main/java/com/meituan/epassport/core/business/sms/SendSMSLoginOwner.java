/*
 * Sits between a parent owner and a SendSMSController built through SendSMSController.of.
 * Activity, fragment manager, mode and loading calls are forwarded to the parent, and a reply with
 * result 1 makes the controller call startTicker. getController exposes the controller built here.
 */
package com.meituan.epassport.core.business.sms;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.SendSmsResult;

public class SendSMSLoginOwner implements LifeCycleViewControllerOwner {

    protected AbsSMSController controller;
    protected ViewControllerOwner<?> parent;

    static {
        b.a("d73eadfceb1fcffa2b88ec4d89219d7f");
    }

    public SendSMSLoginOwner(ViewControllerOwner<?> parent, View root) {
        // parent is assigned first, so any forwarding call made while the controller is built
        // already has a target.
        this.parent = parent;
        this.controller = SendSMSController.of(this, root);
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
        // Only a non-null reply whose result equals 1 counts as sent; for example, result 0 skips
        // startTicker.
        if (null == response || 1 != response.getResult()) {
            return;
        }
        this.controller.startTicker();
    }

    @Override
    public void onPostFailure(EpassportException e) {

    }


    @Override
    public void onPause() {
        controller.onPause();
        // Loading is dismissed on pause, after the controller has unsubscribed.
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        // parent is cleared before the controller is destroyed; after this, the forwarding methods
        // must not be used.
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

    public AbsSMSController getController() {
        return controller;
    }
}
