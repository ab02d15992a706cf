package com.dianping.init.secondary;

import android.app.Application;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.init.base.BaseInit;
import com.dianping.util.TextUtils;
import com.dianping.utils.AppInfoUtils;
import com.dianping.utils.RedDotManager;
import com.dianping.accountservice.AccountChangeListener;
import com.dianping.accountservice.AccountService;
import com.sankuai.xm.im.ModuleConfig;
import com.sankuai.xm.network.setting.EnvType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatInit extends BaseInit {

    static {
        com.meituan.android.paladin.b.a("da406f56b7ec33eda1ebc9c7bc8363d5");
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);
        // The cast requires the application to be a MerApplication, or it throws
        // ClassCastException.
        final MerApplication merApp = (MerApplication) application;
        com.sankuai.xm.ui.a.a().a(merApp.getApplicationContext(), (short)18, (short) 1011, AppInfoUtils.getVersionCode(merApp), EnvType.ENV_RELEASE);

        Map<ModuleConfig.Module, ModuleConfig.a> moduleConfigs = new HashMap<>();
        moduleConfigs.put(ModuleConfig.Module.PUB_CHAT, new ModuleConfig.a(100));
        com.sankuai.xm.ui.a.a().a(moduleConfigs);

        PushConfig.getPushToken(merApp, new PushConfig.PushListener() {
            @Override
            public void onTokenChanged(String token) {
                com.sankuai.xm.ui.a.a().a(token);

                // Re-binds the user after a token change only when an account token exists and d()
                // returns false.
                if (!TextUtils.isEmpty(merApp.accountService().token())
                        && !com.sankuai.xm.ui.a.a().d()) {
                    // The user id is turned into a string by concatenating it with an empty
                    // string.
                    com.sankuai.xm.ui.a.a().a(merApp.accountService().userId() + "", merApp.accountService().token());
                }
            }
        });

        // Uses the same 1011 value as the call above. Any session change recomputes the unread
        // count.
        com.sankuai.xm.im.b.a().a((short)1011, new com.sankuai.xm.im.b.j() {
            @Override
            public void onSessionChanged(List<com.sankuai.xm.im.session.entry.c> list) {
                reportUnreadCount();
            }

            @Override
            public void onSessionDeleted(List<com.sankuai.xm.im.session.entry.c> list) {

            }
        });

        // Re-binds whenever the account changes, but is skipped while the account token is empty.
        merApp.accountService().addListener(new AccountChangeListener() {
            @Override
            public void onAccountChanged(AccountService accountService) {
                if (!TextUtils.isEmpty(merApp.accountService().token())) {
                    com.sankuai.xm.ui.a.a().a(merApp.accountService().userId() + "", merApp.accountService().token());
                }
            }

            @Override
            public void onProfileChanged(AccountService accountService) {

            }
        });

    }

    private void reportUnreadCount() {
        com.sankuai.xm.ui.a.a().a(new com.sankuai.xm.im.b.k() {
            @Override
            public void onResult(Object o) {
                handleCount((Integer) o);
            }

            public void handleCount(Integer count) {
                try {
                    // A null count fails on unboxing and lands in the empty catch, so the red dot
                    // stays as it was. A positive count adds the dot with Type 3, and zero or
                    // below removes it.
                    if (count > 0) {
                        RedDotManager.getInstance().addDependency("我的","联系责任销售",
                                new DPObject().edit().putInt("Type", 3).putString("Content", count + "").generate());
                    } else {
                        RedDotManager.getInstance().removeDependency("我的","联系责任销售");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public String tag() {
        return "DXInit";
    }
}
