package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Holds no state, so every create() caller shares the single static instance.
 */
final class StorageGetter implements InfoGetter {
    private static final StorageGetter instance = new StorageGetter();

    private StorageGetter() {
    }

    public static InfoGetter create() {
        return instance;
    }

    @Override
    public Object get() {
        return FingerprintManager.storage();
    }
}
