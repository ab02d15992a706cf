package com.meituan.epassport.libcore.modules.modifysubaccount;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * Reads and changes a staff sub-account of the signed-in merchant account, and follows its screen.
 */
public interface IEPassportModifySubAccountPresenter extends IBasePresenter {

    void querySubAccountInfo(String token, String id);

    void querySubAccountInfo(String id);

    void modifySubAccountName(String id, String name);

    void modifySubAccountPassword(String id, String password);

    void modifySubAccountPhone(String id, int interCode, String phone);

    void modifySubAccount(String id, String name, String password, int interCode, String phone);

    void modifySubAccount(String id, String userName, String name, String password, int interCode, String phone);
}
