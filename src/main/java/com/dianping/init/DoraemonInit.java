package com.dianping.init;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.accountservice.AccountChangeListener;
import com.dianping.accountservice.AccountService;
import com.dianping.accountservice.LoginResultListener;
import com.dianping.app.DPApplication;
import com.dianping.app.DeviceInfo;
import com.dianping.base.app.MerApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.debug.utils.DebugWindowUtils;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.prenetwork.Logger;
import com.dianping.prenetwork.PrefetchManager;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.LogoutHelper;
import com.dianping.utils.LogoutListener;
import com.dianping.init.base.BaseInit;
import com.meituan.android.mrn.config.CityProvider;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.downgrade.MRNDownGradeConfig;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.account.AbstractAccountProvider;
import com.meituan.doraemon.api.account.IAccountEvent;
import com.meituan.doraemon.api.account.IGetUserInfoCallback;
import com.meituan.doraemon.api.account.ILoginCallback;
import com.meituan.doraemon.api.account.ILogoutCallback;
import com.meituan.doraemon.api.account.MCUserInfo;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.bean.ScanCodeInfo;
import com.meituan.doraemon.api.merchant.IGetMerchantInfoCallback;
import com.meituan.doraemon.api.merchant.MCMerchantInfo;
import com.meituan.doraemon.api.share.IShareAdapter;
import com.meituan.doraemon.api.share.MCShareInfo;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.account.IPCMainAccountProviderWrapper;
import com.meituan.doraemon.sdk.debug.IMCDebugAdapter;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.launcher.MCLauncher;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.doraemon.sdk.provider.IPushTokenProvider;
import com.meituan.uuid.GetUUID;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.util.ShareState;
import com.sankuai.android.share.util.TextViewUtil;
import com.sankuai.meituan.router.HookRouteManager;
import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class DoraemonInit extends BaseInit {

    static {
        PaladinResources.init("bc68ef1ea373452031ec6fbdd4f3f152");
    }

    @Override
    public void init(Application application) {
        super.init(application);
        // Any other process returns here before any setting below is applied, so each step that
        // follows runs only in the main or mini-app process.
        if (!MCProcessManager.isMainProcess(application) && !MCProcessManager.isMiniAppProcess(application)) {
            //Doraemon环境、日志、SDK相关初始化放在主进程及Doraemon进程即可
            return;
        }

        // ServiceLoader is initialised here only if nothing has done so yet; errors reported to
        // the listener are dropped.
        if (!ServiceLoader.isInitialized()) {
            ServiceLoader.init(application, new ServiceLoader.ErrorListener2() {
                @Override
                public void onError(Throwable throwable) {

                }
            });
        }

        // Logan logging is allowed outside the main process, which matters because this init also
        // runs in the mini-app process.
        MCEnviroment.setLoganSupportInSubProcess(true);
        MCEnviroment.setScanCodeInfo(createQrScanInfo());
        MCEnviroment.setFmpProvider(FmpConfigProvider.getInstance());
        MCEnviroment.setChannel(DeviceInfo.getChannel());
        MCEnviroment.setVersionCode(DeviceInfo.getVersionCode());
        MCEnviroment.setBuildNumber(DeviceInfo.getTouchVersion());
        MCEnviroment.setPerfAppName("_dpmerchant_android");
        MCEnviroment.setPerfAppToken("YOUR_PERF_APP_TOKEN");
        MCEnviroment.setPerfDebugAppName("dpmerchant_android_debug");
        MCEnviroment.setPerfDebugAppToken("YOUR_PERF_DEBUG_APP_TOKEN");
        // City ids are fixed values here, not read from location: selected city 0 and location
        // city 1.
        MCEnviroment.setSelectCityId(0);
        MCEnviroment.setLocationCityId(1);
        // This cast requires the application to be a DPApplication.
        MCEnviroment.setMApiService(((DPApplication) application).mapiService());
        // MRN's requests (its bundle update check) go through the app's network, as its mapi does
        MCEnviroment.setCallFactory(NVNetworkCallFactory.create(new NVDefaultNetworkService.Builder(application).enableMock(true).build()));
        MCEnviroment.setLocationAuthKey("YOUR_LOCATION_AUTH_KEY");
        // Internal-app mode here, and the MRN debug kit below, both follow the debug-window
        // switch, which EnvironmentInit enables for debuggable builds and disables otherwise.
        MCEnviroment.setInternalApp(DebugWindowUtils.isDebugWindowEnabled());
        MCEnviroment.setPushTokenProvider(new IPushTokenProvider() {
            @Override
            public String getPushToken() {
                // The push token is read on each call, so a token registered after startup is
                // still returned.
                return PushConfig.getPushToken(NovaApplication.instance());
            }
        });
        Environments.setDebugkitEnable(application, DebugWindowUtils.isDebugWindowEnabled());
        MCEnviroment.setShareAdapter(new IShareAdapter() {
            @Override
            public void toShare(Activity activity, MCShareInfo mcShareInfo) {
                // One share bean is built from the SDK's share info and used whichever channel is
                // chosen.
                ShareBaseBean qqBean = new ShareBaseBean(mcShareInfo.getTitle(), mcShareInfo.getDesc(), mcShareInfo.getUrl(), mcShareInfo.getImage());
                // The WeChat mini-program target is attached only when both id and path are
                // non-empty; either one alone is ignored.
                if (!TextUtils.isEmpty(mcShareInfo.getWxMiniId()) && !TextUtils.isEmpty(mcShareInfo.getWxMiniPath())) {
                    qqBean.setWxMiniId(mcShareInfo.getWxMiniId());
                    qqBean.setWxMiniPath(mcShareInfo.getWxMiniPath());
                }
                int channels = mcShareInfo.getChannels();
                // Channel 0 opens the share activity by URI. Values 1 to 5 share straight to one
                // type, e.g. 2 gives WEIXIN_CIRCLE and 5 gives SINA_WEIBO. Any other value keeps
                // the initial WEIXIN_FRIEDN.
                if (channels == 0) {
                    Intent intent = TextViewUtil.buildIntent(Uri.parse("imeituan://www.meituan.com/shareActivity"));
                    intent.putExtra("extra_share_data", qqBean);
                    // setPackage limits resolution of the intent to this app's own package.
                    intent.setPackage(activity.getPackageName());
                    activity.startActivity(intent);
                } else {
                    IShareBase.ShareType shareType = IShareBase.ShareType.WEIXIN_FRIEDN;
                    if (channels == 1) {
                        shareType = IShareBase.ShareType.WEIXIN_FRIEDN;
                    } else if (channels == 2) {
                        shareType = IShareBase.ShareType.WEIXIN_CIRCLE;
                    } else if (channels == 3) {
                        shareType = IShareBase.ShareType.QQ;
                    } else if (channels == 4) {
                        shareType = IShareBase.ShareType.QZONE;
                    } else if (channels == 5) {
                        shareType = IShareBase.ShareType.SINA_WEIBO;
                    }

                    // No listener is passed, so the outcome of the share is not reported back to
                    // the SDK.
                    ShareState.share(activity, shareType, qqBean, (OnShareListener) null);
                }
            }
        });

        //Doraemon SDK初始化
        MCLauncher.init(application, new MCLauncher.IEnvironment() {
            @Override
            public String getAppVersion() {
                return DeviceInfo.getVersionName();
            }

            @Override
            public String getUUID() {
                return GetUUID.getInstance().getUUID(MerApplication.instance());
            }

            @Override
            public String getFingerprint() {
                return com.dianping.util.DeviceInfo.getFingerprint("Doraemon");
            }

            @Override
            public AbstractAccountProvider getAccountProvider() {
                // Returns the shared provider, created on the first call with this application as
                // its context.
                return DoraemonAccountProvider.getInstance(application);
            }

            @Override
            public int getAppCatId() {
                // The same value 3 is reported as the app id in FmpInit.
                return 3;
            }

            @Override
            public String getAppName() {
                return "dpmerchant_android";
            }

            @Override
            public String getH5Url() {
                return "dpmer://web?url=";
            }

            @Override
            public String getMiniPrefix() {
                return "dpmer://";
            }

            @Override
            public String getNativePrefix() {
                return "dpmer://";
            }

            @Override
            public boolean isInitRenderEngine() {
                return false;
            }
        });
        // MRN's downgrade rules (Horn key "mrn_dg"), loaded in the main process as MRN's set-up does
        if (MCProcessManager.isMainProcess(application)) {
            // MRN downgrade rules are initialised and fetched only in the main process; the
            // mini-app process skips them.
            MRNDownGradeConfig.init(application);
            MRNDownGradeConfig.obtainConfig(application, new MRNDownGradeConfig.ConfigsParms() {
                @Override
                public String obtainCityId() {
                    // The city id comes from the MRN city provider's location city, as decimal
                    // text.
                    return String.valueOf(CityProvider.instance(application).getLocationCityID());
                }

                @Override
                public String obtainChannel() {
                    // The channel is always reported as release, also in debuggable builds.
                    return "release";
                }
            });
        }

        //调试adapter
        MCDebug.setDebugAdapter(new IMCDebugAdapter() {
            @Override
            public void gotoAppMock(Activity example) {
                // App mock goes through the QR scanner route with hideShop set to true.
                Uri value = Uri.parse("dpmer://qrscan");
                Intent intent = new Intent(Intent.ACTION_VIEW, value);
                intent.putExtra("hideShop", true);
                example.startActivity(intent);
            }

            @Override
            public void gotoChangeHost(Activity example) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://debug"));
                // CLEAR_TOP with NEW_TASK reuses an existing debug page in its task, closing the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setPackage(example.getPackageName());
                example.startActivity(intent);
            }

            @Override
            public Interceptor getHostInterceptor() {
                return null;
            }
        });
        //mrn预下载
        HookRouteManager.register(new HookRouteManager.ChainRouteHandler() {
            @Override
            protected String[] uriWithoutQueryFilter() {
                return new String[]{"dpmer://mrn"};
            }

            @Override
            protected boolean processIntent(Context context, Intent intent, int flags, Bundle options) {
                // Prefetching needs an Activity, so a start from any other context skips it but
                // still continues routing.
                if (context != null && context instanceof Activity) {
                    Uri uri = intent.getData();
                    Logger.log("Process MRN:" + uri.toString());
                    if (uri.toString().startsWith("dpmer://mrn")) {
                        PrefetchManager.prefetchUrl((Activity) context, uri.toString());
                    }
                }
                // Always hands on to the parent handler, so routing continues after any prefetch
                // call.
                return super.processIntent(context, intent, flags, options);
            }
        });
    }

    @Override
    public String tag() {
        return "DoraemonInit";
    }

    private static ScanCodeInfo createQrScanInfo() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("dpmer://qrscan"));
        intent.putExtra("from", "js");
        ScanCodeInfo scanCodeInfo = new ScanCodeInfo(intent, "qrcode");
        return scanCodeInfo;
    }

    private static class DoraemonAccountProvider extends AbstractAccountProvider {
        /**
         * volatile together with the locked second null check in getInstance lets only one
         * provider be created, and other threads see it fully built.
         */
        private static volatile DoraemonAccountProvider instance;

        /**
         * The context from the first call is kept; later calls return the same instance and ignore
         * their argument.
         */
        static DoraemonAccountProvider getInstance(Context context) {
            if (instance == null) {
                synchronized (DoraemonAccountProvider.class) {
                    if (instance == null) {
                        instance = new DoraemonAccountProvider(context);
                    }
                }
            }
            return instance;
        }

        private Context context;

        private volatile IAccountEvent accountEvent;

        private DoraemonAccountProvider(Context context) {
            this.context = context;
            // Registered once, when the singleton is built. A change with account data and a
            // non-empty token is sent as a login; anything else, including a null service, is sent
            // as a logout.
            MerBaseApplication.instance().accountService().addAccountListener(new AccountChangeListener() {
                @Override
                public void onAccountChanged(AccountService arg0) {
                    if (arg0 != null && arg0.getAccountData() != null && !TextUtils.isEmpty(arg0.getAccountToken())) {
                        accountEvent.onLogin();
                    } else {
                        accountEvent.onLogout();
                    }
                }

                @Override
                public void onProfileChanged(AccountService arg0) {
                }
            });
            accountEvent = new IPCMainAccountProviderWrapper(this);
        }

        @Override
        public String getUserId() {
            // The SDK's user id is the shop account id as text.
            return MerBaseApplication.instance().accountService().shopAccountId() + "";
        }

        @Override
        public boolean isLogin() {
            // Login state is judged by a non-empty edper value, the same value getLoginToken
            // returns.
            return !TextUtils.isEmpty(MerBaseApplication.instance().accountService().edper());
        }

        @Override
        public String getLoginToken() {
            return MerBaseApplication.instance().accountService().edper();
        }

        @Override
        public void getUserInfo(@NonNull IGetUserInfoCallback iGetUserInfoCallback) {
            // A missing account service fails with code 1009 and the library's message for it.
            // Otherwise the user info is filled in and success is reported on the calling thread.
            DefaultAccountService account = MerBaseApplication.instance().accountService();
            if (account == null) {
                iGetUserInfoCallback.onFail(1009, ErrorCodeMsg.getMsg(1009));
                return;
            }
            MCUserInfo mcUserInfo = new MCUserInfo();
            mcUserInfo.setToken(account.edper());
            mcUserInfo.setAccountId(account.shopAccountId() + "");
            mcUserInfo.setUserName(account.accountName());
            // The mobile number is read from the PhoneNo key of the account data.
            mcUserInfo.setMobile(account.getAccountData().getString("PhoneNo"));
            mcUserInfo.setInterCode(account.countryCode());
            JSONObject expandJSON = new JSONObject();
            try {
                // userType and customerId go into an extra JSON string; if a put fails, the string
                // is sent with whatever was added before it.
                expandJSON.put("userType", MerBaseApplication.instance().accountService().userType());
                expandJSON.put("customerId", MerBaseApplication.instance().accountService().customerId());
            } catch (JSONException e) {
            }
            mcUserInfo.setExpandJSONStr(expandJSON.toString());
            iGetUserInfoCallback.onSuccess(mcUserInfo);
        }

        @Override
        public void logout(int i, @NonNull final ILogoutCallback iLogoutCallback) {
            // The SDK callback completes when logout2 signals that logout has finished.
            LogoutHelper.logout2(context, new LogoutListener() {
                @Override
                public void onLogoutFinished() {
                    iLogoutCallback.onSuccess();
                }
            });
        }

        @Override
        public void login(@NonNull final ILoginCallback callback) {
            // The SDK callback completes when the account service reports a successful login.
            MerBaseApplication.instance().accountService().login(new LoginResultListener() {
                @Override
                public void onLoginSuccess(AccountService arg0) {
                    callback.onSuccess();
                }
            });
        }

        @Override
        public void getMerchantInfo(@NonNull IGetMerchantInfoCallback callback) {
            MCMerchantInfo mcMerchantInfo = new MCMerchantInfo();
            // Merchant info comes from the shop config: shop id as the POI id, plus the full shop
            // name. Success is reported at once.
            mcMerchantInfo.setPoiId(MerBaseApplication.instance().shopConfig().shopId() + "");
            mcMerchantInfo.setMerchantName(MerBaseApplication.instance().shopConfig().shopFullName());
            callback.onSuccess(mcMerchantInfo);
        }
    }
}
