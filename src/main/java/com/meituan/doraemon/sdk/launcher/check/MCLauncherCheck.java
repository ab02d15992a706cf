/*
 * Runs a debug-only self-check of the container SDK's startup: a delay after checkInject is
 * called, it looks for injected host properties that are missing or malformed and for dependent
 * SDKs that do not report themselves initialized. Each finding goes through checkProperty, which
 * always reports it through MCLog and, when the finding is flagged as a failure, also appends a
 * cause@@@@description line to a per-process log file under the cache directory. initLogFile runs
 * before the checks because writeLogFile appends to the file it creates. Dependent SDKs are probed
 * through a lazily built map from an SDK class to an IMCCheckDependentSDKInit, and several of
 * these probes read private state by reflection.
 */
package com.meituan.doraemon.sdk.launcher.check;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.shield.framework.ShieldPlatformCustomization;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.StatisticsDelegate;
import com.meituan.android.mrn.config.MRNFmpHornConfig;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.paladin.b;
import com.meituan.android.time.SntpClock;
import com.meituan.doraemon.api.account.IGetUserInfoCallback;
import com.meituan.doraemon.api.account.MCUserInfo;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.merchant.IGetMerchantInfoCallback;
import com.meituan.doraemon.api.merchant.MCMerchantInfo;
import com.meituan.doraemon.api.storage.file.MCFileOperate;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.MiniAppEntryGrayHornV2;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.meituan.arbiter.hook.MTInstrumentation;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;
import com.sankuai.meituan.router.RouteInstrumentation;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MCLauncherCheck {
    /**
     * Delay in milliseconds (3 * 1000 = 3000) before the checks start, giving the host app time to
     * finish its own SDK setup first.
     */
    private final long DELAY_TIME = 3 * 1000L;
    /**
     * Built on the first checkDependentSDKInit call and reused after that; keyed by the SDK class
     * whose simple name appears in the failure cause.
     */
    private Map<Class, IMCCheckDependentSDKInit> sdkInitedRegister;
    /**
     * Per-process failure log; assigned by initLogFile and appended to by writeLogFile.
     */
    private File logFile;

    static {
        b.a("ecb571dc05bbdcea8b52d8a249148152");
    }

    public MCLauncherCheck() {
    }

    /**
     * Entry point; does nothing unless debug mode is on and the current process is either the main
     * process or the mini-app process.
     */
    public void checkInject() {
        if (!MCDebug.isDebug()) {
            return;
        }

        if (!MCProcessManager.isMainProcess(MCEnviroment.getAppContext())
                && !MCProcessManager.isMiniAppProcess(MCEnviroment.getAppContext())) {
            return;
        }

        MCLog.i("MCLauncherCheck", "进入MCLauncherCheck");
        // The delayed UI-thread post only supplies the 3-second wait; the checks themselves are
        // handed to MCThreadUtil.execute. The order inside matters: initLogFile deletes any old
        // log and creates a fresh one before any check can append to it.
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                MCThreadUtil.execute(new Runnable() {
                    @Override
                    public
                    void run() {
                        initLogFile();
                        MCLog.i("MCLauncherCheck", "检测注入的属性及能力");
                        checkInjectPropertiesAndCapacity();
                        MCLog.i("MCLauncherCheck", "检测依赖的SDK是否被初始化");
                        checkDependentSDKInit();
                    }
                });
            }
        }, DELAY_TIME);
    }

    /**
     * Each call passes the value or a derived boolean, a flag saying whether a miss is written to
     * the log file (true for required properties, false for optional ones), the formatted cause
     * and a description.
     */
    private void checkInjectPropertiesAndCapacity() {
        checkProperty(MCEnviroment.getUUID(), true, getFormatPropertyCause("UUID"), "必填");
        checkProperty(MCEnviroment.getFmpProvider(), false, getFormatPropertyCause("FmpProvider"), "可选，对bundle开启秒开率");
        checkProperty(MCEnviroment.getScanCodeInfo(), true, getFormatPropertyCause("ScanCodeInfo"), "必填，扫码相关");
        // The ScanCodeInfo sub-fields are checked only when the object exists, so a missing
        // ScanCodeInfo produces a single finding instead of also throwing.
        if (MCEnviroment.getScanCodeInfo() != null) {
            checkProperty(MCEnviroment.getScanCodeInfo().getIntent(), true, getFormatPropertyCause("ScanCodeInfo.Intent"), "必填，Intent属性未注入");
            checkProperty(MCEnviroment.getScanCodeInfo().getResultKey(), true, getFormatPropertyCause("ScanCodeInfo.ResultKey"), "必填，ResultKey属性未注入");
        }
        checkProperty(MCEnviroment.getChannel(), false, getFormatPropertyCause("Channel"), "可选，被mrn初始化使用");
        checkProperty(MCEnviroment.getVersionCode(), true, getFormatPropertyCause("VersionCode"), "必填");
        checkProperty(MCEnviroment.getBuildNumber(), false, getFormatPropertyCause("BuildNumber"), "可选");
        checkProperty(MCEnviroment.getPerfAppName(), true, getFormatPropertyCause("PerfAppName"), "必填");
        checkProperty(MCEnviroment.getPerfAppToken(), true, getFormatPropertyCause("PerfAppToken"), "必填");
        checkProperty(MCEnviroment.getPerfDebugAppName(), false, getFormatPropertyCause("PerfDebugAppName"), "可选");
        checkProperty(MCEnviroment.getPerfDebugAppToken(), false, getFormatPropertyCause("PerfDebugAppToken"), "可选");
        checkProperty(MCEnviroment.getLocationAuthKey(), true, getFormatPropertyCause("LocationAuthKey"), "必填");
        checkProperty(MCEnviroment.getShareAdapter(), true, getFormatPropertyCause("ShareAdapter"), "必填");
        checkProperty(MCEnviroment.getCallFactory(), false, getFormatPropertyCause("CallFactory"), "可选，用来初始化MRN中的CallFactory，如果是容器接管mrn初始化，请思考是否需要注入，开店宝使用了");
        // App id is valid only inside 1..999, for example 0 or 1000 both pass false and are logged
        // as a failure.
        checkProperty(MCEnviroment.getAppCatId() > 0 && MCEnviroment.getAppCatId() < 1000, true, getFormatPropertyCause("APPID"), "必填");
        // The native prefix must be non-null, contain a scheme separator "://" and must not end
        // with "doraemon".
        checkProperty(MCEnviroment.getNativePrefix() != null
                && MCEnviroment.getNativePrefix().contains("://")
                && !MCEnviroment.getNativePrefix().endsWith("doraemon"), true, getFormatPropertyCause("NativePrefix"), "必填，不是标准的Native Scheme");
        // The H5 url must start with the native prefix and end with "?url=", so a target url can
        // be appended to it directly.
        checkProperty(MCEnviroment.getAppH5Url() != null
                        && MCEnviroment.getNativePrefix() != null
                        && MCEnviroment.getAppH5Url().startsWith(MCEnviroment.getNativePrefix())
                        && MCEnviroment.getAppH5Url().endsWith("?url="), true,
                getFormatPropertyCause("H5 Url"), "必填，不是标准的H5链接格式");
        // The mini-app prefix must share the native prefix as its start and, like it, must not end
        // with "doraemon".
        checkProperty(MCEnviroment.getMiniPrefix() != null
                && MCEnviroment.getNativePrefix() != null
                && MCEnviroment.getMiniPrefix().startsWith(MCEnviroment.getNativePrefix())
                && !MCEnviroment.getMiniPrefix().endsWith("doraemon"), true,
                getFormatPropertyCause("MiniPrefix"), "必填，不是标准的小程序Scheme，不要添加doraemon结尾");
        checkProperty(MCEnviroment.getMApiService(), false, getFormatPropertyCause("MApiService"), "点评管家APP必须注入，其他APP如果没有使用mapi网络请求可不注入");
        checkProperty(MCEnviroment.getFingerprint(), true, getFormatPropertyCause("Fingerprint"), "必填");
        checkProperty(MCEnviroment.getLocationCityId(), false, getFormatPropertyCause("LocationCityId"), "可选");
        checkProperty(MCEnviroment.getCustomABProvider(), false, getFormatPropertyCause("ABProvider"), "可选");
        checkProperty(MCEnviroment.getSelectCityId(), false, getFormatPropertyCause("SelectCityId"), "可选");
        // Only presence matters: a null or empty interceptor collection is reported, but as
        // optional it is never written to the log file.
        checkProperty(MCEnviroment.getChannelRequestInterceptor() != null
                && !MCEnviroment.getChannelRequestInterceptor().isEmpty(), false, getFormatPropertyCause("ChannelRequestInterceptor"), "可选");

        checkProperty(MCEnviroment.getAccountProvider(), true, getFormatPropertyCause("AccountProvider"), "必填");
        // Token, user id, user info and merchant info are checked only for a logged-in user; when
        // logged out, only the provider's presence is checked.
        if (MCEnviroment.getAccountProvider() != null) {
            if (MCEnviroment.getAccountProvider().isLogin()) {
                checkProperty(MCEnviroment.getAccountProvider().getLoginToken(), true, getFormatPropertyCause("AccountProvider"), "必填，LoginToken属性未注入");
                checkProperty(MCEnviroment.getAccountProvider().getUserId(), true, getFormatPropertyCause("AccountProvider"), "必填，UserId属性未注入");

                // The result arrives through the callback, possibly after this method has
                // returned, so these findings may be logged after the dependent-SDK checks.
                MCEnviroment.getAccountProvider().getUserInfo(new IGetUserInfoCallback() {
                    @Override
                    public void onSuccess(@NonNull MCUserInfo userInfo) {
                        checkProperty(userInfo, true, getFormatPropertyCause("UserInfo"), "必填");
                        if (userInfo != null) {
                            checkProperty(userInfo.accountId, true, getFormatPropertyCause("UserInfo"), "accountId必填");
                            checkProperty(userInfo.token, true, getFormatPropertyCause("UserInfo"), "token必填");
                            // isLogin is checked only when a token is present, so an empty token
                            // yields the token finding but not a second isLogin finding.
                            if (!TextUtils.isEmpty(userInfo.token)) {
                                checkProperty(userInfo.isLogin(), true, getFormatPropertyCause("UserInfo"), "isLogin必填");
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // A failed lookup is recorded by passing false, which checkProperty always
                        // treats as a miss.
                        checkProperty(false, true, getFormatPropertyCause("UserInfo"), "必填");
                    }
                });

                MCEnviroment.getAccountProvider().getMerchantInfo(new IGetMerchantInfoCallback() {
                    @Override
                    public void onSuccess(@NonNull MCMerchantInfo merchantInfo) {
                        checkProperty(merchantInfo, true, getFormatPropertyCause("MCMerchantInfo"), "B端APP必填");
                        if (merchantInfo != null) {
                            checkProperty(merchantInfo.getPoiId(), true, getFormatPropertyCause("MCMerchantInfo.PoiId"), "B端APP必填");
                            checkProperty(merchantInfo.getMerchantName(), true, getFormatPropertyCause("MCMerchantInfo.MerchantName"), "B端APP必填");
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // Same pattern as the user-info failure: a failed merchant lookup is
                        // logged as a missing merchant info.
                        checkProperty(false, true, getFormatPropertyCause("MCMerchantInfo"), "B端APP必填");
                    }
                });
            }
        }
    }

    /**
     * A value counts as missing when it is null, an empty String, a Number whose intValue is 0, or
     * Boolean.FALSE. The reference comparison works because autoboxing false yields the cached
     * Boolean.FALSE, so checkProperty(false, ...) always counts as a miss. Any other type, such as
     * an adapter object, passes once it is non-null.
     */
    private <T> void checkProperty(T propertyValue, boolean isUploadFailure, String cause, String description) {
        if ((propertyValue instanceof Number && ((Number) propertyValue).intValue() == 0)
                || propertyValue == Boolean.FALSE
                || (propertyValue instanceof String && TextUtils.isEmpty((String) propertyValue))
                || propertyValue == null) {
            // Every miss is reported here, required or not; the flag only decides whether it is
            // also written to the local log file.
            MCLog.report("SDK启动", cause, description);
            if (isUploadFailure) {
                writeLogFile(cause, description);
            }
        }
    }

    private String getFormatPropertyCause(String propertyName) {
        // For example "UUID" becomes "UUID未注入", which is also the cause text written to the log.
        return String.format("%s未注入", propertyName);
    }

    private String getFormatSDKInitCause(String sdkName) {
        return String.format("%s未初始化", sdkName);
    }

    /**
     * The registry is filled only on the first call. Because it is a HashMap, the iteration order,
     * and so the order of the findings, does not follow the order of the register calls, and
     * registering the same class twice would keep only the later probe.
     */
    private void checkDependentSDKInit() {
        if (sdkInitedRegister == null) {
            sdkInitedRegister = new HashMap<>();
            registerServiceLoaderInit();
            registerStatisticsInit();
            registerMTGuardInit();
            registerNovaCodeLogInit();
            registerMRNFmpHornConfig();
            registerNVGlobal();
            registerShieldInit();
            registerMRNInit();
            registerArbiterHookInit();
            registerRouteInstrumentationInit();
            registerHornInit();
            registerSntpClockInit();
            registerEntryGrayInit();
            registerMTMAPInit();
        }
        for (Map.Entry<Class, IMCCheckDependentSDKInit> entry : sdkInitedRegister.entrySet()) {
            if (!entry.getValue().inited()) {
                // The cause uses the key's simple name, for example Horn.class gives "Horn未初始化";
                // passing false forces checkProperty to record the failure.
                checkProperty(false, true, getFormatSDKInitCause(entry.getKey().getSimpleName()), "容器SDK启动3秒后");
            }
        }
    }

    private void registerServiceLoaderInit() {
        sdkInitedRegister.put(ServiceLoader.class, new IMCCheckDependentSDKInit() {
            @Override
            public boolean inited() {
                return ServiceLoader.isInitialized();
            }
        });
    }

    private void registerStatisticsInit() {
        sdkInitedRegister.put(Statistics.class, new IMCCheckDependentSDKInit() {
            @Override
            public boolean inited() {
                try {
                    Method method = StatisticsDelegate.getInstance().getClass().getDeclaredMethod("isInitialized");
                    method.setAccessible(true);
                    // isInitialized is looked up on the delegate's runtime class and invoked by
                    // reflection; if the method is absent, inaccessible or throws, the probe
                    // answers false and the SDK is logged as not initialized.
                    return (boolean) method.invoke(StatisticsDelegate.getInstance());
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    return false;
                }
            }
        });
    }

    private void registerMTGuardInit() {
        sdkInitedRegister.put(MTGuard.class, new IMCCheckDependentSDKInit() {
            @Override
            public boolean inited() {
                try {
                    return MTGuard.initSuccess;
                } catch (NoSuchFieldError e) {
                    // Older MTGuard versions lack initSuccess; fall back to the private isLoaded flag
                    try {
                        Field field = MTGuard.class.getDeclaredField("isLoaded");
                        field.setAccessible(true);
                        return (boolean) field.get(MTGuard.class);
                    } catch (NoSuchFieldException | IllegalAccessException e1) {
                        return false;
                    }
                }
            }
        });
    }

    private void registerNovaCodeLogInit() {
        sdkInitedRegister.put(NovaCodeLog.class, new IMCCheckDependentSDKInit() {
            @Override
            public boolean inited() {
                try {
                    // Reads a private static AtomicBoolean by its field name; the class argument
                    // to get is ignored for a static field. A missing field counts as not
                    // initialized.
                    Field field = NovaCodeLog.class.getDeclaredField("e");
                    field.setAccessible(true);
                    return ((AtomicBoolean) field.get(NovaCodeLog.class)).get();
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    return false;
                }
            }
        });
    }

    private void registerMRNFmpHornConfig() {
        sdkInitedRegister.put(MRNFmpHornConfig.class, new IMCCheckDependentSDKInit() {
            @Override
            public boolean inited() {
                // This probe always answers true, so MRNFmpHornConfig is never reported.
                return true;
            }
        });
    }

    private void registerNVGlobal() {
        sdkInitedRegister.put(NVGlobal.class, new IMCCheckDependentSDKInit() {
            @Override
            public boolean inited() {
                return NVGlobal.isInit();
            }
        });
    }

    private void registerShieldInit() {
        sdkInitedRegister.put(ShieldPlatformCustomization.class, new IMCCheckDependentSDKInit() {
            @Override
            public boolean inited() {
                // Initialization is inferred from a positive app id, which init sets.
                return ShieldPlatformCustomization.INSTANCE.getAppID() > 0;
            }
        });
    }

    private void registerMRNInit() {
        sdkInitedRegister.put(MRNManager.class, new IMCCheckDependentSDKInit() {
            @Override
            public boolean inited() {
                // Readiness is taken from whether the bundle manager created for the app context
                // reports business completed.
                return MRNBundleManager.createInstance(MCEnviroment.getAppContext()).hasBusinessCompleted();
            }
        });
    }

    private void registerArbiterHookInit() {
        sdkInitedRegister.put(ArbiterHook.class, new IMCCheckDependentSDKInit() {
            @Override
            public boolean inited() {
                return ArbiterHook.isReady();
            }
        });
    }

    private void registerRouteInstrumentationInit() {
        sdkInitedRegister.put(RouteInstrumentation.class, new IMCCheckDependentSDKInit() {
            @Override
            public boolean inited() {
                boolean success = false;
                try {
                    // The head of the chain is ArbiterHook's static mMTInstrumentation; each
                    // MTInstrumentation then points to the next through its own mMTInstrumentation
                    // field.
                    Field field = ArbiterHook.class.getDeclaredField("mMTInstrumentation");
                    field.setAccessible(true);
                    MTInstrumentation mtInstrumentation = (MTInstrumentation) field.get(ArbiterHook.class);
                    // Walk the chain of wrapped instrumentations looking for the router's one
                    do {
                        if (mtInstrumentation instanceof RouteInstrumentation) {
                            success = true;
                            break;
                        }
                        // The field is declared on MTInstrumentation, so getDeclaredField on that
                        // class finds it for every subclass instance in the chain; the walk ends
                        // when the next link is null without a RouteInstrumentation having been
                        // found.
                        field = MTInstrumentation.class.getDeclaredField("mMTInstrumentation");
                        field.setAccessible(true);
                        mtInstrumentation = (MTInstrumentation) field.get(mtInstrumentation);
                    } while (mtInstrumentation != null);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    success = false;
                }
                return success;
            }
        });
    }

    private void registerHornInit() {
        sdkInitedRegister.put(Horn.class, new IMCCheckDependentSDKInit() {
            @Override
            public boolean inited() {
                try {
                    // The private static isInit flag is read directly; a renamed or missing field
                    // makes the probe answer false.
                    Field field = Horn.class.getDeclaredField("isInit");
                    field.setAccessible(true);
                    return (boolean) field.get(Horn.class);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    return false;
                }
            }
        });
    }

    private void registerSntpClockInit() {
        sdkInitedRegister.put(SntpClock.class, new IMCCheckDependentSDKInit() {
            @Override
            public boolean inited() {
                boolean success = false;
                try {
                    Field field = SntpClock.class.getDeclaredField("appContext");
                    field.setAccessible(true);

                    // Initialized means SntpClock.init has kept the app's context.
                    success = field.get(null) != null;
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    success = false;
                }
                return success;
            }
        });
    }

    private void registerEntryGrayInit() {
        sdkInitedRegister.put(MiniAppEntryGrayHornV2.class, new IMCCheckDependentSDKInit() {
            @Override
            public boolean inited() {
                return MiniAppEntryGrayHornV2.getInstance().isInited();
            }
        });
    }

    private void registerMTMAPInit() {
        sdkInitedRegister.put(MTMap.class, new IMCCheckDependentSDKInit() {
            @Override
            public boolean inited() {
                boolean success = false;
                try {
                    // Reads a private static boolean by its field name; as in the other reflective
                    // probes, a missing field is reported as not initialized.
                    Field field = MapsInitializer.class.getDeclaredField("c");
                    field.setAccessible(true);

                    success = (boolean) field.get(MapsInitializer.class);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    success = false;
                }
                return success;
            }
        });
    }

    private void initLogFile() {
        // Only the part after the first ":" of the process name is used, so a name with the suffix
        // ":miniapp" gives "miniapp.sdkinit.log", and a process name without a colon falls back to
        // "main.sdkinit.log".
        String[] segments = MCProcessManager.getCurrentProcessName().split(":");
        String logFileName = segments.length > 1 ? getSDKLogFileName(segments[1])
                : getSDKLogFileName("main");
        String logFilePath = MCEnviroment.getAppContext().getCacheDir()
                + File.separator + "doraemon"
                + File.separator + logFileName;
        // Any log from an earlier run is deleted first, so the file holds only this run's
        // findings.
        if (MCFileOperate.exists(logFilePath)) {
            MCFileOperate.delete(logFilePath);
        }
        logFile = MCFileOperate.createFile(logFilePath);
    }

    public static String getSDKLogFileName(@NonNull String currProcName) {
        // Builds the per-process file name, for example "main" becomes "main.sdkinit.log".
        return String.format("%s.sdkinit.log", currProcName);
    }

    private void writeLogFile(String cause, String description) {
        // Recreates the file if it was removed after initLogFile ran, so the append below has a
        // target.
        if (!logFile.exists()) {
            initLogFile();
        }
        // One UTF-8 line per finding, in the form cause@@@@description, so a reader can split each
        // line on "@@@@".
        MCFileOperate.appendFile(
                logFile.getAbsolutePath(),
                cause + "@@@@" + description + "\n", "utf-8");
    }
}
