/*
 * Request bound to the "/paycode/setting" path whose result is typed as PaySettingInfo through
 * BaseBarCodeRequest's type parameter.
 */
package com.meituan.android.barcodecashier.setting;

import com.meituan.android.barcodecashier.base.BaseBarCodeRequest;

public class PaySettingRequest extends BaseBarCodeRequest<PaySettingInfo> {

    private static final String PATH = "/paycode/setting";

    @Override
    public String createPath() {
        return PATH;
    }
}
