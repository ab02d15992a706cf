/*
 * Targets /cashier/smscode with an SMSCodeResult result and has no constructor, so it adds no
 * parameters of its own; isNeedFingerPrint returns false.
 */
package com.meituan.android.cashier.model.request;

import com.meituan.android.cashier.model.bean.SMSCodeResult;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class SendSMSCodeRequest extends BaseBusinessRequest<SMSCodeResult> {
    private static final String PATH = "/cashier/smscode";

    @Override
    public String createPath() {
        return PATH;
    }

    @Override
    public boolean isNeedFingerPrint() {
        return false;
    }
}
