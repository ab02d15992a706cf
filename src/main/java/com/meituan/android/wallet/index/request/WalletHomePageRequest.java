/*
 * Request for the wallet home page data: it is typed to WalletInfo, targets PATH and returns false
 * from isNeedFingerPrint.
 */
package com.meituan.android.wallet.index.request;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;
import com.meituan.android.wallet.index.bean.WalletInfo;

public class WalletHomePageRequest extends BaseBusinessRequest<WalletInfo> {

    public static final String PATH = "/api/wallet/walletmain";

    @Override
    public String createPath() {
        return PATH;
    }

    @Override
    public boolean isNeedFingerPrint() {
        return false;
    }

}
