package com.meituan.android.common.mtguard;

import android.content.Context;

import com.meituan.android.common.dfingerprint.DFPIdCallBack;
import com.meituan.android.common.dfingerprint.DFPInfoProvider;
import com.meituan.android.common.dfingerprint.DFPManager;
import com.meituan.android.common.dfingerprint.interfaces.IAdditionalEnvCheck;
import com.meituan.android.common.dfingerprint.interfaces.ICypher;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.meituan.android.common.mtguard.wtscore.plugin.encryption.WTCrypt;
import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.Ok3CandyInterceptor;
import com.meituan.android.common.utils.mtguard.network.MTGContentType;

import java.util.HashMap;
import java.util.Map;

/**
 * The guard's settings: its version, where its reports go, and the parts it hands the device
 * fingerprint (v2).
 */
public class MTGConfigs {

    /** Where device fingerprint reports are posted: the "mtguard.report.url" setting (this machine in test runs). */
    private static final String DEFAULT_REPORT_URL = "https://mtguard.example/v2/dfp/report";

    public static String getMtgVN() {
        return BuildConfig.MTG_VN;
    }

    public static int getMtgVC() {
        return BuildConfig.MTG_VC;
    }

    /** The connect, read and write time-out of a report, in seconds. */
    public static int getTimeOut() {
        return 10;
    }

    public static String getScheme() {
        return reportUrl().getScheme();
    }

    public static String getHost() {
        return reportUrl().getHost();
    }

    /** The report address's port: its own, else the scheme's (443 for https, 80 for http). */
    public static int getPort() {
        java.net.URI url = reportUrl();
        if (url.getPort() != -1) {
            return url.getPort();
        }
        return "https".equals(url.getScheme()) ? 443 : 80;
    }

    public static String getPath() {
        return reportUrl().getRawPath();
    }

    /** The Content-Type header value of a report sent as the given type. */
    public static String getContentType(MTGContentType type) {
        return type == MTGContentType.text_plain ? "text/plain; charset=utf-8" : "application/json; charset=utf-8";
    }

    private static java.net.URI reportUrl() {
        return java.net.URI.create(System.getProperty("mtguard.report.url", DEFAULT_REPORT_URL));
    }

    /** The fingerprint's parts for one app context. */
    public static class MTGInterfaces {
        private final Context mContext;

        public MTGInterfaces(Context context) {
            mContext = context;
        }

        /** The guard's own environment checks (root, emulator, malware, proxy), as "1"/"0". */
        public IAdditionalEnvCheck getAdditionalEnvChecker() {
            return new IAdditionalEnvCheck() {
                @Override
                public Map<String, String> envInfo() {
                    Map<String, String> env = new HashMap<>();
                    env.put("root", MTGuard.isRoot() ? "1" : "0");
                    env.put("emu", MTGuard.isEmu() ? "1" : "0");
                    env.put("mal", MTGuard.hasMalware() ? "1" : "0");
                    env.put("proxy", MTGuard.isProxy() ? "1" : "0");
                    return env;
                }
            };
        }

        /** The fingerprint's cipher: the guard's (WTCrypt). */
        public ICypher getDfpCypher() {
            return new ICypher() {
                @Override
                public byte[] encrypt(byte[] bytes) {
                    return WTCrypt.crypt(bytes, "AES", WTCrypt.MODE.ENC);
                }

                @Override
                public byte[] decrypt(byte[] bytes) {
                    return WTCrypt.crypt(bytes, "AES", WTCrypt.MODE.DEC);
                }
            };
        }

        /** The guard's own id callback: a fetched id becomes the guard's (MTGuard.DfpId). */
        public DFPIdCallBack getDfpIdCallback() {
            return new DFPIdCallBack() {
                @Override
                public void onSuccess(String dfpId, long expireTime, String message) {
                    MTGuard.DfpId = dfpId;
                }

                @Override
                public void onFailed(int code, String message) {
                    DFPLog.error("MTGuard", "dfp id failed: " + code + " " + message);
                }
            };
        }

        /**
         * The fingerprint manager the guard refreshes its own id with; it reports no host values
         * (push token, channel, uuid...), only the device's.
         */
        public DFPManager getDefaultDfpManager() {
            DFPInfoProvider none = new DFPInfoProvider() {
                @Override
                public String getMagicNumber() {
                    return "";
                }

                @Override
                public String getPushToken() {
                    return "";
                }

                @Override
                public String getChannel() {
                    return "";
                }

                @Override
                public String getUUID() {
                    return "";
                }

                @Override
                public String source() {
                    return "MTGuard";
                }

                @Override
                public String business() {
                    return "";
                }

                @Override
                public String dpid() {
                    return "";
                }

                @Override
                public String optional() {
                    return "";
                }
            };
            return new DFPManager(mContext, none, getAdditionalEnvChecker(), new Ok3CandyInterceptor(),
                    getMtgVN(), getDfpCypher(), getDfpIdCallback(), null, null);
        }
    }
}
