/*
 * Minimal verification view: a host activity plus success and failure callbacks on top of
 * LoadingView2.
 */
package com.meituan.epassport.modules.password.contract;

import android.support.v4.app.FragmentActivity;

public interface VerifyContract {

    interface VerifyView extends LoadingView2 {

        FragmentActivity getFragmentActivity();

        void onVerifySuccess();

        void onVerifyFail(Throwable t);


    }

}
