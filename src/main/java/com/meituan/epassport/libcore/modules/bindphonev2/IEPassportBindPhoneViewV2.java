/*
 * Callbacks the second-version binding presenter delivers: SMS send and bind results, with the
 * error on failure, the account data read at start, and a skip notice.
 */
package com.meituan.epassport.libcore.modules.bindphonev2;

import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.ui.IView;

public interface IEPassportBindPhoneViewV2 extends IView {

    void onSendSMSSuccess();

    void onSendSMSException(Throwable throwable);

    void onBindPhoneSuccess(String interCode, String mobile);

    void onBindPhoneException(Throwable throwable);

    void onInitBindInfo(AccountInfoNew accountInfo, String accountToken);

    void onSkipBind();
}
