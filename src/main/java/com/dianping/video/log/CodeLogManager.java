/*
 * Provides one shared CodeLogger that forwards each call to a CodeLogImpl, created the first time
 * any logging method runs. logException adds one extra entry point that turns an exception into
 * text before logging it through debugByTag.
 */
package com.dianping.video.log;

public class CodeLogManager implements CodeLogger {

    private static CodeLogManager instance = null;
    /**
     * Never set from outside, so it is always the CodeLogImpl made by the first logging call.
     */
    private CodeLogger implementation;

    static {
        com.meituan.android.paladin.b.a("4a6ed5230c0bde6465d07c1207094a60");
    }

    private CodeLogManager() {

    }

    public static CodeLogManager getInstance() {

        // The first check skips the lock once the instance exists. The second, under the lock,
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (CodeLogManager.class) {
                if (instance == null) {
                    instance = new CodeLogManager();
                }
            }
        }
        return instance;
    }


    @Override
    public void debug(Class cls, String log) {

        // Each logging method repeats this lazy creation, so whichever method runs first creates
        // the implementation.
        if (implementation == null) {
            implementation = new CodeLogImpl();
        }

        implementation.debug(cls, log);
    }

    @Override
    public void debugWithTag(Class cls, String tag, String log) {

        if (implementation == null) {
            implementation = new CodeLogImpl();
        }

        implementation.debugWithTag(cls, tag, log);
    }


    @Override
    public void info(Class cls, String log) {

        if (implementation == null) {
            implementation = new CodeLogImpl();
        }

        implementation.info(cls, log);
    }


    @Override
    public void infoWithTag(Class cls, String tag, String log) {

        if (implementation == null) {
            implementation = new CodeLogImpl();
        }

        implementation.infoWithTag(cls, tag, log);
    }

    @Override
    public void debugByTag(String tag, String log) {

        if (implementation == null) {
            implementation = new CodeLogImpl();
        }

        implementation.debugByTag(tag, log);
    }

    /**
     * The exception is turned into text by ExceptionUtil.throwable2string and logged at debug level under
     * the tag "ExceptionLog".
     */
    public void logException(final Exception log) {

        if (implementation == null) {
            implementation = new CodeLogImpl();
        }

        implementation.debugByTag("ExceptionLog", com.dianping.util.exception.ExceptionUtil.throwable2string(log));
    }
}
