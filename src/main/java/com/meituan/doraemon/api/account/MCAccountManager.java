/*
 * Wraps an AbstractAccountProvider, caches its login flag and user id, and keeps that cache in
 * step with app login and logout events. The constructor binds itself to the provider when the
 * provider supports it, then schedules the first cache refresh. It also subscribes to the
 * "app:login" and "app:logout" actions through MCEmitEvent. isLogin and getUserId read the cache,
 * while token, account type, user info, merchant info, login and logout go straight to the
 * provider.
 */
package com.meituan.doraemon.api.account;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.event.ActionFilter;
import com.meituan.doraemon.api.event.IMCEventHandle;
import com.meituan.doraemon.api.event.MCEmitEvent;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.merchant.IGetMerchantInfoCallback;
import com.meituan.doraemon.api.router.MCEventRouter;
import com.meituan.doraemon.api.thread.MCThreadUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 账号管理代理类
 */
public final class MCAccountManager implements IAccountEvent, IAccountProvider {

    /**
     * Cached user id; null until the first refresh Runnable has run, and "" after logout.
     */
    private AtomicReference<String> userId = new AtomicReference<>();
    private AbstractAccountProvider provider;
    /**
     * Cached login flag read by isLogin; it starts false and is set only by the refresh and logout
     * Runnables.
     */
    private AtomicBoolean isLogin = new AtomicBoolean(false);
    private MCEmitEvent emitEvent;

    static {
        b.a("b6df316173f63d072318a5797e163e7b");
    }

    public MCAccountManager(AbstractAccountProvider userAccount) {

        this.provider = userAccount;
        // Providers implementing IBindAccountEvent get this manager as their listener, so they can
        // report login changes by calling onLogin or onLogout on it.
        if (provider instanceof IBindAccountEvent) {
            ((IBindAccountEvent) provider).bindAccountEvent(this);
        }
        update();

        emitEvent = new MCEmitEvent(MCEventRouter.getInstance().generateVirtualId(), new IMCEventHandle() {
            @Override
            public void process(String action, Map<String, Object> params) {
                handleAction(action, params);
            }
        }, new ActionFilter() {
            @Override
            public List<String> getActions() {
                return Arrays.asList("app:login", "app:logout");
            }

            @Override
            public boolean filter(String action) {
                // Accepts every action; handleAction still ignores any name other than the two
                // listed above.
                return true;
            }
        });
        emitEvent.registerReceiver();
    }

    private void handleAction(String action, Map<String, Object> params) {
        switch (action) {
            case "app:login" :
                onLogin();
                break;
            case "app:logout" :
                onLogout();
                break;
            default :
                break;
        }
    }

    private void setUserId() {
        userId.set(this.provider.getUserId());
    }

    /**
     * 获取 userid 字符串
     *
     * @return
     */
    @Override
    public String getUserId() {
        return userId.get();
    }

    @Override
    public String getLoginToken() {
        // Unlike getUserId and isLogin, this reads the provider directly, so it can differ from
        // the cached state until the next refresh.
        return provider.getLoginToken();
    }

    @Override
    public String accountType() {
        return this.provider.accountType();
    }

    /**
     * 是否已经完成登录操作
     *
     * @return
     */
    @Override
    public boolean isLogin() {
        return isLogin.get();
    }

    /**
     * 获取用户信息
     *
     * @param callback
     */
    @Override
    public void getUserInfo(@NonNull IGetUserInfoCallback callback) {
        provider.getUserInfo(callback);
    }

    @Override
    public void logout(@NonNull int type, ILogoutCallback logoutCallback) {
        provider.logout(type, logoutCallback);
    }

    /**
     * 登录接口调用 责任转换给提供方
     *
     * @param loginCallback
     */
    @Override
    public void login(@NonNull ILoginCallback loginCallback) {
        provider.login(loginCallback);
    }

    /**
     * 登录事件：同步登录状态
     */
    @Override
    public void onLogin() {
        // Re-reads the flag and id from the provider; the event's params are never passed here, so
        // any payload is ignored.
        update();
        MCLog.logan("onLogin");
    }

    /**
     * 登出事件：清除登录状态
     */
    @Override
    public void onLogout() {
        // The provider is not consulted here; the cache is simply reset, so isLogin reports false
        // even if the provider still holds a token.
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                isLogin.set(false);
                userId.set("");
            }
        });
        MCLog.logan("onLogout");
    }

    /**
     * 获取商户信息
     *
     * @param callback
     */
    public void getMerchantInfo(@NonNull IGetMerchantInfoCallback callback) {
        provider.getMerchantInfo(callback);
    }

    /**
     * 同步数据
     */
    public void update() {
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Both values are read from the provider when the Runnable runs, not when update
                // was called.
                isLogin.set(provider.isLogin());
                setUserId();
            }
        });
    }

}
