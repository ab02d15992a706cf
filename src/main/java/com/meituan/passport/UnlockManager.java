/*
 * Runs the locked-account unlock flow as Rx streams. Subscribing to requestUnlock calls
 * dispatchRequest, which first joins unlockObservable and then pushes the request into
 * requestSubject. flatMap turns the request into a dialog whose token stream is materialized, and
 * take(1) plus TokenExtractor turn the first notification into a token, an error or the
 * invalid_token_mark marker. Success goes to handleToken, which either stores the token or, for
 * code 401 with the marker, waits for the next login event; failure goes to UnlockErrorAction.
 * Every request shares the singleton's subject and pipeline.
 */
package com.meituan.passport;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.dialogs.UserLockDialogFragment;
import com.meituan.passport.pojo.User;

import java.lang.ref.WeakReference;

import rx.Notification;

/**
 * Shows the unlock dialog for locked accounts and passes on the token it returns.
 */
public class UnlockManager {
    private static UnlockManager instance;
    /**
     * Entry point of the shared pipeline. A PublishSubject delivers only to its current
     * subscribers, so nothing reaches a subscriber that joins after onNext.
     */
    private final rx.subjects.PublishSubject<UnlockRequest> requestSubject = rx.subjects.PublishSubject.create();
    /**
     * flatMap opens one dialog stream per request, and share() lets concurrent subscribers use one
     * upstream subscription. take(1) ends each subscriber after the first notification; for
     * example, a token notification ends it before the dialog's completion notification arrives.
     * The map then unwraps that notification.
     */
    private final rx.Observable<String> unlockObservable = requestSubject
            .flatMap(UnlockFlatMap.create(this))
            .share()
            .take(1)
            .map(TokenExtractor.getInstance());

