/*
 * Checked exception carrying the install type and error code of a failed bundle install; both
 * values are also formatted into the exception message.
 */
package com.meituan.android.mrn.update;

import com.meituan.android.paladin.b;

public class BundleInstallFailError extends Exception {

    private int errorCode;
    private BundleInstallType type;

    static {
        b.a("af1016375b86e8545fba6fdee53e8227");
    }

    public BundleInstallFailError(BundleInstallType type, int errorCode) {
        super(String.format("errorCode = %s, type = %s", errorCode, type));
        this.type = type;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public BundleInstallType getInstallType() {
        return type;
    }
}
