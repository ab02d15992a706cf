/*
 * Exposes the ConfigFile from ExtendManager behind a lazily created wrapper that never lets a
 * failure reach the caller. bindTarget copies the manager's current ConfigFile into a static
 * field. Every read and write then locks the wrapper, takes a fallback path when that field is
 * null, and otherwise delegates, catching and logging any exception. Numeric reads fall back to
 * defVal and getString falls back to an empty string, while writes and removals become no-ops.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.extend.ConfigFile;
import com.sankuai.xm.extend.ExtendManager;
import com.sankuai.xm.log.XmLogger;

public class ConfigFileWrapper extends WrapperBase implements ConfigFile {

    private static volatile ConfigFileWrapper instance;

    /**
     * Static, so all wrapper objects share one target. Inside this class only bindTarget writes
     * it, and the other methods read it under the wrapper's lock. It stays null if the manager had
     * no provider when bindTarget ran.
     */
    private static ConfigFile target = null;

    static {
        com.meituan.android.paladin.b.a("9806af930db19f5f89c60b4ebb963e69");
    }

    /**
     * The target is bound on a local object before that object is stored in the volatile field. A
     * thread that reads a non-null instance therefore gets a wrapper whose bindTarget has already
     * run.
     */
    public static ConfigFileWrapper getInstance() {
        if (instance == null) {
            synchronized (ConfigFileWrapper.class) {
                if (instance == null) {
                    ConfigFileWrapper wrapper = new ConfigFileWrapper();
                    wrapper.bindTarget();
                    instance = wrapper;
                }
            }
        }
        return instance;
    }

    /**
     * Public so the target can be read again after the manager's provider changes. A null result
     * is logged and stored, which sends later calls down their fallback paths. If the manager call
     * throws, the assignment never happens and the previous target is kept.
     */
    public void bindTarget() {
        try {
            synchronized (this) {
                target = ExtendManager.getInstance().getConfigFile();
                if (target == null) {
                    XmLogger.log("ConfigFileWrapper::setTarget null");
                }
            }
        } catch (Exception e) {
            XmLogger.logException(e, "ConfigFileWrapper");
        }
    }

    /**
     * With no target, or when the target throws, this returns an empty string and ignores defVal:
     * getString("k", "x") then yields "". With a bound target, the target's own result is returned
     * as is.
     */
    @Override
    public String getString(String key, String defVal) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.log("ConfigFileWrapper::getString sTarget null");
                    return "";
                }
                return target.getString(key, defVal);
            }
        } catch (Exception e) {
            XmLogger.logException(e, "ConfigFileWrapper");
            return "";
        }

    }

    /**
     * With no target, or on an exception, the caller's defVal comes back unchanged: getInt("k", 5)
     * yields 5.
     */
    @Override
    public int getInt(String key, int defVal) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.log("ConfigFileWrapper::getInt sTarget null");
                    return defVal;
                }
                return target.getInt(key, defVal);
            }
        } catch (Exception e) {
            XmLogger.logException(e, "ConfigFileWrapper");
            return defVal;
        }
    }

    @Override
    public long getLong(String key, long defVal) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.log("ConfigFileWrapper::getLong sTarget null");
                    return defVal;
                }
                return target.getLong(key, defVal);
            }
        } catch (Exception e) {
            XmLogger.logException(e, "ConfigFileWrapper");
            return defVal;
        }
    }

    @Override
    public void put(String key, String val) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.log("ConfigFileWrapper::put sTarget null");
                    return;
                }
                target.put(key, val);
            }
        } catch (Exception e) {
            XmLogger.logException(e, "ConfigFileWrapper");
        }
    }

    @Override
    public void put(String key, int val) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.log("ConfigFileWrapper::put sTarget null");
                    return;
                }
                target.put(key, val);
            }
        } catch (Exception e) {
            XmLogger.logException(e, "ConfigFileWrapper");
        }
    }

    @Override
    public void put(String key, long val) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.log("ConfigFileWrapper::put sTarget null");
                    return;
                }
                target.put(key, val);
            }
        } catch (Exception e) {
            XmLogger.logException(e, "ConfigFileWrapper");
        }
    }

    /**
     * Follows the same fallback as the put methods, so without a target nothing is removed.
     */
    @Override
    public void remove(String key) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.log("ConfigFileWrapper::remove sTarget null");
                    return;
                }
                target.remove(key);
            }
        } catch (Exception e) {
            XmLogger.logException(e, "ConfigFileWrapper");
        }
    }
}
