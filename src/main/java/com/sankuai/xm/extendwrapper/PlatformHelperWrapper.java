/*
 * Gives the rest of the code one fixed Environment2 object whose platform queries go to whatever
 * implementation ExtendManager supplied when loadTarget last ran. Those queries cover device ids,
 * app version, network type, process and thread helpers, and byte encoding. getInstance builds the
 * single wrapper and runs loadTarget once, and loadTarget can be called again later to swap in a
 * newer implementation. Every method follows the same shape: take the wrapper's lock, check the
 * shared static target, then either delegate or log and return a default. Because the lock is held
 * during the delegated call, calls are serialized, so a slow implementation call delays all the
 * others and any reload.
 */
package com.sankuai.xm.extendwrapper;

import com.meituan.android.paladin.b;
import com.sankuai.xm.extend.Environment2;
import com.sankuai.xm.extend.ExtendManager;
import com.sankuai.xm.log.XmLogger;

/**
 * Forwards every Environment2 call to the implementation held by ExtendManager. When no implementation
 * is loaded, each call logs a warning and returns a neutral value ("" , 0, false or null) instead
 * of throwing. Exceptions thrown by the implementation are logged and swallowed, and the same kind
 * of fallback is returned.
 */
public class PlatformHelperWrapper extends WrapperBase implements Environment2 {
    /**
     * Published only after loadTarget has run, and volatile so the unlocked null check in
     * getInstance never sees a half-built wrapper.
     */
    private static volatile PlatformHelperWrapper instance;
    /**
     * Static, yet every read and write of it happens inside synchronized(this), which excludes
     * only other calls made on the same wrapper object; getInstance hands out a single one, so go
     * through it.
     */
    private static Environment2 target;

    static {
        b.a("cdbe280a9edcdd80b75c099e5f2e3533");
        target = null;
    }

