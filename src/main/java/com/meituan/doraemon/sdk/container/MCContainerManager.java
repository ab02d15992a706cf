/*
 * Process-wide singleton that tracks open mini-app pages and reacts to login, logout and mini-app
 * reload broadcasts. The private constructor registers an event receiver for three actions.
 * handleAction moves each incoming action onto the UI thread, where login becomes a forced reload
 * of every tracked page and logout closes them all. Pages register through pageEnter and pageExit,
 * which only forward to the page list, so those calls must run on the UI thread or they are logged
 * and dropped.
 */
package com.meituan.doraemon.sdk.container;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.event.ActionFilter;
import com.meituan.doraemon.api.event.IMCEventHandle;
import com.meituan.doraemon.api.event.MCEmitEvent;
import com.meituan.doraemon.api.router.MCEventRouter;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.sdk.base.LoginStatus;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MCContainerManager {
    private final MCMiniAppPageManager pageManager = new MCMiniAppPageManager();
    private final MCEmitEvent emitEvent;

    static {
        PaladinResources.record("a2f243e0e6175b41d6a3d39429917660");
    }

    private MCContainerManager() {
        // The receiver is registered here, once, when the holder class builds the singleton.
        // Nothing in this class unregisters it, so the instance keeps receiving these actions for
        // as long as it lives.
        emitEvent = new MCEmitEvent(MCEventRouter.getInstance().generateVirtualId(),
                new IMCEventHandle() {
                    @Override
                    public void process(final String action, final Map<String, Object> params) {
                        handleAction(action, params);
                    }
                }, new ActionFilter() {
            @Override
            public List<String> getActions() {
                return Arrays.asList("app:login", "app:logout", "miniapp:reload");
            }

            @Override
            public boolean filter(String action) {
                return true;
            }
        });
        emitEvent.registerReceiver();
    }

    /**
     * Holder idiom: the JVM initialises this nested class on the first shareInstance call. Class
     * loading guarantees that one manager is built and one receiver registered, even across
     * threads.
     */
    private static class SingletonInstance {
        private static final MCContainerManager instance = new MCContainerManager();
    }

    public static MCContainerManager shareInstance() {
        return SingletonInstance.instance;
    }

    public void pageEnter(@NonNull IMimiAppPage page) {
        pageManager.add(page);
    }

    public void pageExit(@NonNull IMimiAppPage page) {
        pageManager.remove(page);
    }

    private void handleAction(final String action, final Map<String, Object> params) {
        // Events may be delivered on any thread, but the page list refuses add and remove off the
        // UI thread, so every action is posted there first.
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case "app:login":
                        LoginStatus loginStatusIn = new LoginStatus();
                        loginStatusIn.hasLogin = true;
                        onLoginStatusChanged(loginStatusIn);
                        break;

                    case "app:logout":
                        LoginStatus loginStatusOut = new LoginStatus();
                        loginStatusOut.hasLogin = false;
                        onLoginStatusChanged(loginStatusOut);
                        break;
                    case "miniapp:reload":
                        // A reload with null params is ignored. A missing miniAppid reaches
                        // reloadMiniApp as null and is dropped there.
                        if (params != null) {
                            reloadMiniApp((String)params.get("miniAppid"));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Login puts force=true in a fresh Bundle and reloads every tracked page with it. Logout
     * closes every page and empties the list.
     */
    public void onLoginStatusChanged(@NonNull LoginStatus loginStatus) {
        if (loginStatus.hasLogin) {
            Bundle params = new Bundle();
            params.putBoolean("force", true);
            pageManager.reload(params);
        } else {
            pageManager.closeAllPages();
        }
    }

    /**
     * Null ids are ignored. pageManager.reload hands this same bundle, carrying the id under
     * miniAppid, to every tracked page, not just one.
     */
    public void reloadMiniApp(String miniAppid) {
        if (miniAppid == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("miniAppid", miniAppid);
        pageManager.reload(params);
    }
}
