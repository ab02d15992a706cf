/*
 * View callbacks reporting whether a password reset succeeded or failed.
 */
package com.meituan.epassport.modules.password.contract;

public interface ResetContract {

    interface ResetView extends LoadingView2 {


        void resetSuccess();

        void resetFail(Throwable t);

    }

}
