/*
 * Handles a successful loginWithSms response by the view's getBehavior value: 0 reports success to
 * the view, 1 calls the plugin validate callback with the view as a FragmentActivity, and 2 saves
 * the user off the main thread and reports through RegisterResultSubscriber.
 */
package com.meituan.epassport.modules.login.presenter;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.plugins.datasource.UserDataSource;

import rx.Subscriber;
import rx.functions.Action1;

class RegisterResultAction implements Action1<BizApiResponse<User>> {
    final RegisterAccountPresenter presenter;

    RegisterResultAction(RegisterAccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void call(BizApiResponse<User> t) {
        this.handleResponse(t);
    }


    /**
     * 处理登录成功的响应
     */
    public void handleResponse(BizApiResponse<User> evt) {
        // Hidden for every behavior, including values the switch ignores.
        presenter.view.showProgress(false);

        switch (presenter.view.getBehavior()) {
            case 0:
                presenter.view.loginSuccess(evt.getData());
                break;
            case 1:
                FragmentActivity activity = (FragmentActivity) presenter.view;
                com.meituan.epassport.plugins.callbacks.PluginRegistry
                        .getInstance().getValidateCallback().onAccountLoginSuccess(activity, evt.getData());
                break;
            case 2:
                // Builds an Observable from LoginResponseAction.create(evt), runs it on the RxJava
                // IO scheduler and delivers its Boolean to RegisterResultSubscriber on the Android
                // main thread, where the toast and finish happen.
                rx.Observable.create(LoginResponseAction.create(evt))
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new RegisterResultSubscriber(this));
                break;
            default:
                break;
        }
    }

    /**
     * Emits saveUser's result once, through onNext, then completes. evt's data must be a User, or
     * the cast fails.
     */
    static void saveUserAndNotify(BizApiResponse evt, Subscriber subscriber) {
        subscriber.onNext(UserDataSource.getInstance().saveUser((User) evt.getData()));
        subscriber.onCompleted();
    }
}
