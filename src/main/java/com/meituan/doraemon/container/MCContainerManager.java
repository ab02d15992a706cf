/*
 * Process-wide singleton that tracks open mini app pages through MCMiniAppPageManager and turns
 * app-wide events into page actions. It listens for "app:login", "app:logout" and "miniapp:reload"
 * through an MCEmitEvent registered at construction. Each event is handled on the UI thread, where
 * login force-reloads every page, logout closes them all, and a reload event restarts the pages
 * running the given id.
 */
package com.meituan.doraemon.container;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.LoginStatus;
import com.meituan.doraemon.container.event.ActionFilter;
import com.meituan.doraemon.container.event.IMCEventHandle;
import com.meituan.doraemon.container.event.MCEmitEvent;
import com.meituan.doraemon.router.MCEventRouter;
import com.meituan.doraemon.thread.MCThreadUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 管理Mini App Container 组件栈实例
 */
public class MCContainerManager {

    static {
        b.a("03ce2c1def36f41d135ce4365ea45cf8");
    }

    /**
     * Holder idiom: the instance is created on the first shareInstance call, under JVM
     * class-initialisation locking.
     */
    private static class SingletonInstance {
        private static final MCContainerManager instance = new MCContainerManager();
    }

    private MCContainerManager() {
        // Field initialisers run before the constructor body, so emitEvent is already built here
        // although it is declared further down.
        emitEvent.registerReceiver();
    }

    public static MCContainerManager shareInstance() {
        return SingletonInstance.instance;
    }

    private final MCMiniAppPageManager pageManager = new MCMiniAppPageManager();

    /**
     * record the entered mini app page
     */
    public void pageEnter(@NonNull IMimiAppPage pageRef) {
        pageManager.add(pageRef);
    }

    /**
     * pop mini app page manually
     */
    public void pageExit(@NonNull IMimiAppPage pageRef) {
        pageManager.remove(pageRef);
    }

    /**
     * filter accepts every notification name, so only the three action names returned by
     * getActions narrow what arrives.
     */
    private final MCEmitEvent emitEvent = new MCEmitEvent(MCEventRouter.getInstance().generateVirtualId(), new IMCEventHandle() {
        @Override
        public void process(final String action, final Map<String, Object> obj) {
            MCContainerManager.this.handleAction(action, obj);
        }
    }, new ActionFilter() {
        @Override
        public List<String> getActions() {
            return Arrays.asList("app:login", "app:logout",
                    "miniapp:reload");
        }

        @Override
        public boolean filter(String notifyName) {
            return true;
        }
    });

    private void handleAction(final String action, final Map<String, Object> obj) {
        // Hops to the UI thread because the page manager's add and remove ignore calls made on
        // other threads.
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case "app:login": {
                        LoginStatus status = new LoginStatus();
                        status.hasLogin = true;
                        onLoginStatusChanged(status);
                    }
                    break;
                    case "app:logout": {
                        LoginStatus status = new LoginStatus();
                        status.hasLogin = false;
                        onLoginStatusChanged(status);
                    }
                    break;
                    case "miniapp:reload": {
                        if (obj != null) {
                            // The value under "miniAppid" is cast to String, so a payload with any
                            // other type there throws inside the posted runnable.
                            reloadMiniApp((String) obj.get("miniAppid"));
                        }
                    }
                    break;
                }
            }
        });
    }

    /**
     * 当登录状态变化
     * @param loginStatus 登录状态对象
     */
    public void onLoginStatusChanged(@NonNull LoginStatus loginStatus) {
        // Login sends force=true, so checkReload accepts it on every page whatever its current id;
        // logout closes the pages instead.
        if (loginStatus.hasLogin) {
            Bundle data = new Bundle();
            data.putBoolean("force", true);
            pageManager.reload(data);
        } else {
            pageManager.closeAllPages();
        }
    }

    /**
     * 重新加载指定的小程序
     * 如果miniAppId为null，不reload页面
     * @param miniAppId 小程序id
     */
    public void reloadMiniApp(String miniAppId) {
        // The bundle carries only the id without force, so only pages whose running id equals it
        // pass checkReload.
        if (miniAppId == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("miniAppid", miniAppId);
        pageManager.reload(bundle);
    }
}
