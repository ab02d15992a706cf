package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Holds no state, so every create() call returns the same shared object.
 */
final class ModelGetter implements InfoGetter {
    private static final ModelGetter instance = new ModelGetter();

    private ModelGetter() {
    }

    public static InfoGetter create() {
        return instance;
    }

    @Override
    public Object get() {
        return FingerprintManager.model();
    }
}
