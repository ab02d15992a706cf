/*
 * Stores the signed-in accounts of the SDK through a single shared instance, keeping the current
 * account in AccountStore and all known accounts in a table kept by UserDatabaseHelper. getUsers
 * first copies a usable current account into the table, then returns every stored row.
 */
package com.meituan.epassport.plugins.datasource;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.AccountStore;

import java.util.ArrayList;
import java.util.List;

public class UserDataSource {
    private static final UserDataSource INSTANCE;
    private UserDatabaseHelper dbHelper;
    private Context context;

    static {
        b.a("d4ef95d2ef7a54050059d16f39923e43");
        // The instance is built when the class loads, so EPassportSDK must already hold a context
        // the first time this class is touched.
        INSTANCE = new UserDataSource();
    }

    private UserDataSource() {
        context = EPassportSDK.getInstance().getContext();
        dbHelper = new UserDatabaseHelper(context);
    }

    public static UserDataSource getInstance() {
        return INSTANCE;
    }

    @WorkerThread
    public boolean saveUser(User user) {
        if (TextUtils.isEmpty(user.getLogin())) {
            return false;
        }
        // Turns relative lifetimes in seconds into absolute epoch seconds, cast to int; an
        // expireIn of 7200 becomes the current second count plus 7200. The passed User is changed
        // in place.
        user.setExpireIn((int) (user.getExpireIn() + System.currentTimeMillis() / 1000));
        user.setRefreshIn((int) (user.getRefreshIn() + System.currentTimeMillis() / 1000));
        return dbHelper.upsertUser(user);
    }

    /**
     * Writes only to AccountStore and always returns true; the account reaches the table on the
     * next getUsers call.
     */
    public boolean saveCurrentUser(User user) {
        AccountStore.saveUser(context, user);
        return true;
    }

    @WorkerThread
    public List<User> getUsers() {
        List<User> users = new ArrayList<>();
        User user = AccountStore.getUser(context);
        // Only an account with both a login and an access token is merged into the table.
        boolean valid = !TextUtils.isEmpty(user.getLogin()) && !TextUtils.isEmpty(user.getAccessToken());
        if (valid) {
            dbHelper.upsertUser(user);
        }
        List<User> userList = dbHelper.queryUsers();
        users.addAll(userList);
        return users;
    }

    @WorkerThread
    public boolean clearUsers(Context context) {
        return dbHelper.deleteAll();
    }

}
