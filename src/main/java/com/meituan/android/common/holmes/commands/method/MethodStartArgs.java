package com.meituan.android.common.holmes.commands.method;

/**
 * A traced method as it starts: the object it runs on (null for a static one) and its arguments.
 */
public class MethodStartArgs {

    private final Object source;
    private final Object[] args;

    public MethodStartArgs(Object source, Object[] args) {
        this.source = source;
        this.args = args;
    }

    public Object getSource() {
        return source;
    }

    public Object[] getArgs() {
        return args;
    }
}
