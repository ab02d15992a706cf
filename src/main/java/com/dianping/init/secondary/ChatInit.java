/*
 * Sets up the chat SDK in the async startup phase and wires three callbacks that keep it connected
 * and keep a badge up to date. ChatKit is first initialised and configured. A push-token callback
 * then hands the token to ChatKit and connects if the user is logged in. An account listener
 * reconnects with the new credentials. A session listener feeds the total unread count into
 * RedDotManager. All the callbacks share the same ChatKit and IMClient singletons and read the
 * current id and token from the application's account service.
 */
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
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ModuleConfig;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.ui.ChatKit;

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
        // The cast assumes the application is a MerApplication and throws ClassCastException
        // otherwise.
        final MerApplication merApp = (MerApplication) application;
        // The (short) 1011 passed here is also the value given to registerSessionChangeListener
        // below, so the two must change together.
        ChatKit.getInstance().init(merApp.getApplicationContext(), (short)18, (short) 1011, AppInfoUtils.getVersionCode(merApp), EnvType.ENV_RELEASE);

        Map<ModuleConfig.Module, ModuleConfig.ModuleSettings> moduleConfigs = new HashMap<>();
        // Only the PUB_CHAT module gets settings, built with the value 100.
        moduleConfigs.put(ModuleConfig.Module.PUB_CHAT, new ModuleConfig.ModuleSettings(100));
        ChatKit.getInstance().setModuleConfig(moduleConfigs);

        PushConfig.getPushToken(merApp, new PushConfig.PushListener() {
            @Override
            public void onTokenChanged(String token) {
                ChatKit.getInstance().setPushToken(token);

                // Connects only when a login token exists and no connection is open, so a token
                // refresh while connected does not reconnect. The id is turned into a string by
                // concatenation, for example 42 becomes "42".
                if (!TextUtils.isEmpty(merApp.accountService().token())
                        && !ChatKit.getInstance().isConnected()) {
                    ChatKit.getInstance().connect(merApp.accountService().id() + "", merApp.accountService().token());
                }
            }
        });

        // Any session change triggers a fresh unread query. Deletions are ignored.
        IMClient.getInstance().registerSessionChangeListener((short)1011, new IMClient.SessionChangeListener() {
            @Override
            public void onSessionChanged(List<Session> list) {
                reportUnreadCount();
            }

            @Override
            public void onSessionDeleted(List<Session> list) {

            }
        });

        merApp.accountService().addListener(new AccountChangeListener() {
            @Override
            public void onAccountChanged(AccountService accountService) {
                // Unlike the push callback, this one does not check isConnected, so every account
                // change that leaves a non-empty token calls connect with the new id and token.
                if (!TextUtils.isEmpty(merApp.accountService().token())) {
                    ChatKit.getInstance().connect(merApp.accountService().id() + "", merApp.accountService().token());
                }
            }

            @Override
            public void onProfileChanged(AccountService accountService) {

            }
        });

    }

    /**
     * Queries the total unread count asynchronously and mirrors it into the red dot for the "我的" /
     * "联系责任销售" pair.
     */
    private void reportUnreadCount() {
        ChatKit.getInstance().queryTotalUnread(new IMClient.ResultCallback() {
            @Override
            public void onResult(Object o) {
                // The cast passes null through. Unboxing null then throws inside handleCount's
                // try, and that exception is swallowed.
                handleCount((Integer) o);
            }

            public void handleCount(Integer count) {
                try {
                    // For example, a count of 3 adds a dependency whose DPObject has Type 3 and
                    // Content "3". A count of 0 or below removes the dependency.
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
