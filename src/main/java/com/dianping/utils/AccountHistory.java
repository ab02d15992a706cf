/*
 * Keeps a most-recent-first list of up to six account strings. The list is loaded once from the
 * shared preferences file named after the package, and written back there as one comma-joined
 * string under "history_account_". Storage is read only in the singleton constructor, so later
 * getInstance calls ignore their context. addHistory updates the in-memory list and persists it in
 * the same call.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

public class AccountHistory {
    static {
        com.meituan.android.paladin.b.a("681501c80ed8cdfa6e9ff522b48e0cff");
    }

    private static AccountHistory instance;
    private ArrayList<String> accountHistory;

    private AccountHistory(Context context) {
        accountHistory = new ArrayList<>();
        loadHistory(context);
    }

    public static AccountHistory getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountHistory.class) {
                if (instance == null) {
                    instance = new AccountHistory(context);
                }
            }
        }
        return instance;
    }

    private void loadHistory(Context context) {
        String account = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("history_account_", "");
        if (!TextUtils.isEmpty(account)) {
            accountHistory.addAll(StringUtils3.splitToList(account, ","));
        }
    }

    public ArrayList<String> getHistory() {
        return accountHistory;
    }

    public void addHistory(Context context, String account) {
        boolean needWriteLocal = false;
        if (!TextUtils.isEmpty(account)) {
            // Removing first and then inserting at index 0 moves a repeated account to the front
            // instead of duplicating it: adding b to [a,b,c] gives [b,a,c].
            accountHistory.remove(account);
            accountHistory.add(0, account);
            needWriteLocal = true;
        }
        // One removal is enough when the list grows by one per call: a new entry plus six older
        // ones makes seven, so the last is dropped.
        if (accountHistory.size() > 6) {
            accountHistory.remove(accountHistory.size() - 1);
            needWriteLocal = true;
        }
        if (needWriteLocal) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            prefs.edit().putString("history_account_", StringUtils3.join(accountHistory, ",")).apply();
        }
    }
}
