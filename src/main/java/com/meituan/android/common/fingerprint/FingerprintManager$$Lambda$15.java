package com.meituan.android.common.fingerprint;

/**
 * Captures only the string, with no manager. Every get() hands it to the static
 * _lambda$setFingerprintInfo$13.
 */
final class FingerprintManager$$Lambda$15 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final String arg$1;

    private FingerprintManager$$Lambda$15(String str) {
        this.arg$1 = str;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$(String str) {
        return new FingerprintManager$$Lambda$15(str);
    }

    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$13(this.arg$1);
    }
}
