/*
 * Process-wide singleton that caches login state for one account provider. setAccountProvider
 * installs the provider once and calls update. update refreshes, on a background thread, an atomic
 * login flag and the cached user id. Login and logout arrive as direct calls or as
 * "app:login"/"app:logout" router events, caught by emitEvent. isLogin and getUserId answer from
 * the cache. The other queries go straight to the provider and so need setAccountProvider to have
 * run first.
 */
package com.meituan.doraemon.account;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.container.event.ActionFilter;
import com.meituan.doraemon.container.event.IMCEventHandle;
import com.meituan.doraemon.container.event.MCEmitEvent;
import com.meituan.doraemon.debug.MCDebug;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.merchant.IGetMerchantInfoCallback;
import com.meituan.doraemon.router.MCEventRouter;
import com.meituan.doraemon.thread.MCThreadUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MCAccountManager implements IAccountEvent, IAccountProvider {
    static {
        b.a("8cb5131d57b1af260ae626a9db9fde22");
    }

    /**
     * Set once by setAccountProvider and never replaced.
     */
    private AbstractAccountProvider provider;

    private String userId;


    /**
     * False until the first update task has run, whatever the provider itself reports.
     */
    private AtomicBoolean isLogin = new AtomicBoolean(false);


    private MCAccountManager() {
        // emitEvent is declared below, but all field initialisers run before this body, so it is
        // already built when registered.
        emitEvent.registerReceiver();
    }

    public static MCAccountManager instance() {
        return SingletonInstance.instance;
    }

    /**
     * Its filter accepts every action, so handleAction sees all of the login and logout events the
     * ActionFilter subscribes to.
     */
    private MCEmitEvent emitEvent = new MCEmitEvent(MCEventRouter.getInstance().generateVirtualId(), new IMCEventHandle() {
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
            return true;
        }
    });

    private void handleAction(String action, Map<String, Object> params) {
        switch (action) {
            case "app:login":
                onLogin();
                break;
            case "app:logout":
                onLogout();
                break;
        }
    }

    public void setAccountProvider(@NonNull AbstractAccountProvider provider) {
        // A second call is ignored in release builds and throws in debug builds, so the first
        // provider stays in place.
        if (this.provider == null) {
            this.provider = provider;
            if (this.provider instanceof IBindAccountEvent) {
                ((IBindAccountEvent) this.provider).bindAccountEvent(this);
            }
            // Bind happens before update so that login events the provider raises reach this
            // manager from the start.
            update();
        } else {
            if (MCDebug.isDebug()) {
                throw new UnsupportedOperationException("MCAccountManager already set");
            }
        }
    }

    /**
     * It shares a lock with getUserId, so a reader never sees a half-finished update. The provider
     * is asked only while the flag is true; otherwise the id becomes null.
     */
    private synchronized void setUserId() {
        if (isLogin.get()) {
            userId = provider.getUserId();
        } else {
            userId = null;
        }
    }

    @Override
    public synchronized String getUserId() {
        return userId;
    }

    @Override
    public String getLoginToken() {
        return provider.getLoginToken();
    }

    @Override
    public String accountType() {
        return provider.accountType();
    }

    @Override
    public boolean isLogin() {
        return isLogin.get();
    }

    @Override
    public void getUserInfo(@NonNull IGetUserInfoCallback callback) {
        // This fails fast with code 1005 and its ErrorCodeMsg text, so the provider is never asked
        // while the cache says logged out.
        if (!isLogin()) {
            callback.onFail(ErrorCodeMsg.BASIC_ERROR_CODE_NO_LOGIN, ErrorCodeMsg.getMsg(ErrorCodeMsg.BASIC_ERROR_CODE_NO_LOGIN));
        } else {
            provider.getUserInfo(callback);
        }
    }

    @Override
    public void logout(@NonNull ILogoutCallback callback) {
        provider.logout(callback);
    }

    @Override
    public void onLogin() {
        update();
        MCLog.logan("onLogin");
    }

    @Override
    public void onLogout() {
        // The flag is cleared at once on the caller's thread, but userId is cleared later in the
        // background. Until then, getUserId can still return the old id.
        isLogin.set(false);
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                setUserId();
            }
        });
        MCLog.logan("onLogout");
    }

    public void getMerchantInfo(@NonNull IGetMerchantInfoCallback callback) {
        provider.getMerchantInfo(callback);
    }

    /**
     * The refresh runs asynchronously, so isLogin and getUserId may return stale values until the
     * task completes.
     */
    public void update() {
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                isLogin.set(provider.isLogin());
                setUserId();
            }
        });
    }

    /**
     * The holder class is loaded on first use of instance(), which gives lazy, one-time
     * construction without explicit locking.
     */
    private static class SingletonInstance {
        private static final MCAccountManager instance = new MCAccountManager();
    }
}
