/*
 * Keeps one BalanceDetailStorage for the process, holding BalanceDetail items keyed by the user id
 * each one carries. Its getters and setters pass straight to the UserCacheStorage base.
 */
package com.meituan.android.wallet.balancelist;

import com.meituan.android.wallet.utils.UserCacheStorage;

import java.util.List;

/** The balance page's last answer for each user, kept in the cache folder the page names. */
public final class BalanceDetailStorage extends UserCacheStorage<BalanceDetail> {

    private static BalanceDetailStorage instance;

    public static synchronized BalanceDetailStorage getInstance(String cacheDir) {
        // Only the first call's cacheDir is used; later calls get the same instance whatever
        // folder they name.
        if (instance == null) {
            instance = new BalanceDetailStorage();
            instance.setCacheDir(cacheDir);
        }
        return instance;
    }

    @Override
    protected String userIdOf(BalanceDetail item) {
        return item.getUserId();
    }

    public List<BalanceDetail> getBalanceDetailList() {
        return items();
    }

    public void setBalanceDetailListAtPosition(int position, BalanceDetail balanceDetail) {
        set(position, balanceDetail);
    }

    public void appendBalanceDetail(BalanceDetail balanceDetail) {
        append(balanceDetail);
    }
}
