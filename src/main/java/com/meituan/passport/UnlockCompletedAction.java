package com.meituan.passport;

final class UnlockCompletedAction implements rx.functions.a {

    private static final UnlockCompletedAction INSTANCE = new UnlockCompletedAction();

    private UnlockCompletedAction() {
    }

    public static rx.functions.a getInstance() {
        return INSTANCE;
    }

    @Override
    public void call() {
        // nothing to do on completion
    }
}
