/*
 * Callbacks the waimai verify presenter reports to its view on top of BaseView. There is a success
 * and a failure method for sending the SMS code, and one of each for the verification itself.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.libcore.ui.BaseView;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;

public interface WaiMaiVerifyView extends BaseView {

    void onSmsSendSuccess(SendSmsResult sendSmsResult);

    void onSmsSendFailed(Throwable throwable);

    void onVerifySuccess(User user);

    void onVerifyFailed(Throwable throwable);

}
