package com.meituan.passport.dialogs;

/**
 * The code the lock dialog's user chose, to where the unlock token comes from (the dialog's handleUnlockRequest).
 */
final class UnlockRequestMapper implements rx.functions.Func1 {
    private final UserLockDialogFragment fragment;

    private UnlockRequestMapper(UserLockDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Func1 create(UserLockDialogFragment fragment) {
        return new UnlockRequestMapper(fragment);
    }

    @Override
    public Object call(Object code) {
        return fragment.handleUnlockRequest((Integer) code);
    }
}
