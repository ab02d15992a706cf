/*
 * Sits between an outer ViewControllerOwner and a WaiMaiSMSLoginController that it builds with
 * itself as that controller's owner. Requests for mode, activity, fragment manager and loading go
 * straight to the outer owner, while pause and destroy are passed on to the controller. A
 * successful SMS send result starts the controller's ticker, and failures and added views are
 * ignored. onDestroy clears the outer owner, so the forwarding methods work only before it runs.
 */
package com.meituan.epassport.core.business.sms;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.SendSmsResult;

@SuppressWarnings("FieldCanBeLocal")
public class WaiMaiSMSLoginOwner implements LifeCycleViewControllerOwner {
    private ViewControllerOwner<?> mOwner;
    private AbsSMSController mWaiMaiSMSLoginController;

    static {
        b.a("257ab351c97885a9745805919b236369");
    }

    public WaiMaiSMSLoginOwner(ViewControllerOwner owner, ViewGroup viewGroup) {
        mOwner = owner;
        mWaiMaiSMSLoginController = new WaiMaiSMSLoginController(this, viewGroup);
    }

    @Override
    public void addControllerView(View view) {
        //Do nothing~!!
    }

    @Override
    public int mode() {
        return mOwner.mode();
    }

    @Override
    public void onPause() {
        mWaiMaiSMSLoginController.onPause();
        // The controller is paused first, then any loading indicator still showing on the outer
        // owner is dismissed.
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        mOwner = null;
        mWaiMaiSMSLoginController.onDestroy();
    }

    @Override
    public FragmentActivity getActivity() {
        return mOwner.getActivity();
    }

    @Override
    public void showLoading() {
        mOwner.showLoading();
    }

    @Override
    public void dismissLoading() {
        mOwner.dismissLoading();
    }

    @Override
    public void onPostSuccess(SendSmsResult sendSmsResult) {
        // Only result code 1 starts the ticker: a null result, or one whose code is 0 or 2, leaves
        // it idle.
        if (sendSmsResult != null && sendSmsResult.getResult() == 1) {
            mWaiMaiSMSLoginController.startTicker();
        }
    }

    @Override
    public void onPostFailure(EpassportException error) {
        //Do nothing~!!
    }

    @Override
    public FragmentManager getOwnerFragmentManager() {
        return mOwner.getOwnerFragmentManager();
    }
}
