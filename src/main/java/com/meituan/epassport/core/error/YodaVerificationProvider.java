/*
 * Starts Yoda verification for server errors that call for it, and sets which network environment
 * the Yoda plugin reports. isNeedYoda reads the error code and picks the string to verify with.
 * The caller adds a response callback, builds a YodaMessage and passes it to of, which starts
 * YodaConfirm with that request code. setYodaEnv and switchBetaEnv each register a plugin whose
 * getNetEnv returns a value fixed at call time.
 */
package com.meituan.epassport.core.error;

import com.meituan.android.yoda.plugins.YodaPlugin;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.plugins.PluginManager;
import com.meituan.epassport.network.EnvInfoHelper;
import com.meituan.epassport.network.errorhanding.ServerException;

import rx.functions.Func2;

public class YodaVerificationProvider {

    static {
        b.a("90eccb372f6817ce09fbbce53978d303");
    }

    /**
     * start Dialog to verify the Verification
     *
     * @param activity the container activity which holds dialog
     */

    public static void of(FragmentActivity activity, final YodaMessage yodaMessage) throws Exception {

        // The request code passed to start is the one isNeedYoda chose, either the server's
        // request code or its captcha token.
        com.meituan.android.yoda.YodaConfirm.create(activity, new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String responseData) {

                // responseCallback must be set on the message before this runs. Cancel and error are
                // ignored, so the caller hears back only on a response.
                yodaMessage.responseCallback.call(requestCode, responseData);

            }

            @Override
            public void onCancel(String requestCode) {

            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {

            }
        }).start(yodaMessage.getRequestCode());
    }

    /**
     * For the six verification codes, the server's request code wins, and the captcha token is
     * used only if the request code is empty. Example: code 2004 with an empty request code and a
     * present captcha token gives needYoda=true with the token as request code. If both are empty,
     * needYoda keeps its default false and requestCode stays null.
     */
    public static YodaMessage.Builder isNeedYoda(ServerException ex) {

        YodaMessage.Builder builder = new YodaMessage.Builder();

        switch (ex.code) {
            case RiskCode.NEED_VERIFY:
            case RiskCode.NEED_CAPTCHA_VERIFY:
            case RiskCode.CAPTCHA_NOT_VALID:
            case RiskCode.CAPTCHA_NOT_CORRECT:
            case RiskCode.VERIFY_EXPIRED:
            case RiskCode.NEED_SLIDER_VERIFY:
                if (!TextUtils.isEmpty(ex.getRequestCode())) {
                    builder.needYoda(true);
                    builder.requestCode(ex.getRequestCode());
                } else if (!TextUtils.isEmpty(ex.getCaptchaToken())) {
                    builder.needYoda(true);
                    builder.requestCode(ex.getCaptchaToken());
                }

                break;

            default:
                builder.needYoda(false);
                break;
        }

        return builder;
    }


    /**
     * Built only through Builder; needYoda tells the caller whether to call of, and requestCode is
     * what of passes to start.
     */
    public static final class YodaMessage {

        private boolean needYoda;

        private Func2<String, String, Void> responseCallback;

        private String requestCode;

        private YodaMessage(Builder builder) {
            needYoda = builder.needYoda;
            responseCallback = builder.responseCallback;
            requestCode = builder.requestCode;
        }


        public boolean isNeedYoda() {
            return needYoda;
        }

        public Func2<String, String, Void> getResponseCallback() {
            return responseCallback;
        }

        public String getRequestCode() {
            return requestCode;
        }

        public static final class Builder {
            private boolean needYoda;
            private Func2<String, String, Void> responseCallback;
            private String requestCode;

            public Builder() {
            }

            public boolean isNeedYoda() {
                return needYoda;
            }

            public Builder responseCallback(Func2<String, String, Void> val) {
                responseCallback = val;
                return this;
            }

            public Builder requestCode(String val) {
                requestCode = val;
                return this;
            }

            public Builder needYoda(boolean val) {
                needYoda = val;
                return this;
            }

            public YodaMessage build() {
                return new YodaMessage(this);
            }
        }
    }

    public static void setYodaEnv(final int env) {

        // Out-of-range values fall back to index 0, so env -1 or env equal to the array length
        // both select yodaEnvArr[0] rather than throwing.
        final int yodaEnv = env < 0 || env >= EnvInfoHelper.yodaEnvArr.length ? 0 : env;
        // The index is fixed when the plugin is created; getNetEnv reads the array entry each time
        // it is called.
        PluginManager.getInstance().register(new YodaPlugin() {
            @Override
            public int getNetEnv() {
                return EnvInfoHelper.yodaEnvArr[yodaEnv];
            }
        });
    }

    public static void switchBetaEnv(final boolean beta) {
        PluginManager.getInstance().register(new YodaPlugin() {
            @Override
            public int getNetEnv() {
                // beta is captured when the plugin is registered, so switching back needs another
                // call.
                return beta ? 4 : 1;
            }
        });
    }
}
