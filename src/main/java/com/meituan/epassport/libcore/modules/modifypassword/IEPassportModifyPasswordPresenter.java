/*
 * Presenter contract for changing a password given the old and new values.
 */
package com.meituan.epassport.libcore.modules.modifypassword;

import com.meituan.epassport.libcore.ui.IBasePresenter;

public interface IEPassportModifyPasswordPresenter extends IBasePresenter {

    void changePassword(String oldPassword, String newPassword);
}
