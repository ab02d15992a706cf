/*
 * Subclasses fill mAccountMap (and mLoginInfo) in initPassportData, and execute then subscribes
 * this presenter through one lazily made ObservablePresenter. The stream from getObservable posts
 * mAccountMap, moves to the main thread, may swallow a Yoda error, and may stop a response at
 * either of two dialog filters. Whatever passes reaches onNext. The owner gets the loading,
 * success and failure calls, and every subscription goes into one CompositeSubscription, which
 * unSubscribe clears.
 */
package com.meituan.epassport.core.presenter;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.component.SensetiveModifyFragment;
import com.meituan.epassport.component.WeakPasswordFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.core.ObservablePresenter;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.error.DialogFragmentShower;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.core.error.YodaVerifier;
import com.meituan.epassport.core.extra.UiUtils;
import com.meituan.epassport.core.extra.UserSessionStore;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Runs an account and password login (POST /bizapi/loginv3 with mAccountMap) through
 * ObservablePresenter, as AbsMobilePresenter does for the phone: a weak password or a sensitive
 * field opens its change dialog, and a server error that asks for Yoda starts it when the subclass
 * wants Yoda, the login then running again with request_code and response_code.
 */
public abstract class AbsAccountPresenter implements ObservablePresenter.DataPresenter<BizApiResponse<User>> {

    /**
     * The login form. initPassportData fills it, and a Yoda retry adds request_code and
     * response_code. Nothing here clears it, so earlier keys stay unless a later put overwrites
     * them.
     */
    protected Map<String, String> mAccountMap = new HashMap<>();

    /**
     * This class never assigns it; execute(Map) hands it back to initPassportData to rebuild the
     * form before a retry.
     */
    protected AccountLoginInfo mLoginInfo;
    /**
     * Set to null by onDestroy.
     */
    private ViewControllerOwner<BizApiResponse<User>> owner;
    /**
     * Holds every login subscription so that unSubscribe can cancel them together; clear() leaves
     * it usable for later runs.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * Made on the first execute and reused, so each later run subscribes the same loader again.
     */
    private ObservablePresenter<BizApiResponse<User>> mLoader;

    private SimpleDialogFragment.ChangeListener<User> weakListener;
    private SimpleDialogFragment.ChangeListener<User> senseListener;
    private YodaVerifier.YodaConfig mYodaConfig;

    public AbsAccountPresenter(ViewControllerOwner<BizApiResponse<User>> owner) {
        this.owner = owner;
        mCompositeSubscription = new CompositeSubscription();
        // After the weak password dialog reports the user, the sensitive-field check still runs,
        // so a user with a flagged field sees that dialog next instead of being signed in.
        weakListener = user -> {
            BizApiResponse<User> response = new BizApiResponse<>(user, null);
            if (filterSensitiveWords(response)) {
                owner.onPostSuccess(response);
            }
        };
        // The sensitive dialog's result is the last step, and it signs in only while the screen is
        // alive.
        senseListener = user -> {
            if (isAlive()) {
                owner.onPostSuccess(new BizApiResponse<>(user, null));
            }
        };
    }

    /**
     * Must build mAccountMap from the given info; execute(Map) calls it again with mLoginInfo.
     */
    protected abstract void initPassportData(@NonNull AccountLoginInfo loginInfo);

    protected abstract boolean isNeedWeakPassWord();

    protected abstract boolean isNeedYoda();

    public boolean isAlive() {
        return UiUtils.isActivityAlive(owner);
    }

    @Override
    public Observable<BizApiResponse<User>> getObservable() {
        // The order matters. observeOn puts the Yoda start and both dialogs on the main thread.
        // onErrorResumeNext comes before the filters, so an empty Yoda stream never reaches them.
        // The weak password check runs before the sensitive one, and a response that either one
        // stops never reaches onNext. The two lambda arguments go to execLogin as tag and data.
        return ObservableUtil.appendParams((s, s2) -> execLogin(s, s2))
                .compose(ApiResponseTransformers.passThroughTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(this::onErrorYodaVerification)
                .filter(this::filterWeakPassword)
                .filter(this::filterSensitiveWords);
    }

    /**
     * The tag and data go on the shared AccountParams object, not into mAccountMap; the request
     * itself carries only the map.
     */
    final Observable<BizApiResponse<User>> execLogin(String tag, String data) {
        AccountParams params = AccountGlobal.INSTANCE.getAccountParams();
        params.setCustomTag(tag);
        params.setCustomData(data);
        return EPassportApiClient.getInstance().loginWithAccount(mAccountMap);
    }

    /**
     * A server error that asks for Yoda completes the stream empty when Yoda starts; its callback
     * runs the login again. Any other error goes on to onFailed.
     */
    Observable<BizApiResponse<User>> onErrorYodaVerification(Throwable throwable) {
        if (isNeedYoda() && isAlive() && throwable instanceof ServerException) {
            YodaVerifier.YodaConfig.YodaConfigBuilder builder = YodaVerifier.buildYodaConfig((ServerException) throwable);
            // Only a server error whose builder says Yoda is required starts it; every other error
            // falls through to Observable.error.
            if (builder.isRequired()) {
                // The retry goes through execute(Map): the form is rebuilt from mLoginInfo and the
                // two codes are added before the login runs again.
                builder.withResponseCallback((requestCode, responseCode) -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("request_code", requestCode);
                    params.put("response_code", responseCode);
                    execute(params);
                    return null;
                });
                mYodaConfig = builder.build();
                try {
                    // Loading is hidden before Yoda shows. If starting Yoda throws, the original
                    // server error goes on to onFailed instead.
                    owner.dismissLoading();
                    YodaVerifier.verify(owner.getActivity(), mYodaConfig);
                    return Observable.empty();
                } catch (Exception e) {
                    return Observable.error(throwable);
                }
            }
        }
        return Observable.error(throwable);
    }

