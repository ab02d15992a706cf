/*
 * Callbacks the modify-account presenter uses to report a finished rename or its failure.
 */
package com.meituan.epassport.libcore.modules.modifyaccount;

import com.meituan.epassport.libcore.ui.BaseView;

public interface ModifyAccountView extends BaseView {

    void changeSuccess();

    void changeFailed(Throwable e);
}
