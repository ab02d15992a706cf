/*
 * Receives a merchant info result: non-null info on success, or error code and message.
 */
package com.meituan.doraemon.api.merchant;

import android.support.annotation.NonNull;

public interface IGetMerchantInfoCallback {
    void onSuccess(@NonNull MCMerchantInfo merchantInfo);
    void onFail(int errCode, String errMsg);
}
