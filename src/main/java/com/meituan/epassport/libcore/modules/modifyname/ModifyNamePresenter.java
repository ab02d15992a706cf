package com.meituan.epassport.libcore.modules.modifyname;

import com.meituan.epassport.libcore.ui.BasePresenter;

/**
 * Adds nothing to BasePresenter; its only implementation drives name changes.
 */
public interface ModifyNamePresenter extends BasePresenter {
}
