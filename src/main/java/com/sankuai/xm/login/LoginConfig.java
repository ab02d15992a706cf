/*
 * Holds one lazily created, process-wide configuration object, built by double-checked locking and
 * discarded by releaseInstance so the next getInstance call builds a fresh one. The package
 * environment type is not stored here but written to and read from PackageEnvFactory.
 */
package com.sankuai.xm.login;

import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.login.env.PackageEnvFactory;

public class LoginConfig {

    public static final String LAST_TEST_DELAY = "LAST_TEST_DELAY";
    public static final String LAST_DELTA_TIME = "LAST_DELTA_TIME";

    /**
     * Volatile keeps the double-checked lock correct, so other threads never see a partly built
     * object.
     */
    private static volatile LoginConfig sInstance = null;

    private boolean mIsDebug = false;

    public static LoginConfig getInstance() {
        if (sInstance == null) {
            synchronized (LoginConfig.class) {
                // Checked again under the lock so two racing threads create only one instance.
                if (sInstance == null) {
                    sInstance = new LoginConfig();
                }
            }
        }
        return sInstance;
    }

    public static void releaseInstance() {
        if (sInstance != null) {
            synchronized (LoginConfig.class) {
                if (sInstance != null) {
                    sInstance.release();
                    sInstance = null;
                }
            }
        }
    }

    private LoginConfig() {
    }

    private void release() {

    }

    /**
     * Re-initializes the factory; a later getPackageEnvType reads the type back from the factory's
     * current instance.
     */
    public synchronized void setPackageEnvType(EnvType env) {
        PackageEnvFactory.initPackageEnv(env);
    }

    public synchronized EnvType getPackageEnvType() {
        return PackageEnvFactory.getInstance().getType();
    }
}
