/*
 * On the background init path, routes MTProtect log errors into Metrics.reportException and then
 * installs MTProtect, with the reporter set before install runs.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.init.base.BaseInit;

import mt.protect.Installer;
import mt.protect.MTProtectLog;

public class MtProtectInit extends BaseInit {
    static {
        com.meituan.android.paladin.b.a("86a2737d59f7b11bf9f82eb8fd168351");
    }

    @Override
    public void asyncInit(Application app) {
        super.asyncInit(app);
        MTProtectLog.setReporter(new mt.protectinl.utils.a() {
            @Override
            public void a(Throwable throwable) {
                try {
                    // Any throwable raised while reporting is swallowed, so a reporting failure
                    // does not travel back into the protect code.
                    com.meituan.metrics.Metrics.reportException(throwable, 1, null, false);
                } catch (Throwable e) {
                }
            }
        });
        Installer.install(app);
    }

    @Override
    public String tag() {
        return "MtProtectInit";
    }
}
