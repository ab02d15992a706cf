/*
 * Singleton front for stored accounts. When the class first loads it builds one instance that
 * takes the SDK context and opens the SQLite helper, so EPassportSDK must already hold a context
 * by then. Adding an account turns its relative lifetimes into absolute times before upserting it.
 * Reading all accounts first copies any account kept by BizPersistUtil into the table. Clearing
 * empties the table.
 */
package com.meituan.epassport.plugins.datasource;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.BizPersistUtil;

import java.util.ArrayList;
import java.util.List;

public class DataSourcePlugins {
    private static final DataSourcePlugins INSTANCE;
    private Context mContext;

    private SqlEpassportHelper mHelper;

    static {
        b.a("d4ef95d2ef7a54050059d16f39923e43");
        INSTANCE = new DataSourcePlugins();
    }


    private DataSourcePlugins() {
        mContext = EPassportSDK.getInstance().getContext();
        mHelper = new SqlEpassportHelper(mContext);
    }

    public static DataSourcePlugins getInstance() {
        return INSTANCE;
    }

    @WorkerThread
    public boolean addAccount(User user) {
        if (TextUtils.isEmpty(user.getLogin())) {
            return false;
        }
        // Turns relative seconds into absolute epoch seconds and changes the caller's User in
        // place: with expireIn 3600 and the clock at 1000 s, expireIn becomes 4600.
        user.setExpireIn((int) (user.getExpireIn() + System.currentTimeMillis() / 1000));
        user.setRefreshIn((int) (user.getRefreshIn() + System.currentTimeMillis() / 1000));
        return mHelper.saveUser(user);
    }

    public boolean changeAddAccountData(User user) {
        // Writes only through BizPersistUtil, not the SQLite table, and reports true whatever that
        // call does.
        BizPersistUtil.saveAccountInfo(mContext, user);
        return true;
    }

    @WorkerThread
    public List<User> getAllUsers() {
        List<User> users = new ArrayList<>();
        User defaultUser = BizPersistUtil.getUser(mContext);
        //检测老用户表中是否存在数据，存在，做迁移
        boolean hasDataFromDefaultRowOfSQLite = !TextUtils.isEmpty(defaultUser.getLogin())
                && !TextUtils.isEmpty(defaultUser.getAccessToken());
        // saveUser upserts by account id, so repeating this copy on every read updates the same
        // row instead of adding duplicates.
        if (hasDataFromDefaultRowOfSQLite) {
            mHelper.saveUser(defaultUser);
        }

        List<User> allUsers = mHelper.getAllUsers();
        // The result is a fresh list, so callers may change it without touching the helper's list.
        users.addAll(allUsers);
        return users;
    }

    @WorkerThread
    public boolean clearAddAccount(Context applicationContext) {
        // The result is that of deleteAll; the context argument is not used.
        if (mHelper.deleteAll()) {
            return true;
        }
        return false;
    }
}
