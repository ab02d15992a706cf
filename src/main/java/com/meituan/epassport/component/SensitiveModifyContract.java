/*
 * Defines the callbacks that SensitiveModifyPresenter drives: showing and hiding progress,
 * success, failure with a message, and an aliveness check.
 */
package com.meituan.epassport.component;

public interface SensitiveModifyContract {
    interface ModifyView {
        void showProgress();

        void dissProgress();

        void onSuccess();

        void onFail(String errorMsg);

        /**
         * Checked before a success response touches the view.
         */
        boolean isAlive();
    }
}
