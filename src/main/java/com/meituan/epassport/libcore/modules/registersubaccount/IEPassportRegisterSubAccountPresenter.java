package com.meituan.epassport.libcore.modules.registersubaccount;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * Registers a staff sub-account of the signed-in merchant account, and follows its screen.
 */
public interface IEPassportRegisterSubAccountPresenter extends IBasePresenter {

    void signUpSubAccount(String username, String password, int intercode, String mobile, String name);
}
