/*
 * Base account provider that fills in defaults for part of IAccountProvider and leaves user id,
 * token, user info, login and logout to subclasses.
 */
package com.meituan.doraemon.api.account;

import android.support.annotation.NonNull;

import com.meituan.doraemon.api.merchant.IGetMerchantInfoCallback;
import com.meituan.doraemon.api.merchant.MCMerchantInfo;

public abstract class AbstractAccountProvider implements IAccountProvider {

    public AbstractAccountProvider() {
    }

    @Override
    public boolean isLogin() {
        // Login state comes only from the token: any non-null token counts as logged in.
        return getLoginToken() != null;
    }

    /**
     * 获取商户的信息
     *
     * @param callback
     */
    public void getMerchantInfo(@NonNull IGetMerchantInfoCallback callback) {
        // Succeeds at once with a new, unfilled MCMerchantInfo unless a subclass overrides this.
        callback.onSuccess(new MCMerchantInfo());
    }

    @Override
    public String accountType() {
        return "epassport";
    }
}
