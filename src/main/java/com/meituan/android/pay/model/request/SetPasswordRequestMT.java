package com.meituan.android.pay.model.request;

import com.meituan.android.pay.model.bean.SetPasswordResult;

/**
 * Sets the pay password chosen in quick pay's two set-password steps. No file names this
 * request's path; it sits beside quick pay's other paths (/api/quickpay/...).
 */
public class SetPasswordRequestMT extends PayRequest<SetPasswordResult> {

    public SetPasswordRequestMT(String password) {
        getParam().put("paypass", password);
    }

    @Override
    public String createPath() {
        return "/api/quickpay/setpaypassword";
    }
}
