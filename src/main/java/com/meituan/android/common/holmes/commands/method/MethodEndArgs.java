package com.meituan.android.common.holmes.commands.method;

/**
 * A traced method as it ends: what it returned, or what it threw.
 */
public class MethodEndArgs {

    private final Object returnValue;
    private final Throwable returnException;

    public MethodEndArgs(Object returnValue, Throwable returnException) {
        this.returnValue = returnValue;
        this.returnException = returnException;
    }

    public Object getReturnValue() {
        return returnValue;
    }

    public Throwable getReturnException() {
        return returnException;
    }
}
