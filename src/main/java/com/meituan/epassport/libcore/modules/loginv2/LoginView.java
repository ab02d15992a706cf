/*
 * Callbacks through which login outcomes reach the page: a token on success, a failure, a required
 * phone binding, an account choice, SMS sending results, Wx binding results, and an account that
 * does not exist.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.modules.loginv2.model.MobileInfoNew;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.libcore.ui.BaseView;

public interface LoginView extends BaseView {

    void onLoginSuccess(TokenBaseModel tokenBaseModel);

    void onLoginFailed(Throwable throwable);

    void onNeedBindPhone(AccountInfoNew accountInfo, String bindPhoneToken);

    /**
     * Besides the mobile info and switch response, this carries whether the account must be
     * confirmed and the account and bound-mobile strings.
     */
    void onNeedChooseAccount(MobileInfoNew mobileInfo, MobileSwitchResponse switchResponse, boolean needConfirmAccount, String account, String bindMobile);


    void onSendSmsFailed(Throwable e);

    void onSendSmsSuccess();

    void onWxBindFail(Throwable e);

    void onWxBindSuccess();

    void accountNotExisted(String account);
}
