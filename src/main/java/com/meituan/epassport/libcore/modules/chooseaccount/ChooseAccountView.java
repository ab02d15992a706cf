/*
 * Callbacks through which the presenter hands the account list, the login result and the Wx bind
 * result back to the screen.
 */
package com.meituan.epassport.libcore.modules.chooseaccount;

import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.NeedAcctSwitch;
import com.meituan.epassport.libcore.ui.BaseView;

import java.util.List;

public interface ChooseAccountView extends BaseView {
    void onInitAccountList(List<NeedAcctSwitch> accounts);

    void onLoginSuccess(MobileSwitchResponse mobileSwitchResponse);

    void onLoginException(Throwable throwable);

    void onWxBindSuccess();

    void onWxBindFail(Throwable throwable);
}
