/*
 * Result callbacks that the register presenter calls on the main thread, in addition to BaseView's
 * loading and activity hooks.
 */
package com.meituan.epassport.libcore.modules.register;

import com.meituan.epassport.libcore.ui.BaseView;
import com.meituan.epassport.modules.login.model.User;

@Deprecated
public interface RegisterView extends BaseView {

    void onSendSmsSuccess();

    void onSendSmsFailed(Throwable throwable);

    void onRegisterSuccess(User user);

    void onRegisterFailed(Throwable throwable);
}
