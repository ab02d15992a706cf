package com.meituan.epassport.libcore.modules.modifyname;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * Adds nothing to IBasePresenter; its only implementation drives name changes.
 */
public interface ModifyNamePresenter extends IBasePresenter {
}
