/*
 * Configures MCEnviroment and MCLauncher when init runs: the scan-code intent, perf names and
 * tokens, city ids, the API service, a share adapter, and launcher callbacks for account, device
 * identity and URL prefixes. The share adapter copies an MCShareInfo into a ShareHolder and either
 * opens the general share page or runs one channel's BaseShare. isMainProcess picks the account
 * source on each call: the MerchantAccountProvider singleton, backed by EPassportSDK and the
 * AccountService, in the main process, and IPCAccountProvider elsewhere. It also decides whether
 * MRN downgrade config is loaded. The Application passed in must be a DPApplication, since it is
 * cast to one.
 */
package com.dianping.init.secondary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.accountservice.AccountListener;
import com.dianping.accountservice.AccountService;
import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.base.app.MerApplication;
import com.dianping.base.push.pushservice.Push;
import com.dianping.init.MerMRNAppProvider;
import com.dianping.share.action.base.BaseShare;
import com.dianping.share.action.base.WXQShare;
import com.dianping.share.action.base.WXShare;
import com.dianping.share.action.base.WeiboShare;
import com.dianping.share.enums.ShareType;
import com.dianping.share.model.ShareHolder;
import com.dianping.share.model.WXMiniProgramShareObj;
import com.dianping.share.util.ShareUtil;
import com.dianping.util.DeviceUtils;
import com.dianping.utils.LogoutListener;
import com.dianping.utils.LogoutUtils;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.mrn.config.CityProvider;
import com.meituan.android.mrn.downgrade.MRNDownGradeConfig;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.account.AbstractAccountProvider;
import com.meituan.doraemon.account.IAccountEvent;
import com.meituan.doraemon.account.IGetUserInfoCallback;
import com.meituan.doraemon.account.ILogoutCallback;
import com.meituan.doraemon.account.IPCAccountProvider;
import com.meituan.doraemon.account.IPCMainAccountProviderWrapper;
import com.meituan.doraemon.account.MCUserInfo;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.launcher.MCLauncher;
import com.meituan.doraemon.merchant.IGetMerchantInfoCallback;
import com.meituan.doraemon.merchant.MCMerchantInfo;
import com.meituan.doraemon.scancode.bean.ScanCodeInfo;
import com.meituan.doraemon.share.IShareAdapter;
import com.meituan.doraemon.share.MCShareInfo;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.uuid.GetUUID;
import com.sankuai.meituan.serviceloader.a;

public class DoraemonInit extends AbsSecondarySdkInit {
    /**
     * Returned by getAppCatId below.
     */
    private static final int DP_M_APP_ID = 0x3;
    private static final String DP_M_APP_NAME = "dpmerchant_android";

    static {
        b.a("49019d7cc109501e16fc70652e424f69");
    }

