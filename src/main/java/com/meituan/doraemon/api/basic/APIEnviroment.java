/*
 * Process-wide singleton that forwards each environment query to the AbsAPIEnviroment passed to
 * init and adds an account layer on top. Until init supplies a delegate, the getters return null,
 * 0 or false; getSelectCityId instead falls back to the inherited "0". Each account method first
 * calls initAccount, which lazily builds one MCAccountManager from the delegate's account
 * provider. isLogin, getUserId and the callback methods then go through that manager, and they
 * fail or return defaults when no provider is available.
 */
package com.meituan.doraemon.api.basic;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.ab.IMCCustomAB;
import com.meituan.doraemon.api.account.AbstractAccountProvider;
import com.meituan.doraemon.api.account.IGetUserInfoCallback;
import com.meituan.doraemon.api.account.ILoginCallback;
import com.meituan.doraemon.api.account.ILogoutCallback;
import com.meituan.doraemon.api.account.MCAccountManager;
import com.meituan.doraemon.api.bean.ScanCodeInfo;
import com.meituan.doraemon.api.merchant.IGetMerchantInfoCallback;
import com.meituan.doraemon.api.net.interceptors.MCRequestInterceptor;
import com.meituan.doraemon.api.share.IShareAdapter;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.List;
import java.util.Map;

public class APIEnviroment extends AbsAPIEnviroment {

    static {
        b.a("d841fa16919b092d0e8c83cdcdde1eaa");
    }

    /**
     * Delegate set by init; each overridden getter checks it for null before use, and
     * isInitialized reports whether it is set.
     */
    private AbsAPIEnviroment apiEnviroment;
    private static APIEnviroment sInstance;


    // account
    private volatile MCAccountManager accountManager;

    private APIEnviroment() {

    }

    /**
     * Synchronized so concurrent first calls create only one instance; the private constructor
     * forces all access through here.
     */
    public synchronized static APIEnviroment getInstance() {
        if (sInstance == null) {
            sInstance = new APIEnviroment();
        }
        return sInstance;
    }

    /**
     * May be called again to swap the delegate: the old manager is dropped and initAccount builds
     * a new one from the new delegate's provider, so cached login state is re-read rather than
     * carried over.
     */
    public void init(AbsAPIEnviroment absAPIEnviroment) {
        this.apiEnviroment = absAPIEnviroment;
        if (accountManager != null) {
            accountManager = null;
        }
        // If the new delegate has no provider yet, accountManager stays null and each later
        // account call retries initAccount.
        initAccount();
    }

    public boolean isInitialized() {
        final boolean isInitialized = apiEnviroment != null;
        return isInitialized;
    }

    @Override
    public String getAppVersion() {
        String appVersion = null;
        if (apiEnviroment != null) {
            appVersion = apiEnviroment.getAppVersion();
        }
        return appVersion;
    }

    @Override
    public String getDoraemonVersion() {
        String doraemonVersion = null;
        if (apiEnviroment != null) {
            doraemonVersion = apiEnviroment.getDoraemonVersion();
        }
        return doraemonVersion;
    }

    @Override
    public int getAppCatId() {
        int catId = 0;
        if (apiEnviroment != null) {
            catId = apiEnviroment.getAppCatId();
        }
        return catId;
    }

    @Override
    public String getChannel() {
        String channel = null;
        if (apiEnviroment != null) {
            channel = apiEnviroment.getChannel();
        }
        return channel;
    }

    @Override
    public String getUUID() {
        String uuid = null;
        if (apiEnviroment != null) {
            uuid = apiEnviroment.getUUID();
        }
        return uuid;
    }

    @Override
    public String getFingerprint() {
        String fingerprint = null;
        if (apiEnviroment != null) {
            fingerprint = apiEnviroment.getFingerprint();
        }
        return fingerprint;
    }

    @Override
    public IMCCustomAB getMCCustomAB() {
        IMCCustomAB ab = null;
        if (apiEnviroment != null) {
            ab = apiEnviroment.getMCCustomAB();
        }
        return ab;
    }

    @Override
    public boolean isDebug() {
        boolean isDebug = false;
        if (apiEnviroment != null) {
            isDebug = apiEnviroment.isDebug();
        }
        return isDebug;
    }

    @Override
    public void addNetCacheInfo(String mAppKey, long id, Map bundleMap, Map moduleMap) {
        // Without a delegate the cache info is dropped without notice.
        if (apiEnviroment != null) {
            apiEnviroment.addNetCacheInfo(mAppKey, id, bundleMap, moduleMap);
        }
    }

    @Override
    public ScanCodeInfo getScanCodeInfo() {
        ScanCodeInfo scanCodeInfo = null;
        if (apiEnviroment != null) {
            scanCodeInfo = apiEnviroment.getScanCodeInfo();
        }
        return scanCodeInfo;
    }

    @Override
    public IShareAdapter getShareAdapter() {
        IShareAdapter shareAdapter = null;
        if (apiEnviroment != null) {
            shareAdapter = apiEnviroment.getShareAdapter();
        }
        return shareAdapter;
    }

    @Override
    public MApiService getMApiService() {
        MApiService mApiService = null;
        if (apiEnviroment != null) {
            mApiService = apiEnviroment.getMApiService();
        }
        return mApiService;
    }

    @Override
    public MiniAppEviroment getMiniAppEviroment(Object observer) {
        // The observer is passed through unchanged. Without a delegate this returns null rather
        // than the shared default built by AbsAPIEnviroment, because the inherited method is not
        // called.
        MiniAppEviroment miniEnv = null;
        if (apiEnviroment != null) {
            miniEnv = apiEnviroment.getMiniAppEviroment(observer);
        }
        return miniEnv;
    }

