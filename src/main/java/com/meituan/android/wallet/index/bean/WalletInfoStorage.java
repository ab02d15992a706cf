/*
 * A single shared store of WalletInfo entries, told apart by the user id each one carries.
 * Listing, replacing and appending are inherited, and the methods here only wrap them.
 */
package com.meituan.android.wallet.index.bean;

import com.meituan.android.wallet.utils.UserCacheStorage;

import java.util.List;

/** The wallet home's last answer for each user, kept in the cache folder the home names. */
public final class WalletInfoStorage extends UserCacheStorage<WalletInfo> {

    private static WalletInfoStorage instance;

    /**
     * Only the first call's folder is used. Later calls get the same instance whatever folder they
     * pass.
     */
    public static synchronized WalletInfoStorage getInstance(String cacheDir) {
        if (instance == null) {
            instance = new WalletInfoStorage();
            instance.setCacheDir(cacheDir);
        }
        return instance;
    }

    @Override
    protected String userIdOf(WalletInfo item) {
        return item.getUserId();
    }

    public List<WalletInfo> getWalletInfoList() {
        return items();
    }

    public void setWalletInfoListAtPosition(int position, WalletInfo walletInfo) {
        set(position, walletInfo);
    }

    public void appendWalletInfo(WalletInfo walletInfo) {
        append(walletInfo);
    }
}
