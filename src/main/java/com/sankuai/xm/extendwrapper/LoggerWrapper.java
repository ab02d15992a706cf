/*
 * Forwards debug, info, warning and error log calls to the Logger from ExtendManager. Unlike the
 * other wrappers, it reports a missing target on standard output rather than through XmLogger. Its
 * target is read from the manager both when the wrapper is created and each time
 * ExtendManager.setProvider runs.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.extend.ExtendManager;
import com.sankuai.xm.extend.Logger;
import com.sankuai.xm.log.XmLogger;

public class LoggerWrapper extends WrapperBase implements Logger {

    private static volatile LoggerWrapper instance;

    /**
     * Shared static target, null whenever the manager had no logger at the last bind, and read
     * under the wrapper's lock.
     */
    private static Logger target = null;

    static {
        com.meituan.android.paladin.b.a("12bb8634e8b908fee53acc2cc0a120f9");
    }

    /**
     * The target is bound before the wrapper is stored in the volatile field, so no thread can see
     * an unbound instance.
     */
    public static LoggerWrapper getInstance() {
        if (instance == null) {
            synchronized (LoggerWrapper.class) {
                if (instance == null) {
                    LoggerWrapper wrapper = new LoggerWrapper();
                    wrapper.bindTarget();
                    instance = wrapper;
                }
            }
        }
        return instance;
    }

    /**
     * A missing logger is reported with System.out.println, while exceptions raised during binding
     * still go to XmLogger.logException.
     */
    public void bindTarget() {
        try {
            synchronized (this) {
                target = ExtendManager.getInstance().getLogger();
                if (target == null) {
                    System.out.println("BaseLogWrapper::setTarget null");
                }
            }
        } catch (Exception e) {
            XmLogger.logException(e, "BaseLogWrapper");
        }
    }

    /**
     * The message and args are passed through unformatted, so only the bound Logger interprets
     * them. With no logger, the message itself is lost and only a fixed notice is printed.
     */
    @Override
    public void debug(Object tag, String message, Object... args) {
        try {
            synchronized (this) {
                if (target != null) {
                    target.debug(tag, message, args);
                } else {
                    System.out.println("BaseLogWrapper::d sTarget null");
                }
            }
        } catch (Exception e) {
            XmLogger.logException(e, "BaseLogWrapper");
        }
    }

    @Override
    public void info(Object tag, String message, Object... args) {
        try {
            synchronized (this) {
                if (target != null) {
                    target.info(tag, message, args);
                } else {
                    System.out.println("BaseLogWrapper::i sTarget null");
                }
            }
        } catch (Exception e) {
            XmLogger.logException(e, "BaseLogWrapper");
        }
    }

    @Override
    public void warning(Object tag, String message, Object... args) {
        try {
            synchronized (this) {
                if (target != null) {
                    target.warning(tag, message, args);
                } else {
                    System.out.println("BaseLogWrapper::w sTarget null");
                }
            }
        } catch (Exception e) {
            XmLogger.logException(e, "BaseLogWrapper");
        }
    }

    @Override
    public void error(Object tag, String message, Object... args) {
        try {
            synchronized (this) {
                if (target != null) {
                    target.error(tag, message, args);
                } else {
                    System.out.println("BaseLogWrapper::e sTarget null");
                }
            }
        } catch (Exception e) {
            XmLogger.logException(e, "BaseLogWrapper");
        }
    }

    /**
     * Goes to the matching target overload. Without a target, the throwable is not printed, only
     * the fixed notice.
     */
    @Override
    public void error(Object tag, Throwable ex) {
        try {
            synchronized (this) {
                if (target != null) {
                    target.error(tag, ex);
                } else {
                    System.out.println("BaseLogWrapper::e sTarget null");
                }
            }
        } catch (Exception e) {
            XmLogger.logException(e, "BaseLogWrapper");
        }
    }

    /**
     * Passes the throwable, message and args together to the target. With no target, all three are
     * lost and only a notice is printed.
     */
    @Override
    public void error(Object tag, Throwable ex, String message, Object... args) {
        try {
            synchronized (this) {
                if (target != null) {
                    target.error(tag, ex, message, args);
                } else {
                    System.out.println("BaseLogWrapper::setTarget null");
                }
            }
        } catch (Exception e) {
            XmLogger.logException(e, "BaseLogWrapper");
        }
    }
}