    @Override
    public void init(Application app) {
        super.init(app);
        // a.a(app, ...) runs only when a.a() returns false; the callback's onError body is empty,
        // so any Throwable it receives is dropped.
        if (!a.a()) {
            a.a(app, new a.a_2() {
                @Override
                public void onError(Throwable e) {
                }
            });
        }
        MCEnviroment.setScanCodeInfo(buildScanCodeInfo());
        MCEnviroment.setFmpProvider(MerMRNAppProvider.instance());
        MCEnviroment.setChannel(Environment.source());
        MCEnviroment.setVersionCode(Environment.versionCode());
        MCEnviroment.setBuildNumber(Environment.buildNumber());
        MCEnviroment.setPerfAppName("_" + DP_M_APP_NAME);
        MCEnviroment.setPerfAppToken("YOUR_PERF_APP_TOKEN");
        MCEnviroment.setPerfDebugAppName(DP_M_APP_NAME + "_debug");
        MCEnviroment.setPerfDebugAppToken("YOUR_PERF_DEBUG_APP_TOKEN");
        // Both city ids are fixed values here; neither is read from CityProvider.
        MCEnviroment.setSelectCityId(0);
        MCEnviroment.setLocationCityId(1);
        // Throws ClassCastException if app is not a DPApplication.
        MCEnviroment.setMApiService(((DPApplication) app).mapiService());
        MCEnviroment.setLocationAuthKey("YOUR_LOCATION_AUTH_KEY");
        MCEnviroment.setShareAdapter(new IShareAdapter() {
            @Override
            public void toShare(Activity activity, MCShareInfo shareInfo) {
                final ShareHolder shareHolder = new ShareHolder();

                shareHolder.title = shareInfo.getTitle();
                shareHolder.desc = shareInfo.getDesc();
                shareHolder.imageUrl = shareInfo.getImage();
                shareHolder.webUrl = shareInfo.getUrl();

                // The mini-program payload is attached only when the mini id, image and mini path
                // are all non-empty; title, desc, image and web URL are copied regardless.
                if (!TextUtils.isEmpty(shareInfo.getWxMiniId())
                        && !TextUtils.isEmpty(shareInfo.getImage())
                        && !TextUtils.isEmpty(shareInfo.getWxMiniPath())) {
                    WXMiniProgramShareObj obj = new WXMiniProgramShareObj();
                    obj.webpageUrl = shareInfo.getUrl();
                    obj.userName = shareInfo.getWxMiniId();
                    obj.imageUrl = shareInfo.getImage();
                    obj.path = shareInfo.getWxMiniPath();
                    obj.withShareTicket = true;
                    shareHolder.wxMiniProgramShareObj = obj;
                }

                int channelFlag = shareInfo.getChannels();
                if (channelFlag == 0) { //全部渠道分享
                    ShareUtil.gotoShareTo(activity, Uri.parse("dpmer://shareto"), ShareType.APP, shareHolder, "", "", 0xff);
                } else { //指定渠道分享 e.g 微信
                    Class<? extends BaseShare> shareClazz = null;
                    if (channelFlag == 1) { //微信好友
                        shareClazz = WXShare.class;
                    } else if (channelFlag == 2) { //微信朋友圈
                        shareClazz = WXQShare.class;
                    } else if (channelFlag == 5) { //微博分享
                        shareClazz = WeiboShare.class;
                    }
                    BaseShare baseShare = null;
                    if (shareClazz != null) {
                        try {
                            // Reflection needs an accessible no-arg constructor; any failure is
                            // only printed and leaves baseShare null, which skips the share.
                            baseShare = shareClazz.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (baseShare != null) {
                        baseShare.share(activity, shareHolder);
                    }
                }
            }
        });
        MCLauncher.init(app, new MCLauncher.IEnvironment() {
            @Override
            public AbstractAccountProvider getAccountProvider() {
                // Evaluated on every call rather than cached, so each process gets the provider
                // matching the process it runs in.
                if (DoraemonInit.isMainProcess(app)) {
                    return MerchantAccountProvider.getInstance(app);
                }
                return IPCAccountProvider.getInstance();
            }

            @Override
            public String getSiua() {
                // If userIdentification throws or returns null the result is "", otherwise the
                // bytes are decoded with the platform default charset.
                byte[] mtGuardBytes = null;
                try {
                    // mtgurad会存在初始化失败的情况
                    mtGuardBytes = MTGuard.userIdentification();
                } catch (Exception ignore) {

                }
                return mtGuardBytes == null ? "" : new String(mtGuardBytes);
            }

            @Override
            public String getUUID() {
                return GetUUID.getInstance().getUUID(MerApplication.instance());
            }

            @Override
            public String getFingerprint() {
                return DeviceUtils.cxInfo("Doraemon");
            }

            @Override
            public String getAppVersion() {
                return Environment.versionName();
            }

            @Override
            public String getAppName() {
                return DP_M_APP_NAME;
            }

            @Override
            public String getH5Url() {
                // The prefix ends with an empty url= query parameter.
                return "dpmer://web?url=";
            }

            @Override
            public String getNativePrefix() {
                return "dpmer://";
            }

            @Override
            public String getMiniPrefix() {
                return "dpmer://";
            }

            @Override
            public int getAppCatId() {
                return DP_M_APP_ID;
            }

            @Override
            public boolean isInitRenderEngine() {
                return false;
            }
        });
        // Downgrade config is set up only in the main process; the city id is read from
        // CityProvider's location city each time the callback is asked, while the channel is the
        // fixed "release".
        if (isMainProcess(app)) {
            MRNDownGradeConfig.init(app);
            MRNDownGradeConfig.obtainConfig(app.getApplicationContext(), new MRNDownGradeConfig.ConfigsParms() {
                @Override
                public String obtainCityId() {
                    return String.valueOf(CityProvider.instance(app.getApplicationContext()).getLocationCityID());
                }

                @Override
                public String obtainChannel() {
                    return "release";
                }
            });
        }
    }

    @Override
    public String tag() {
        return "DoraemonInit";
    }

    /**
     * If Push.isMainProcess throws, the process is treated as the main one, which selects
     * MerchantAccountProvider and loads downgrade config.
     */
    private static boolean isMainProcess(Context context) {
        try {
            return Push.isMainProcess(context);
        } catch (Exception e) {
            return true;
        }
    }

    private static ScanCodeInfo buildScanCodeInfo() {
        Intent scanCodeIntent = new Intent(Intent.ACTION_VIEW);
        scanCodeIntent.setData(Uri.parse("dpmer://qrscan"));
        scanCodeIntent.putExtra("from", "js");
        return new ScanCodeInfo(scanCodeIntent, "qrcode");
    }

    /**
     * Serves account queries from EPassportSDK and relays AccountService login and logout changes
     * to accountEvent.
     */
    private static class MerchantAccountProvider extends AbstractAccountProvider {
        /**
         * Double-checked locking in getInstance relies on volatile so other threads never see a
         * partly built instance.
         */
        private static volatile MerchantAccountProvider merchantAccountProvider;
        private volatile IAccountEvent accountEvent;
        /**
         * Holds the context of the first getInstance call; later calls with another context reuse
         * it unchanged.
         */
        private Context context;

        private MerchantAccountProvider(Context context) {
            this.context = context;
            ((DPApplication) context).accountService().addListener(new AccountListener() {
                @Override
                public void onAccountChanged(AccountService service) {
                    if (service.profile() != null) {
                        accountEvent.onLogin();
                    } else {
                        accountEvent.onLogout();
                    }
                }

                @Override
                public void onProfileChanged(AccountService service) {

                }
            });
            // Login and logout events from the listener above are sent through this wrapper around
            // the provider.
            accountEvent = new IPCMainAccountProviderWrapper(this);
        }

        static MerchantAccountProvider getInstance(Context context) {
            // First check avoids locking once the singleton exists; the second, under the lock,
            // stops two threads from each building one.
            if (merchantAccountProvider == null) {
                synchronized (MerchantAccountProvider.class) {
                    if (merchantAccountProvider == null) {
                        merchantAccountProvider = new MerchantAccountProvider(context);
                    }
                }
            }
            return merchantAccountProvider;
        }

        @Override
        public void getUserInfo(@NonNull IGetUserInfoCallback callback) {
            // Fields come from the EPassport user and token; onSuccess is the only callback
            // invoked.
            MCUserInfo userinfo = new MCUserInfo();
            User user = EPassportSDK.getInstance().getUser(context);
            userinfo.setToken(EPassportSDK.getInstance().getToken(context));
            // Appending "" turns the biz account id into a String, e.g. 1234 becomes "1234".
            userinfo.setAccountId(user.getBizAcctId() + "");
            userinfo.setUserName(user.getName());
            userinfo.setMobile(user.getContact());
            callback.onSuccess(userinfo);
        }

        @Override
        public String getUserId() {
            return EPassportSDK.getInstance().getUser(context).getBizAcctId() + "";
        }

        @Override
        public void getMerchantInfo(@NonNull IGetMerchantInfoCallback callback) {
            // Merchant info is an empty MCMerchantInfo, with nothing filled in.
            callback.onSuccess(new MCMerchantInfo());
        }

        @Override
        public boolean isLogin() {
            // Logged in means the EPassport token is non-empty; a null or "" token gives false.
            return !TextUtils.isEmpty(EPassportSDK.getInstance().getToken(context));
        }

        @Override
        public String getLoginToken() {
            return EPassportSDK.getInstance().getToken(context);
        }

        @Override
        public void logout(@NonNull final ILogoutCallback callback) {
            // Maps LogoutUtils.unifylogout's outcome onto the container's callback.
            LogoutUtils.unifylogout(context, new LogoutListener() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override

                public void onFail() {
                    // Every failure is reported with code 1009 and the message ErrorCodeMsg holds
                    // for it.
                    callback.onFail(1009, ErrorCodeMsg.getMsg(1009));
                }
            });
        }
    }
}
