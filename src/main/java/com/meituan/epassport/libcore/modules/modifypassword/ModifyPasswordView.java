/*
 * Callbacks the password presenter uses to report whether the server accepted the change.
 */
package com.meituan.epassport.libcore.modules.modifypassword;

import com.meituan.epassport.libcore.ui.BaseView;

public interface ModifyPasswordView extends BaseView {

  void onModifyPasswordSuccess();

  void onModifyPasswordFailed(Throwable throwable);
}
