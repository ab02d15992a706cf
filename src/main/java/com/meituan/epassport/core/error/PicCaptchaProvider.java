/*
 * Turns a server error that asks for an image captcha into a captcha dialog and a retry hook. The
 * two error handlers check the activity and the error, then ask isNeeded for a builder keyed on
 * the error code. They add the captcha token and a callback, and hand the built CaptchaMessage to
 * of, which adds a PicCaptchaDialogFragment tagged "pic". When the user submits a code, the
 * callback writes the token and the code into the caller's parameter map and passes that map to
 * the caller's action. Errors that need no captcha are passed on unchanged.
 */
package com.meituan.epassport.core.error;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.LifecycleUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class PicCaptchaProvider {

    static {
        b.a("1035303e9edc937d2a9c8a7fd616d31b");
    }

    /**
     * 过滤验证码操作
     */
    public static <T> Observable<BizApiResponse<T>> onErrorPicCaptchaVerification(FragmentActivity activity, Throwable error, final Map<String, String> map, final Action1<Map<String, String>> action) {
        // A finishing activity cannot host the dialog, so the original error is sent downstream
        // instead.
        if (LifecycleUtils.isActivityFinish(activity)) {
            return Observable.error(error);
        }

        // Only ServerException carries the risk code and captcha token read below; any other
        // error, including null, goes back out unchanged.
        if (!(error instanceof ServerException)) {
            return Observable.error(error);
        }

        ServerException exception = (ServerException) error;

        // isNeeded always returns a builder; its needed flag is true only for codes 2001, 2003 and
        // 2004, and it already holds the matching prompt resource.
        final CaptchaMessage.Builder builder = isNeeded(exception);

        if (!builder.isNeeded()) {
            return Observable.error(error);
        }

        builder.token(exception.getCaptchaToken());

        // The fixed event value 8 travels through CaptchaMessage into
        // PicCaptchaDialogFragment.getInstance.
        builder.event(8);

        // The dialog calls this with the code the user typed; the token is read from the builder
        // when the callback runs, not when it is created.
        builder.function(new Func1<String, Void>() {
            @Override
            public Void call(String code) {

                Map<String, String> param = new HashMap<>();

                param.put("captcha_v_token", builder.getToken());
                param.put("captcha_code", code);


                // The caller's map is changed in place. captcha_v_token and captcha_code are added
                // or overwritten, so a second attempt replaces the first pair rather than adding
                // to it. The map is updated even when action is null.
                map.putAll(param);

                if (action != null) {
                    action.call(map);
                }

                return null;
            }
        });

        PicCaptchaProvider.of(activity, builder.build());

        // An empty Observable completes without emitting or erroring, so the original request ends
        // quietly here and any retry comes only through action once the user enters a code.
        return Observable.empty();

    }

    /**
     * Same flow as onErrorPicCaptchaVerification, typed for EPassportApiResponse streams instead
     * of BizApiResponse, with the map and action handled the same way.
     */
    public static <T> Observable<EPassportApiResponse<T>> onErrorPicCaptchaVerificationV2(FragmentActivity activity, Throwable error, final Map<String, String> map, final Action1<Map<String, String>> action) {
        if (LifecycleUtils.isActivityFinish(activity)) {
            return Observable.error(error);
        }

        if (!(error instanceof ServerException)) {
            return Observable.error(error);
        }

        ServerException exception = (ServerException) error;

        final CaptchaMessage.Builder builder = isNeeded(exception);

        if (!builder.isNeeded()) {
            return Observable.error(error);
        }

        builder.token(exception.getCaptchaToken());

        builder.event(8);

        builder.function(new Func1<String, Void>() {
            @Override
            public Void call(String code) {

                Map<String, String> param = new HashMap<>();

                param.put("captcha_v_token", builder.getToken());
                param.put("captcha_code", code);


                map.putAll(param);

                if (action != null) {
                    action.call(map);
                }

                return null;
            }
        });

        PicCaptchaProvider.of(activity, builder.build());

        return Observable.empty();

    }


    /**
     * Holds what the dialog needs: the token, a string resource id for the prompt, the event value
     * and the callback for the entered code; the of methods read its fields directly.
     */
    public static class CaptchaMessage {

        String token;

        private int message;

        private int event;

        private Func1<String, Void> function;

        private CaptchaMessage(Builder builder) {
            token = builder.token;
            message = builder.message;
            event = builder.event;
            function = builder.function;
        }


        /**
         * needed is not copied into CaptchaMessage; it only tells callers of isNeeded whether to
         * show the dialog. It defaults to false, and message to 0, when no captcha code matched.
         */
        public static final class Builder {


            /**
             * param , will be used in captcha param of requesting user token  .
             */
            private String token;
            private @StringRes
            int message;
            private int event;
            private Func1<String, Void> function;
            boolean needed;

            public Builder() {
            }

            public boolean isNeeded() {
                return needed;
            }

            public String getToken() {
                return token;
            }

            public Builder token(String val) {
                token = val;
                return this;
            }

            public Builder needed(boolean val) {
                needed = val;
                return this;
            }

            public Builder message(int val) {
                message = val;
                return this;
            }

            public Builder event(int val) {
                event = val;
                return this;
            }

            public Builder function(Func1<String, Void> val) {
                function = val;
                return this;
            }

            public CaptchaMessage build() {
                return new CaptchaMessage(this);
            }
        }
    }

    /**
     * start Dialog to verify the Verification
     *
     * @param activity the container activity which holds dialog
     */

    @MainThread
    public static PicCaptchaDialogFragment of(@NonNull FragmentActivity activity, CaptchaMessage captchaMessage) {


        // Without an Application the activity cannot host the fragment, so no dialog is added and
        // null is returned.
        if (activity.getApplication() == null) {

            return null;
        }


        // A new fragment is built on every call; no fragment already tagged "pic" is looked up or
        // removed first.
        PicCaptchaDialogFragment instance = PicCaptchaDialogFragment.getInstance(captchaMessage.message, captchaMessage.event, captchaMessage.token).withFunc(captchaMessage.function);

        // commitAllowingStateLoss lets the add go through after onSaveInstanceState, but the
        // dialog may then be missing if the activity is recreated from saved state.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(instance, "pic")
                .commitAllowingStateLoss();

        return instance;
    }


    /**
     * start Dialog to verify the Verification
     *
     * @param fragment the container fragment which holds dialog
     */

    @MainThread
    public static PicCaptchaDialogFragment of(@NonNull Fragment fragment, CaptchaMessage captchaMessage) {

        // getActivity is null for a fragment that is not attached, so no dialog can be shown then.
        if (fragment.getActivity() == null || fragment.getActivity().getApplication() == null) {

            return null;
        }

        PicCaptchaDialogFragment instance = PicCaptchaDialogFragment.getInstance(captchaMessage.message, captchaMessage.event, captchaMessage.token).withFunc(captchaMessage.function);

        fragment.getChildFragmentManager()
                .beginTransaction()
                .add(instance, "pic")
                .commitAllowingStateLoss();

        return instance;
    }

    @MainThread
    public static PicCaptchaDialogFragment of(FragmentManager fragmentManager,CaptchaMessage captchaMessage) {

        // A null or destroyed manager yields null and no dialog.
        if (fragmentManager == null || fragmentManager.isDestroyed()) {

            return null;
        }

        PicCaptchaDialogFragment instance = PicCaptchaDialogFragment.getInstance(captchaMessage.message, captchaMessage.event, captchaMessage.token).withFunc(captchaMessage.function);

        fragmentManager.beginTransaction()
                .add(instance, "pic")
                .commitAllowingStateLoss();

        return instance;
    }

    /**
     * Maps the error code to a builder: 2001 gives the safety verify prompt, while 2003 and 2004
     * give the captcha error prompt, all with needed true. For example, code 2004 returns
     * needed=true with epassport_passport_captcha_error, and code 1001 returns needed=false with
     * no message.
     */
    public static CaptchaMessage.Builder isNeeded(ServerException exception) {
        boolean captchaSource;

        CaptchaMessage.Builder builder = new CaptchaMessage.Builder();

        switch (exception.code) {
            case RiskCode.NEED_CAPTCHA_VERIFY:
                captchaSource = true;

                builder.message(R.string.epassport_account_safety_verify_click);

                break;
            case RiskCode.CAPTCHA_NOT_VALID:
            case RiskCode.CAPTCHA_NOT_CORRECT:

                captchaSource = true;

                builder.message(R.string.epassport_passport_captcha_error);

                break;
            default:
                captchaSource = false;
                break;
        }


        builder.needed(captchaSource);

        return builder;
    }

    /**
     * Same mapping as isNeeded(ServerException), for callers that have only the bare code.
     */
    public static CaptchaMessage.Builder isNeeded(int code) {
        boolean captchaSource;

        CaptchaMessage.Builder builder = new CaptchaMessage.Builder();

        switch (code) {
            case RiskCode.NEED_CAPTCHA_VERIFY:
                captchaSource = true;

                builder.message(R.string.epassport_account_safety_verify_click);

                break;
            case RiskCode.CAPTCHA_NOT_VALID:
            case RiskCode.CAPTCHA_NOT_CORRECT:

                captchaSource = true;

                builder.message(R.string.epassport_passport_captcha_error);

                break;
            default:
                captchaSource = false;
                break;
        }


        builder.needed(captchaSource);

        return builder;
    }


}