    /**
     * Creates the wrapper and loads the target only on the first call. A target registered with
     * ExtendManager later is not seen until loadTarget is called again.
     */
    public static PlatformHelperWrapper getInstance() {
        // The first check runs without the lock so the common path stays cheap once the wrapper
        // exists; the second check inside the lock stops two racing threads from both building
        // one.
        if (instance == null) {
            synchronized (PlatformHelperWrapper.class) {
                if (instance == null) {
                    PlatformHelperWrapper wrapper = new PlatformHelperWrapper();
                    wrapper.loadTarget();
                    // Assigned last, after the target lookup, so threads that skip the lock see a
                    // wrapper whose target has already been loaded.
                    instance = wrapper;
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the target with whatever ExtendManager holds now, which may be null. A null target
     * makes every accessor fall back to its default until this is called again.
     */
    public void loadTarget() {
        // If ExtendManager throws, the error is logged and target keeps its previous value,
        // because the assignment never runs.
        try {
            synchronized (this) {
                // Overwrites any earlier target, including with null, so reloading when
                // ExtendManager holds nothing turns every accessor back to its default.
                target = ExtendManager.getInstance().getEnvironment();
                if (target == null) {
                    // Only a warning is logged; the wrapper stays usable and every accessor
                    // returns its fallback.
                    XmLogger.warn("PlatformHelperWrapper::setTarget null");
                }
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
    }

    /**
     * clientType is passed through unchanged; what it selects is decided by the implementation.
     */
    @Override
    public String getDeviceInfo(boolean clientType) {
        // Catches Exception only; an Error thrown by the implementation still propagates to the
        // caller.
        try {
            synchronized (this) {
                // The null check and the delegated call sit under the same lock, so a concurrent
                // loadTarget cannot swap target between them.
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::getDXDeviceId sTarget null");
                    return "";
                }
                return target.getDeviceInfo(clientType);
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return "";
    }

    @Override
    public String getDeviceId() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::getDeviceModel sTarget null");
                    return "";
                }
                return target.getDeviceId();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return "";
    }

    @Override
    public String getAppKey() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::getPackageName sTarget null");
                    return "";
                }
                return target.getAppKey();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return "";
    }

    @Override
    public Thread newThread(String threadName, Runnable gr) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::newThread sTarget null");
                    // Callers get null rather than an unstarted thread, both here and after an
                    // exception, so they must check the result before calling start.
                    return null;
                }
                return target.newThread(threadName, gr);
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return null;
    }

    @Override
    public void setThreadPriority(Thread t, int priority) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::setThreadPriority sTarget null");
                    // With no target the request is dropped apart from the warning, and the thread
                    // keeps whatever priority it already had.
                    return;
                }
                target.setThreadPriority(t, priority);
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
    }

    @Override
    public String getPackageName() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::getVersionName sTarget null");
                    return "";
                }
                return target.getPackageName();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return "";
    }

    @Override
    public int getAppVersionCode() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::getVersionCode sTarget null");
                    // 0 is returned for a missing target and after an exception, so callers cannot
                    // tell it apart from an implementation that reports 0.
                    return 0;
                }
                return target.getAppVersionCode();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return 0;
    }

    @Override
    public String getAppVersionName() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::getAppVersionName sTarget null");
                    return "";
                }
                return target.getAppVersionName();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return "";
    }

    @Override
    public String getChannel() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::getReleaseVersion sTarget null");
                    return "";
                }
                return target.getChannel();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return "";
    }

    @Override
    public int getNetworkType() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::getIspReal sTarget null");
                    return 0;
                }
                return target.getNetworkType();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return 0;
    }

    /**
     * The network the device is on, told apart by its type (no finer id comes through Environment2).
     */
    public String getNetworkId() {
        // Example: a network type of 1 gives "1"; with no target or a failing one, getNetworkType
        // returns 0, giving "0".
        return String.valueOf(getNetworkType());
    }

    @Override
    public int getScreenDensity() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::getNetType sTarget null");
                    return 0;
                }
                return target.getScreenDensity();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return 0;
    }

    @Override
    public boolean isDebug() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::hasNetwork sTarget null");
                    return false;
                }
                // The fallback is false, so with no implementation loaded the app is treated as a
                // non-debug build.
                return target.isDebug();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return false;
    }

    @Override
    public int getProcessId() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::detectNetwork sTarget null");
                    return 0;
                }
                // 0 here means no answer was available, not a real process id.
                return target.getProcessId();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return 0;
    }

    @Override
    public boolean isMainProcess() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::isUseVpn sTarget null");
                    return false;
                }
                // Without an implementation every process reports itself as not the main one, so
                // code gated on this check is skipped everywhere.
                return target.isMainProcess();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return false;
    }

    @Override
    public boolean isForeground() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::isExistIpv6Address sTarget null");
                    return false;
                }
                return target.isForeground();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return false;
    }

    @Override
    public String getDeviceIdWith(boolean clientType) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::getAPNName sTarget null");
                    return "";
                }
                // clientType is forwarded as is; the empty-string fallbacks mean a missing target
                // looks like an unknown id.
                return target.getDeviceIdWith(clientType);
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return "";
    }

    @Override
    public String getUserAgent() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::getLocalIP sTarget null");
                    return "";
                }
                return target.getUserAgent();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return "";
    }

    @Override
    public void setCallback(Callback2 callback) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::getLocalIpAsync sTarget null");
                    return;
                }
                // The callback is handed on without being kept here, so after loadTarget swaps in
                // a new implementation it must be set again.
                target.setCallback(callback);
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
    }

    @Override
    public String getStorageDir() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::getFilesSaveDir sTarget null");
                    // Unlike the string accessors above, a missing target yields null here, not an
                    // empty string.
                    return null;
                }
                return target.getStorageDir();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return null;
    }

    @Override
    public String encodeBytes(byte[] value) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::encodeBase64 sTarget null");
                    // A missing target gives null, while an exception from the implementation
                    // falls through to the empty string below, so callers should handle both.
                    return null;
                }
                return target.encodeBytes(value);
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return "";
    }

    @Override
    public byte[] loadBytes(String s) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::decodeBase64 sTarget null");
                    // Both the missing-target and the exception paths give null, so a null result
                    // does not say which one happened.
                    return null;
                }
                return target.loadBytes(s);
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return null;
    }

    @Override
    public short getMajorVersion() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::getServerOSType sTarget null");
                    return 0;
                }
                return target.getMajorVersion();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return 0;
    }

    @Override
    public short getMinorVersion() {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("PlatformHelperWrapper::getServerDeviceType sTarget null");
                    return 0;
                }
                return target.getMinorVersion();
            }
        } catch (Exception e) {
            XmLogger.error(e, "PlatformHelperWrapper");
        }
        return 0;
    }
}
