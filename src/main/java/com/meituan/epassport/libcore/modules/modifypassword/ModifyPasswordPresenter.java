/*
 * What a password-change screen asks of its presenter: the change itself and its lifecycle steps.
 */
package com.meituan.epassport.libcore.modules.modifypassword;

/**
 * What PasswordPresenterImpl offers its screen.
 */
public interface ModifyPasswordPresenter {

    void changePassword3(String oldPassword, String newPassword);

    void onDestroy();

    void onPause();

    void onHiddenChanged(boolean hidden);
}
