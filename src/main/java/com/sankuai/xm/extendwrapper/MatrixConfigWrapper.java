/*
 * Reads string configuration values by key from the MatrixConfig from ExtendManager through a
 * lazily created wrapper, which binds its target once on creation. Lookups never throw: with no
 * bound target, or when the target throws, the result is an empty string.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.extend.ExtendManager;
import com.sankuai.xm.extend.MatrixConfig;
import com.sankuai.xm.log.XmLogger;

public class MatrixConfigWrapper extends WrapperBase implements MatrixConfig {

    private static volatile MatrixConfigWrapper instance;

    /**
     * Shared static target, null until bindTarget finds a config source.
     */
    private static MatrixConfig target = null;

    static {
        com.meituan.android.paladin.b.a("12567ee82996ccc7b424981b0d2ffca3");
    }

    public static MatrixConfigWrapper getInstance() {
        if (instance == null) {
            synchronized (MatrixConfigWrapper.class) {
                if (instance == null) {
                    MatrixConfigWrapper wrapper = new MatrixConfigWrapper();
                    wrapper.bindTarget();
                    instance = wrapper;
                }
            }
        }
        return instance;
    }

    public void bindTarget() {
        try {
            synchronized (this) {
                target = ExtendManager.getInstance().getMatrixConfig();
                if (target == null) {
                    XmLogger.log("MatrixConfigWrapper::setTarget null");
                }
            }
        } catch (Exception e) {
            XmLogger.logException(e, "MatrixConfigWrapper");
        }
    }

    /**
     * A fallback "" cannot be told apart from a key whose configured value is empty. A bound
     * target's result is returned unchanged.
     */
    @Override
    public String getConfig(String key) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.log("MatrixConfigWrapper::logEvent sTarget null");
                    return "";
                }
                return target.getConfig(key);
            }
        } catch (Exception e) {
            XmLogger.logException(e, "MatrixConfigWrapper");
            return "";
        }
    }
}
