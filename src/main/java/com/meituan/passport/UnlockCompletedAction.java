/*
 * Singleton no-op completion action passed to subscribe in UnlockManager.unlockWithCallback, where
 * outcomes arrive through the success and error actions instead.
 */
package com.meituan.passport;

final class UnlockCompletedAction implements rx.functions.Action0 {

    private static final UnlockCompletedAction INSTANCE = new UnlockCompletedAction();

    private UnlockCompletedAction() {
    }

    public static rx.functions.Action0 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call() {
        // nothing to do on completion
    }
}
