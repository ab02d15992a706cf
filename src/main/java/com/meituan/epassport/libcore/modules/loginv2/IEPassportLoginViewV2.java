/*
 * Callbacks a login view receives from its presenter: the result of sending a code, login success
 * with a TokenBaseModel or failure, WX binding results, and the cases where the account does not
 * exist, a phone must be bound, or one of several accounts must be chosen.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.modules.loginv2.model.MobileInfoNew;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.libcore.ui.IView;

public interface IEPassportLoginViewV2 extends IView {

    void onSendSmsSuccess();

    void onSendSmsFailed(Throwable e);

    void accountNotExisted(String account);

    void onLoginSuccess(TokenBaseModel token);

    void onLoginFailed(Throwable e);

    void onWxBindSuccess();

    void onWxBindFail(Throwable e);

    void onNeedBindPhone(AccountInfoNew accountInfo, String token);

    void onNeedChooseAccount(
            MobileInfoNew mobileInfo,
            MobileSwitchResponse switchResponse,
            boolean isNewThirdPartyUser,
            String account,
            String password);
}
