package com.meituan.android.common.fingerprint;

/**
 * Stateless, so the one shared instance is always returned. get() defers to the static
 * board().
 */
final class BoardGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private static final BoardGetter instance = new BoardGetter();

    private BoardGetter() {
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create() {
        return instance;
    }

    public Object get() {
        return FingerprintManager.board();
    }
}
