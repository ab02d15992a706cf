/*
 * Runs a mobile-number login as an Rx request and delivers the logged-in user to the owner. A
 * subclass builds the request, and `execute` subscribes through a lazily built
 * `ObservablePresenter`, which calls back into `onSubscribe`, `onNext` and `onFailed`. Each
 * response passes a weak-password filter and then a sensitive-info filter on the main thread; when
 * either shows a dialog, the response is held back. The dialog's listener later posts the user as
 * a success. Subscriptions collect in one composite, so `unSubscribe` can cancel them while the
 * presenter stays reusable.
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
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.error.DialogFragmentShower;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.core.extra.UiUtils;
import com.meituan.epassport.core.extra.UserSessionStore;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class AbsMobilePresenter implements ObservablePresenter.DataPresenter<BizApiResponse<User>> {

    /**
     * Extra request parameters that subclasses may read; `execute(Map)` adds the caller's entries
     * here.
     */
    protected Map<String, String> mobileMap = new HashMap<>();

    protected MobileLoginInfo loginInfo;
    private ViewControllerOwner<BizApiResponse<User>> owner;
    private CompositeSubscription mCompositeSubscription;

    private ObservablePresenter<BizApiResponse<User>> mLoader;

    private SimpleDialogFragment.ChangeListener<User> weakListener;
    private SimpleDialogFragment.ChangeListener<User> senseListener;

    public void execute(Object o) {
        execute((MobileLoginInfo) o);
    }

    public AbsMobilePresenter(ViewControllerOwner<BizApiResponse<User>> owner) {
        this.owner = owner;
        mCompositeSubscription = new CompositeSubscription();
        // Runs when the weak-password dialog reports a change. The new user still has to pass the
        // sensitive-info check, so a weak and sensitive account sees both dialogs in turn.
        weakListener = user -> {
            BizApiResponse<User> response = new BizApiResponse<>(user, null);
            if (filterSensitiveWords(response)) {
                owner.onPostSuccess(response);
            }
        };
        // Runs when the sensitive-info dialog reports a change. It only checks that the activity
        // is still alive before posting success.
        senseListener = user -> {
            final BizApiResponse<User> response = new BizApiResponse<>(user, null);
            if (isAlive()) {
                owner.onPostSuccess(response);
            }
        };
    }

    @Override
    public void onCompleted() {

    }

    public void unSubscribe() {
        owner.dismissLoading();
        mCompositeSubscription.clear();
    }

    public void onDestroy() {
        owner = null;
    }

    protected abstract void initLoginInfo(@NonNull MobileLoginInfo loginInfo);

    public boolean isAlive() {
        return UiUtils.isActivityAlive(owner);
    }

    @Override
    public Observable<BizApiResponse<User>> getObservable() {
        // `execLogin` receives the tag and data strings from `appendParams`. Switching to the main
        // thread before the filters matters because both filters may show dialogs and touch the
        // owner. The weak-password filter runs before the sensitive one, and a response either
        // filter rejects emits nothing downstream.
        return ObservableUtil.appendParams((s, s2) -> execLogin(s, s2))
                .compose(ApiResponseTransformers.passThroughTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::filterWeakPassword)
                .filter(this::filterSensitiveWords);
    }

    /**
     * Writes the tag and data into the shared global `AccountParams` before `generateRequest`
     * builds the request, so that the request is built with them.
     */
    final Observable<BizApiResponse<User>> execLogin(String tag, String data) {
        AccountParams params = AccountGlobal.INSTANCE.getAccountParams();
        params.setCustomTag(tag);
        params.setCustomData(data);
        return generateRequest();
    }


    /**
     * The loader is created once and reused. Each call subscribes again and stores the
     * subscription so `unSubscribe` can cancel it; a null subscription is skipped.
     */
    public void execute() {
        if (mLoader == null) {
            mLoader = ObservablePresenter.of(this);
        }
        Subscription subscription = mLoader.subscribe();
        if (subscription != null) {
            mCompositeSubscription.add(subscription);
        }
    }

    private void callChangeDialog() throws EpassportException {
        DialogFragmentShower.showDialogFragment(owner.getOwnerFragmentManager(), WeakPasswordFragment.class, weakListener, null);
    }

    /**
     * Returning false drops the response. When a weak password is detected, the user is saved and
     * the change dialog is shown. If showing the dialog throws, the response is let through as a
     * normal login instead.
     */
    final boolean filterWeakPassword(BizApiResponse<User> response) {
        if (!isNeedWeakPassWord()) {
            return true;
        }
        if (!isAlive()) {
            return false;
        }
        boolean needChange = response != null && response.isSuccess() && response.getData().isWeakPassword();
        if (needChange) {
            UserSessionStore.saveUser(owner.getActivity(), response.getData());
            try {
                callChangeDialog();
            } catch (EpassportException ignore) {
                return true;
            }
            // The spinner started in `onSubscribe` is closed here because this dropped response
            // never reaches `onNext`.
            owner.dismissLoading();
            return false;
        }
        return true;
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
        EpassportException e = ErrorHandler.handleError(owner, throwable);
        owner.onPostFailure(e);
    }

    @Override
    public void onSubscribe() {
        owner.showLoading();
    }

    protected abstract Observable<BizApiResponse<User>> generateRequest();

    protected abstract boolean isNeedWeakPassWord();

    public void execute(MobileLoginInfo loginInfo) {
        initLoginInfo(loginInfo);
        execute();
    }


    /**
     * A null or empty map just repeats the last request. Otherwise `initLoginInfo` is run again
     * with the stored `loginInfo`, and the new entries go in after it, such as the values needed
     * to repeat the login.
     */
    public void execute(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            //使用上次相同参数重新登录
            initLoginInfo(loginInfo);
            mobileMap.putAll(map);
        }
        execute();
    }

    /**
     * Returns false to hold back a response whose user has a sensitive field. A null response or
     * null user passes through, and a dead activity drops everything.
     */
    protected boolean filterSensitiveWords(BizApiResponse<User> response) {
        if (!isAlive()) {
            return false;
        }
        if (response == null) {
            return true;
        }
        User user = response.getData();
        if (user == null) {
            return true;
        }
        // Any one flag equal to 1 is enough. For example, contact=1, login=0, name=0 still opens
        // the dialog.
        boolean needChange = (user.getContactSensitive() == 1 || user.getLoginSensitive() == 1 || user.getNameSensitive() == 1);
        if (needChange) {
            UserSessionStore.saveUser(owner.getActivity(), response.getData());
            showChangeSensitiveDialog(user);
            owner.dismissLoading();
            return false;
        }
        return true;
    }

    /**
     * The user goes into the bundle under key "user". If showing the dialog fails, the error is
     * printed and passed to owner as a failure.
     */
    protected void showChangeSensitiveDialog(User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        try {
            // On success, `senseListener` later delivers the changed user as the login result.
            DialogFragmentShower.showDialogFragment(owner.getOwnerFragmentManager(), SensetiveModifyFragment.class, senseListener, bundle);
        } catch (EpassportException e) {
            e.printStackTrace();
            owner.onPostFailure(e);
        }
    }
}
