/*
 * Unchecked exception that carries an InstallErrorCode and uses the code's toString() as its
 * message.
 */
package com.meituan.doraemon.install.exception;

import com.meituan.android.paladin.b;

public class InstallException extends RuntimeException {
    static {
        b.a("5a1cb4dab5bb21b4013dc3bd889bb284");
    }

    /**
     * A null code fails with NullPointerException at toString() before the field is set.
     */
    public InstallException(InstallErrorCode code) {
        super(code.toString());
        this.code = code;
    }

    public InstallErrorCode getErrorCode() {
        return code;
    }

    private InstallErrorCode code;


}
