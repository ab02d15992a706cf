/*
 * Keeps a most-recent-first list of user names in the package-named shared preferences, stored as
 * one comma-joined string under history_account_. The list is loaded once, when the lazily created
 * singleton is built, so the Context from the first intance call decides which preferences are
 * read. After that, each change is written back.
 */
package com.dianping.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class AccountHisHelper {
    private static AccountHisHelper _instance = null;

    private ArrayList<String> accountList;

    static {
        b.a("681501c80ed8cdfa6e9ff522b48e0cff");
    }

    private AccountHisHelper(Context context) {
        accountList = new ArrayList<>();
        loadHistoryAccount(context);
    }

    public static AccountHisHelper intance(Context context) {
        if(_instance == null) {
            synchronized (AccountHisHelper.class) {
                if(_instance == null) {
                    _instance = new AccountHisHelper(context);
                }
            }
        }
        return _instance;
    }

    private void loadHistoryAccount(Context context) {
        String his = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE)
                .getString("history_account_","");
        // A missing or empty entry leaves the list empty instead of splitting a blank string.
        if(!TextUtils.isEmpty(his)) {
            accountList.addAll(CollectionUtils.toArrayList(his,","));
        }
    }

    /**
     * Returns the same list object the helper edits, not a copy.
     */
    public ArrayList<String> accountList() {
        return accountList;
    }

    public void addHistoryAccount(Context context,String userName) {
        boolean commit = false;
        if(!TextUtils.isEmpty(userName)) {
            // Removing first keeps each name once and moves a repeat to the front, e.g. [b, a]
            // plus a gives [a, b].
            accountList.remove(userName);
            accountList.add(0,userName);
            commit = true;
        }
        // Drops only the last (oldest) entry, once per call, so adding to a list of six leaves
        // six.
        if (accountList.size()>6) {
            accountList.remove(accountList.size()-1);
            commit = true;
        }
        if(commit) {
            context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE)
                    .edit().putString("history_account_", CollectionUtils.toStr(accountList, ",")).apply();
        }
    }
}
