/*
 * Keeps one process-wide mapping from the current passport string to a uid, holding the last pair
 * in memory and persisting each pair in preferences under the key "xm_sdk_passport_" plus the
 * passport. setUidForPassport writes both layers. getUid asks the provider for the passport, tries
 * the in-memory pair and falls back to preferences when it misses. Reads and writes of the cached
 * pair are guarded by the instance lock, while preference I/O happens outside it.
 */
package com.sankuai.xm.imui.controller.passport;

import android.text.TextUtils;

import com.sankuai.xm.base.Prefs;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.util.ImLog;
import com.sankuai.xm.login.LoginManager;

public class PassportManager {
    private PassportProvider provider;

    static {
        com.meituan.android.paladin.b.a("bd09f2b662a3bcd997d0639ca1fbb233");
    }

    private static final PassportManager instance = new PassportManager();

    private PassportManager() {
    }

    public static PassportManager getInstance() {
        return instance;
    }

    public PassportProvider getProvider() {
        // With no provider configured, a new DefaultPassportProvider is built on each call, so its
        // answers follow the login state at that moment.
        return provider == null ? new DefaultPassportProvider() : provider;
    }

    /**
     * 缓存uid
     */
    public void setUidForPassport(long uid, String passport) {
        synchronized (PassportManager.this) {
            cachedUid = new CachedUid();
            cachedUid.passport = passport;
            cachedUid.uid = uid;
        }

        String key = "xm_sdk_passport_" + passport;
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later getUid finds the value even after the cached pair has been replaced.
        Prefs.getPreferences().edit().putLong(key, uid).apply();
    }

    /**
     * 获取缓存uid
     */
    public long getUid() {
        String passport = getProvider().getPassport();
        // An empty or null passport yields 0 without touching the cache or preferences.
        if (TextUtils.isEmpty(passport)) {
            ImLog.logWarn("DefaultPassportProvider::getUidOfPassport, " + passport + "/0");
            return 0;
        }

        long uid = 0;
        synchronized (PassportManager.this) {
            if(cachedUid != null && TextUtils.equals(passport, cachedUid.passport)) {
                uid = cachedUid.uid;
            }
        }

        // A cache miss or a cached uid of 0 falls through to preferences; a missing key also gives
        // 0 and caches it. For example, passport "abc" with nothing stored caches 0, so every
        // later call reads preferences again.
        if(uid == 0) {
            String key = "xm_sdk_passport_" + passport;
            uid = Prefs.getPreferences().getLong(key, 0);

            synchronized (PassportManager.this) {
                cachedUid = new CachedUid();
                cachedUid.passport = passport;
                cachedUid.uid = uid;
            }
        }
        return uid;
    }

    private class DefaultPassportProvider implements PassportProvider {

        @Override
        public String getPassport() {
            String passport = LoginManager.getInstance().getPassport();
            // In login mode 1, when the login passport is empty but the IM client reports a
            // non-zero uid, that uid's decimal string is returned as the passport.
            if(LoginManager.getInstance().getLoginMode() == 1 && IMClient.getInstance().getUid() != 0 && TextUtils.isEmpty(passport)) {
                passport = String.valueOf(IMClient.getInstance().getUid());
            }
            return passport;
        }

        @Override
        public boolean isPassportUsable() {

            ImLog.logDebug("DefaultPassportProvider::isPassportUsable, " + LoginManager.getInstance().getPassport() + "/" + IMUIClient.getInstance().getPassport());
            // 1. 通用登录模式不校验用户信息
            // 2. 通用登录/用户态模式 当前IMUI不为空时校验，为空不校验
            if (IMUIManager.getInstance().isEnabled()
                    && ((LoginManager.getInstance().getLoginMode() == 1 && IMClient.getInstance().getUid() != 0)
                    || TextUtils.isEmpty(IMUIClient.getInstance().getPassport())
                    || (!TextUtils.isEmpty(LoginManager.getInstance().getPassport()) && TextUtils.equals(LoginManager.getInstance().getPassport(), IMUIClient.getInstance().getPassport())))) {
                // Reached only with IMUI enabled plus one of: login mode 1 with a non-zero IM uid,
                // an empty IMUI passport, or a non-empty login passport equal to the IMUI
                // passport; login "a" against IMUI "b" in another mode returns false.
                return true;
            }
            return false;
        }
    }

    private CachedUid cachedUid;

    /**
     * Pairs a passport with its uid, so switching passports makes the cached uid miss instead of
     * being returned for the wrong account.
     */
    private class CachedUid {
        String passport;
        long uid;
    }
}
