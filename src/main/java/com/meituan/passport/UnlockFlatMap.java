/*
 * Rx function for flatMap that turns each UnlockRequest into the cold dialog stream from
 * UnlockManager.deferUnlock, so the dialog is built only when flatMap subscribes.
 */
package com.meituan.passport;

final class UnlockFlatMap implements rx.functions.Func1 {

    private final UnlockManager manager;

    private UnlockFlatMap(UnlockManager manager) {
        this.manager = manager;
    }

    public static rx.functions.Func1 create(UnlockManager manager) {
        return new UnlockFlatMap(manager);
    }

    @Override
    public Object call(Object request) {
        return manager.deferUnlock((UnlockManager.UnlockRequest) request);
    }
}
