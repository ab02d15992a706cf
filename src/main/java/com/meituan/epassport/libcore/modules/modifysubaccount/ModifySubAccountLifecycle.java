package com.meituan.epassport.libcore.modules.modifysubaccount;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * Lifecycle hooks the fragment forwards to its presenter. It adds nothing to IBasePresenter.
 */
public interface ModifySubAccountLifecycle extends IBasePresenter {
}