    public void execute() {
        if (mLoader == null) {
            mLoader = ObservablePresenter.of(this);
        }
        Subscription subscription = mLoader.subscribe();
        // A null subscription is not added to the container.
        if (subscription != null) {
            mCompositeSubscription.add(subscription);
        }
    }

    /**
     * Throws ClassCastException unless o is an AccountLoginInfo.
     */
    public void execute(Object o) {
        execute((AccountLoginInfo) o);
    }

    public void execute(AccountLoginInfo loginInfo) {
        initPassportData(loginInfo);
        execute();
    }

    /**
     * A non-empty map re-applies the stored login info and adds the map to mAccountMap; a null or
     * empty map runs the login again as it stands.
     */
    public void execute(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            initPassportData(mLoginInfo);
            mAccountMap.putAll(map);
        }
        execute();
    }

    /**
     * Hides loading and cancels every running login; new logins can still be added afterwards.
     */
    public void unSubscribe() {
        owner.dismissLoading();
        mCompositeSubscription.clear();
    }

    /**
     * Call unSubscribe before this, since unSubscribe uses the owner that this sets to null.
     */
    public void onDestroy() {
        owner = null;
    }

    /**
     * Returns true to let the response through. With the check off, every response passes; with
     * the screen gone, none does. A successful response for a weak password saves the user, opens
     * WeakPasswordFragment and is stopped. If the dialog can't be shown, the response passes on to
     * the sensitive check.
     */
    final boolean filterWeakPassword(BizApiResponse<User> response) {
        if (!isNeedWeakPassWord()) {
            return true;
        }
        if (!isAlive()) {
            return false;
        }
        if (response != null && response.isSuccess() && response.getData().isWeakPassword()) {
            UserSessionStore.saveUser(owner.getActivity(), response.getData());
            try {
                DialogFragmentShower.showDialogFragment(owner.getOwnerFragmentManager(), WeakPasswordFragment.class, weakListener, null);
            } catch (EpassportException ignore) {
                return true;
            }
            owner.dismissLoading();
            return false;
        }
        return true;
    }

    /**
     * A null response or a null user passes. If any of the three sensitive flags is 1, the user is
     * saved, SensetiveModifyFragment opens with the user in its bundle, and the response is
     * stopped. Example: contact 0, login 1, name 0 is stopped. If the dialog fails, the error is
     * reported as a failure, and the response is still stopped.
     */
    protected boolean filterSensitiveWords(BizApiResponse<User> response) {
        if (!isAlive()) {
            return false;
        }
        User user = response == null ? null : response.getData();
        if (user == null) {
            return true;
        }
        if (user.getContactSensitive() == 1 || user.getLoginSensitive() == 1 || user.getNameSensitive() == 1) {
            UserSessionStore.saveUser(owner.getActivity(), user);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            try {
                DialogFragmentShower.showDialogFragment(owner.getOwnerFragmentManager(), SensetiveModifyFragment.class, senseListener, bundle);
            } catch (EpassportException e) {
                e.printStackTrace();
                owner.onPostFailure(e);
            }
            owner.dismissLoading();
            return false;
        }
        return true;
    }

    @Override
    public void onSubscribe() {
        owner.showLoading();
    }

    @Override
    public void onNext(BizApiResponse<User> response) {
        if (!isAlive()) {
            return;
        }
        owner.dismissLoading();
        owner.onPostSuccess(response);
    }

    @Override
    public void onFailed(Throwable throwable) {
        if (!isAlive()) {
            return;
        }
        owner.dismissLoading();
        // ErrorHandler maps the raw error against the owner before it is reported.
        owner.onPostFailure(ErrorHandler.handleError(owner, throwable));
    }

    @Override
    public void onCompleted() {
    }
}