    @Override
    public Context getAppContext() {
        Context context = null;
        if (apiEnviroment != null) {
            context = apiEnviroment.getAppContext();
        }
        return context;
    }

    @Override
    public String getLocationAuthKey() {
        String authkey = null;
        if (apiEnviroment != null) {
            authkey = apiEnviroment.getLocationAuthKey();
        }
        return authkey;
    }

    @Override
    public String getAppSwimlane() {
        String swimlane = null;
        if (apiEnviroment != null) {
            swimlane = apiEnviroment.getAppSwimlane();
        }
        return swimlane;
    }

    @Override
    public Map<String, MCRequestInterceptor> getChannelRequestInterceptor() {
        Map<String, MCRequestInterceptor> map = null;
        if (apiEnviroment != null) {
            map = apiEnviroment.getChannelRequestInterceptor();
        }
        return map;
    }

    @Override
    public Interceptor getDebugHostInterceptor() {
        Interceptor interceptor = null;
        if (apiEnviroment != null) {
            interceptor = apiEnviroment.getDebugHostInterceptor();
        }
        return interceptor;
    }

    @Override
    public String getSelectCityId() {
        String cityId = null;
        if (apiEnviroment != null) {
            cityId = apiEnviroment.getSelectCityId();
        } else {
            // Without a delegate this getter returns AbsAPIEnviroment's "0" instead of null.
            cityId = super.getSelectCityId();
        }
        return cityId;
    }

    @Override
    public String getH5Url() {
        String h5 = null;
        if (apiEnviroment != null) {
            h5 = apiEnviroment.getH5Url();
        }
        return h5;
    }

    @Override
    public String getNativePrefix() {
        String prefix = null;
        if (apiEnviroment != null) {
            prefix = apiEnviroment.getNativePrefix();
        }
        return prefix;
    }

    @Override
    public String getMiniPrefix() {
        String prefix = null;
        // Uses the delegate's getMiniPrefix, which by default equals its native prefix; without a
        // delegate the result is null.
        if (apiEnviroment != null) {
            prefix = apiEnviroment.getMiniPrefix();
        }
        return prefix;
    }

    @Override
    public void removeMiniAppEviroment(Object observer) {
        if (apiEnviroment != null) {
            apiEnviroment.removeMiniAppEviroment(observer);
        }
    }

    @Override
    public boolean isMulProcess() {
        boolean isMulProcess = false;
        if (apiEnviroment != null) {
            isMulProcess = apiEnviroment.isMulProcess();
        }
        return isMulProcess;
    }

    @Override
    public AbstractAccountProvider getAccountProvider(){
        // Gives the delegate's raw provider; callers using it directly bypass the manager's cached
        // login flag and user id.
        if (apiEnviroment != null) {
            return apiEnviroment.getAccountProvider();
        }
        return null;
    }
    
    @Override
    public boolean isMainProcess() {
        boolean isMainProcess = false;
        if (apiEnviroment != null) {
            isMainProcess = apiEnviroment.isMainProcess();
        }
        return isMainProcess;
    }

    @Override
    public List<MCBaseModule> getCustomMCModuleList(MCContext context) {
        List<MCBaseModule> list = null;
        if (apiEnviroment != null) {
            list = apiEnviroment.getCustomMCModuleList(context);
        }
        return list;
    }

    /*账户系统api定义*/
    public String getUserId() {
        // Calling initAccount first means a provider that becomes available after init is picked
        // up on first use. Example: before init it does nothing, accountManager stays null, and
        // this returns null.
        initAccount();
        String userId = null;
        if (accountManager != null) {
            userId = accountManager.getUserId();
        }
        return userId;
    }


    /**
     * 获取商户的信息
     *
     * @param callback
     */
    public void getMerchantInfo(IGetMerchantInfoCallback callback) {
        initAccount();
        if (accountManager != null) {
            accountManager.getMerchantInfo(callback);
        } else if (callback != null) {
            callback.onFail(1017, ErrorCodeMsg.getMsg(1017));
        }
    }

    /**
     * 获取用户的信息
     *
     * @param callback
     */
    public void getUserInfo(IGetUserInfoCallback callback) {
        initAccount();
        if (accountManager != null) {
            accountManager.getUserInfo(callback);
        } else if (callback != null) {
            callback.onFail(3500, ErrorCodeMsg.getMsg(3500));
        }
    }

    /**
     * 账号是否登陆
     *
     * @return
     */
    public boolean isLogin() {
        initAccount();
        boolean isLogin = false;
        if (accountManager != null) {
            // Reads the manager's cached flag, which is false until its first refresh Runnable has
            // run.
            isLogin = accountManager.isLogin();
        }
        return isLogin;
    }

    public void login(ILoginCallback iLoginCallback) {
        initAccount();
        // Without a manager the request is dropped and the callback is never called.
        if (accountManager != null) {
            accountManager.login(iLoginCallback);
        }
    }

    public void logout(int type, ILogoutCallback iLogoutCallback) {
        initAccount();
        // As in login, without a manager the callback is never called.
        if (accountManager != null) {
            accountManager.logout(type, iLogoutCallback);
        }
    }


    /**
     * Synchronized so concurrent account calls build at most one manager. A manager is built only
     * when none exists, a delegate is set and its provider is non-null; otherwise nothing changes
     * and the next account call tries again.
     */
    private synchronized void initAccount() {
        if (accountManager == null && apiEnviroment != null) {
            AbstractAccountProvider abstractAccountProvider = apiEnviroment.getAccountProvider();
            if (abstractAccountProvider != null) {
                accountManager = new MCAccountManager(abstractAccountProvider);
            } else {
                accountManager = null;
            }
        }
    }

}
