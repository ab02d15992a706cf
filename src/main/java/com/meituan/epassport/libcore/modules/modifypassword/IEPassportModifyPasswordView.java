/*
 * View callbacks for a password change: success, or failure with its cause.
 */
package com.meituan.epassport.libcore.modules.modifypassword;

import com.meituan.epassport.libcore.ui.IView;

public interface IEPassportModifyPasswordView extends IView{
    void onModifyPasswordSuccess();

    void onModifyPasswordFailed(Throwable e);
}
