/*
 * View callbacks from the account chooser: showing the account list, the login result or error,
 * and the outcome of the optional WeChat bind that follows a login.
 */
package com.meituan.epassport.libcore.modules.chooseaccount;

import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.NeedAcctSwitch;
import com.meituan.epassport.libcore.ui.IView;

import java.util.List;

public interface IEPassportChooseAccountView extends IView {

    void onInitAccountList(List<NeedAcctSwitch> accountList);

    void onLoginSuccess(MobileSwitchResponse mobileSwitchResponse);

    void onLoginException(Throwable throwable);

    void onWxBindSuccess();

    void onWxBindFail(Throwable throwable);
}