    static {
        com.meituan.android.paladin.b.a("43e2d9f73de8e86e8fdb0a69a8451064");
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance, which owns the
     * shared subject and pipeline.
     */
    public static synchronized UnlockManager getInstance() {
        if (instance == null) {
            instance = new UnlockManager();
        }
        return instance;
    }

    private UnlockManager() {
    }

    /**
     * Returns a cold stream; subscribeUnlock shows the dialog only when flatMap subscribes to it.
     */
    rx.Observable deferUnlock(final UnlockRequest request) {
        return rx.Observable.create(UnlockSubscriptionAction.create(this, request));
    }

    /**
     * Adding the dialog subscription to the subscriber means that unsubscribing it, for example
     * when share() loses its last subscriber, also drops the dialog stream.
     */
    void subscribeUnlock(final UnlockRequest request, rx.Subscriber subscriber) {
        subscriber.add(showUnlockDialog(request).subscribe(
                SubscriberOnNext.create(subscriber),
                SubscriberOnError.create(subscriber),
                SubscriberOnCompletedAction.create(subscriber)));
    }


    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public rx.Observable<String> requestUnlock(int code, String message, String username, Activity activity) {
        return rx.Observable.create(
            UnlockRequestAction.create(
                this,
                new UnlockRequest(code, message, username, activity)
            )
        );
    }

    void dispatchRequest(final UnlockRequest request, rx.Subscriber subscriber) {
        // The subscription must come before onNext below: requestSubject does not replay, so a
        // request pushed earlier would never reach this subscriber.
        subscriber.add(unlockObservable.subscribe(
                StringSubscriberAction.create(subscriber),
                SubscriberOnError.create(subscriber),
                SubscriberCompleter.create(subscriber)));
        requestSubject.onNext(request);
    }

    /**
     * @param activity:     should be FragmentActivity
     * @param reason:       401,402,403,404,405
     * @param unlockMethod: message shown in the unlock dialog
     */
    public void unlock(Activity activity, @IntRange(from = 401, to = 405) int reason, String unlockMethod) {
        unlockWithCallback(activity, reason, unlockMethod, null);
    }

    /**
     * @param activity:     should be FragmentActivity
     * @param reason:       401,402,403,404,405
     * @param unlockMethod: message shown in the unlock dialog
     * @param callback:     receives the unlock result
     */
    public void unlockWithCallback(Activity activity, @IntRange(from = 401, to = 405) final int reason, final String unlockMethod, final UnlockCallback callback) {
        // A username is sent to the dialog only when someone is logged in; otherwise it is null.
        final UserCenter userCenter = UserCenter.getInstance(activity);
        boolean hasUser = userCenter.isLogin();
        String username = hasUser ? userCenter.getUser().username : null;
        requestUnlock(reason, unlockMethod, username, activity).subscribe(
                UnlockSuccessAction.create(this, reason, userCenter, callback, activity),
                UnlockErrorAction.create(userCenter, callback),
                UnlockCompletedAction.getInstance());
    }

    /**
     * Two independent branches. For any code other than 401, a logged-in user gets the new token
     * stored and the callback receives (true, null). For code 401, only the marker starts a wait
     * for a login event. For example, code 402 with token abc sets user.token to abc, while code
     * 401 with a real token does neither.
     */
    void handleToken(int reason, UserCenter userCenter, UnlockManager.UnlockCallback callback, Activity activity, String token) {
        if (reason != 401 && userCenter.isLogin()) {
            User user = userCenter.getUser();
            user.token = token;
            userCenter.updateUser(user);
            if (callback != null) {
                callback.onResult(true, null);
            }
        }

        if (reason == 401 && TextUtils.equals(token, "invalid_token_mark")) {
            // A login event of type login reports true, and one of type cancel reports false; any
            // other type reports nothing. In each case the subscriber unsubscribes after that
            // first event.
            rx.Subscriber loginEventSubscriber = new rx.Subscriber() {
                @Override
                public void onNext(Object result) {
                    handleResult((UserCenter.LoginEvent) result);
                }

                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    unsubscribe();
                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null) {
                        callback.onResult(false, e);
                    }
                    unsubscribe();
                }

                public void handleResult(UserCenter.LoginEvent loginEvent) {
                    if (callback != null) {
                        switch (loginEvent.type) {
                            case login:
                                callback.onResult(true, null);
                                break;
                            case cancel:
                                callback.onResult(false, null);
                                break;
                            default:
                                break;
                        }
                    }
                    unsubscribe();
                }
            };
            UserCenter.getInstance(activity).loginEventObservable().subscribe(loginEventSubscriber);
        }
    }


    private rx.Observable<Notification<String>> showUnlockDialog(final UnlockRequest request) {
        // The request holds the activity weakly. If it was collected, an empty stream is returned
        // and no dialog or notification follows.
        final Activity activity = request.activityRef.get();
        if (activity == null) {
            return rx.Observable.empty();
        }
        // Without a FragmentActivity there is no support fragment manager, so an error
        // notification is emitted instead; TokenExtractor rethrows it and UnlockErrorAction
        // receives it.
        if (!(activity instanceof FragmentActivity)) {
            return rx.Observable.just(Notification.<String>createOnError(new IllegalArgumentException("Activity not an instance of FragmentActivity")));
        }
        final UserLockDialogFragment f = new UserLockDialogFragment();
        // The request's username, code and message reach the dialog fragment through its arguments
        // bundle.
        Bundle b = new Bundle();
        b.putString("username", request.username);
        b.putInt("code", request.code);
        b.putString("message", request.message);
        // The fragment is then added under the tag userlock with commitAllowingStateLoss, which
        // does not throw when the activity has already saved its state.
        f.setArguments(b);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(f, "userlock").commitAllowingStateLoss();
        // materialize turns each token, error or completion into a notification item, so errors
        // pass as data through flatMap and share until TokenExtractor rethrows them.
        return f.unlockTokenObservable().materialize().filter(TerminalStateFunc.getInstance());
    }

    /**
     * Immutable request data; the activity is referenced weakly so that a pending request does not
     * keep it alive.
     */
    static class UnlockRequest {
        final int code;
        final String message;
        final String username;
        final WeakReference<Activity> activityRef;

        UnlockRequest(int code, String message, String username, Activity activity) {
            this.code = code;
            this.message = message;
            this.username = username;
            this.activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Receives the outcome as a success flag and an error, which is null on the non-error paths.
     */
    public interface UnlockCallback {
        void onResult(boolean success, Throwable e);
    }
}
