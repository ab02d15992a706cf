/*
 * Callbacks through which the name presenter reports whether a change succeeded or failed.
 */
package com.meituan.epassport.libcore.modules.modifyname;

import com.meituan.epassport.libcore.ui.BaseView;

public interface ModifyNameView extends BaseView {

  void changeSuccess();

  void changeFailed(Throwable e);
}
