package com.meituan.passport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.passport.pojo.User;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The consumer passport's session: the signed-in user, kept in the app's preferences across
 * starts, and the stream of login events (login, logout, cancel, update) that screens and flows
 * wait on.
 */
public class UserCenter {

    private static final String PREFS = "passport_user_center";
    private static final String KEY_USER = "user";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_LOGOUT_INFO = "logout_info";

    private static volatile UserCenter instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private User user;

    final PublishSubject<LoginEvent> loginEventSubject = PublishSubject.create();

    public enum LoginEventType {
        login, logout, cancel, update
    }

    public static class LoginEvent {
        public final LoginEventType type;
        public final User user;

        public LoginEvent(LoginEventType type, User user) {
            this.type = type;
            this.user = user;
        }
    }

    private UserCenter(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = preferences.getString(KEY_USER, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                user = gson.fromJson(json, User.class);
            } catch (RuntimeException e) {
                user = null;
            }
        }
    }

    public static UserCenter getInstance(Context context) {
        if (instance == null) {
            synchronized (UserCenter.class) {
                if (instance == null) {
                    instance = new UserCenter(context);
                }
            }
        }
        return instance;
    }

    /**
     * Signed in: a user with a token is held.
     */
    public synchronized boolean isLogin() {
        return user != null && !TextUtils.isEmpty(user.token);
    }

    public synchronized User getUser() {
        return user;
    }

    public synchronized String getToken() {
        return user == null ? null : user.token;
    }

    /**
     * A login: the user is kept with the way it signed in and a login event goes out.
     */
    public void setUser(User user, int loginType) {
        synchronized (this) {
            store(user);
            preferences.edit().putInt(KEY_LOGIN_TYPE, loginType).apply();
        }
        loginEventSubject.onNext(new LoginEvent(LoginEventType.login, user));
    }

    /**
     * The signed-in user's data changed (a new token, a bound phone): kept, and an update event
     * goes out.
     */
    public void updateUser(User user) {
        synchronized (this) {
            store(user);
        }
        loginEventSubject.onNext(new LoginEvent(LoginEventType.update, user));
    }

    public void updateUser(User user, int loginType) {
        synchronized (this) {
            preferences.edit().putInt(KEY_LOGIN_TYPE, loginType).apply();
        }
        updateUser(user);
    }

    /**
     * Drops the user and notes who left and when; a logout event goes out.
     */
    public void logout() {
        synchronized (this) {
            if (user != null) {
                preferences.edit().putString(KEY_LOGOUT_INFO,
                        "userid=" + user.id + ",time=" + System.currentTimeMillis()).apply();
            }
            store(null);
        }
        loginEventSubject.onNext(new LoginEvent(LoginEventType.logout, null));
    }

    /**
     * The login screen closed without a login: whoever waits for one hears it was cancelled.
     */
    public void clearLoginState() {
        if (!isLogin()) {
            loginEventSubject.onNext(new LoginEvent(LoginEventType.cancel, null));
        }
    }

    public String getLogoutInfo() {
        return preferences.getString(KEY_LOGOUT_INFO, null);
    }

    public Observable<LoginEvent> loginEventObservable() {
        return loginEventSubject;
    }

    private void store(User user) {
        this.user = user;
        if (user == null) {
            preferences.edit().remove(KEY_USER).remove(KEY_LOGIN_TYPE).apply();
        } else {
            preferences.edit().putString(KEY_USER, gson.toJson(user)).apply();
        }
    }
}
