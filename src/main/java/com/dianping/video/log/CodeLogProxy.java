/*
 * Process-wide logging entry point that forwards every CodeLog call to a delegate chosen with
 * setCodeLogImpl. If no delegate has been set when a log call arrives, a CodeLogImpl is created on
 * that call and kept for later calls. getInstance builds the single proxy lazily under a class
 * lock. printException turns an exception into text with ExceptionUtil and sends it through print
 * under the tag "ExceptionLog".
 */
package com.dianping.video.log;

import com.dianping.util.exception.ExceptionUtil;
import com.meituan.android.paladin.b;

public class CodeLogProxy implements CodeLog {
    private static CodeLogProxy mInstance;

    static {
        b.a("4a6ed5230c0bde6465d07c1207094a60");
    }

    /**
     * Current delegate; null until set or until the first log call creates the default one.
     */
    private CodeLog mCodeLogImpl;

    private CodeLogProxy() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * proxies.
     */
    public static CodeLogProxy getInstance() {
        if (mInstance == null) {
            synchronized (CodeLogProxy.class) {
                if (mInstance == null) {
                    mInstance = new CodeLogProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * Can be called at any time to swap the delegate; passing null makes the next log call fall
     * back to a new CodeLogImpl.
     */
    public void setCodeLogImpl(CodeLog codeLogImpl) {
        mCodeLogImpl = codeLogImpl;
    }

    @Override
    public void e(Class classInfo, String msg) {
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }
        mCodeLogImpl.e(classInfo, msg);
    }

    @Override
    public void e(Class classInfo, String tag, String msg) {
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }
        mCodeLogImpl.e(classInfo, tag, msg);
    }

    @Override
    public void i(Class classInfo, String msg) {
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }
        mCodeLogImpl.i(classInfo, msg);
    }

    @Override
    public void i(Class classInfo, String tag, String msg) {
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }
        mCodeLogImpl.i(classInfo, tag, msg);
    }

    @Override
    public void print(String tag, String msg) {
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }
        mCodeLogImpl.print(tag, msg);
    }

    public void printException(Exception ex) {
        if (mCodeLogImpl == null) {
            mCodeLogImpl = new CodeLogImpl();
        }

        mCodeLogImpl.print("ExceptionLog", ExceptionUtil.throwable2string(ex));
    }
}
