/*
 * Sends a verification SMS for password setup and routes the reply to a view owner. sendSMScode
 * rebuilds the shared parameter map and hands it to execute, which runs the request on the io
 * scheduler and delivers results on the main thread. When the server error calls for a picture
 * captcha, the error is swallowed, a captcha dialog is shown, and the entered code re-enters
 * execute together with the stored SMS fields. Owner callbacks are skipped once isAlive is false,
 * and unSubscribe is called before onDestroy because it uses the owner.
 */
package com.meituan.epassport.component;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ControllerPresenter;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.error.ExceptionHandler;
import com.meituan.epassport.core.error.PicCaptchaProvider;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SMSVerificationPresenter implements ControllerPresenter {

    static {
        b.a("a7906883bea63dd637ffac0376ddbb7f");
    }

    private ViewControllerOwner<PhoneResult> owner;
    private PicCaptchaProvider.CaptchaMessage mCaptchaMessage;
    /**
     * Request fields kept between calls; execute merges them into every request, including captcha
     * retries.
     */
    private HashMap<String, String> mSMSPassword = new HashMap<>();
    private CompositeSubscription mSubscriptions;

    public SMSVerificationPresenter(ViewControllerOwner<PhoneResult> owner) {
        mSubscriptions = new CompositeSubscription();
        this.owner = owner;
    }

    public void initSMSInfo(String phoneNum, String verify_env, String verify_key, String randomStr) {
        // Clearing first keeps empty arguments from leaving values from an earlier call in the
        // map.
        mSMSPassword.clear();
        if (!TextUtils.isEmpty(phoneNum)) {
            mSMSPassword.put("login", phoneNum);
        }

        // Event 8 is always sent and matches the event set on the captcha builder in
        // isNeedCaptcha.
        mSMSPassword.put("verify_event", "8");
        if (!TextUtils.isEmpty(randomStr)) {
            mSMSPassword.put("dynamic_bg_source", randomStr);
        }
        // verify_env is stored under part_key and verify_key under part_type.
        if (!TextUtils.isEmpty(verify_env)) {
            mSMSPassword.put("part_key", verify_env);
        }
        if (!TextUtils.isEmpty(verify_key)) {
            mSMSPassword.put("part_type", verify_key);
        }
    }

    // 发送设置密码界面的短信码
    public void sendSMScode(String loginName, String verify_env, String verify_key, String randomStr) {
        initSMSInfo(loginName, verify_env, verify_key, randomStr);
        execute(mSMSPassword);
    }

    @SuppressWarnings("unchecked")
    private void execute(Map<String, String> params) {
        // Caller params are copied first and mSMSPassword second, so a stored field overwrites a
        // caller key with the same name; captcha_v_token and captcha_code survive because the
        // stored map never holds them.
        Map<String, String> temp = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            temp.putAll(params);
        }
        temp.putAll(mSMSPassword);

        Subscription subscription = ApiHelper.getInstance().sendSmsForPassword(temp)
                .compose(RxTransformer.handleResumeResult()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> owner.showLoading())
                .onErrorResumeNext(e -> onErrorCaptchaVerification(e))
                .subscribe(new Subscriber<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isAlive()) {
                            return;
                        }
                        owner.dismissLoading();
                        EpassportException ex = ExceptionHandler.showUserError(owner, e);
                        owner.onPostFailure(ex);
                    }

                    @Override
                    public void onNext(BizApiResponse<PhoneResult> response) {
                        if (!isAlive()) {
                            return;
                        }
                        owner.dismissLoading();
                        // Only result 1 reaches onPostSuccess; any other result, or a null body,
                        // just dismisses loading.
                        if (response != null && response.getData() != null) {
                            if (response.getData().result == 1) { // 成功
                                owner.onPostSuccess(response.getData());
                            }
                        }
                    }
                });
        // Kept so unSubscribe can cancel it; CompositeSubscription.clear unsubscribes all members
        // and leaves the composite usable for later calls.
        mSubscriptions.add(subscription);
    }

    private boolean isNeedCaptcha(ServerException e) {
        // The builder reports whether the exception asks for a captcha; if it does not, the error
        // goes through unchanged.
        PicCaptchaProvider.CaptchaMessage.Builder builder = PicCaptchaProvider.isNeeded(e);
        if (!builder.isNeeded()) {
            return false;
        }
        builder.token(e.getCaptchaToken());
        builder.event(8);
        // Runs when the user submits a captcha and sends a fresh request with the token and code,
        // which execute merges with the stored SMS fields.
        builder.function(captcha -> {
            Map<String, String> param = new HashMap<>();
            param.put("captcha_v_token", builder.getToken());
            param.put("captcha_code", captcha);
            execute(param);
            return null;
        });
        // Stored so onErrorCaptchaVerification can pass it to the dialog, which is why
        // isNeedCaptcha must run first.
        mCaptchaMessage = builder.build();
        return true;
    }

    final Observable<BizApiResponse<PhoneResult>> onErrorCaptchaVerification(Throwable explosion) {
        if (!isAlive()) {
            return Observable.error(explosion);
        }

        if (explosion instanceof ServerException) {
            if (!isNeedCaptcha((ServerException) explosion)) {
                return Observable.error(explosion);
            }
            // Loading is dismissed here because the empty stream never reaches the subscriber,
            // which would otherwise dismiss it.
            PicCaptchaProvider.of(owner.getOwnerFragmentManager(), mCaptchaMessage);
            owner.dismissLoading();
            return Observable.empty();
        }
        return Observable.error(explosion);
    }

    @Override
    public boolean isAlive() {
        return Utils.isAlive(owner);
    }

    @Override
    public void onDestroy() {
        this.owner = null;
    }

    @Override
    public void unSubscribe() {
        mSubscriptions.clear();
        owner.dismissLoading();
    }

}
