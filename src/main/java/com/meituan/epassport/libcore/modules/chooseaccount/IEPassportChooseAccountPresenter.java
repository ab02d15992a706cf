/*
 * Presenter contract for choosing an account: fill the account list, log in with a chosen
 * account's mobile info and ticket, or log in and then bind WeChat with a token and openId.
 */
package com.meituan.epassport.libcore.modules.chooseaccount;

import com.meituan.epassport.libcore.modules.loginv2.model.MobileInfoNew;
import com.meituan.epassport.libcore.networkv2.model.NeedAcctSwitch;
import com.meituan.epassport.libcore.ui.IBasePresenter;

import java.util.List;

public interface IEPassportChooseAccountPresenter extends IBasePresenter {

    void setAccountListData(List<NeedAcctSwitch> accountList);

    void chooseAndLogin(MobileInfoNew mobileInfo, String ticket);

    void chooseAccountLoginAndBindWX(MobileInfoNew mobileInfo, String ticket, String accessToken, String openId);
}
