/*
 * Reports a merchant info lookup as a failure type and message, or a result.
 */
package com.meituan.doraemon.merchant;

import android.support.annotation.NonNull;

public interface IGetMerchantInfoCallback {
    void onFail(int type, String msg);
    void onSuccess(@NonNull MCMerchantInfo merchantInfo);
}
