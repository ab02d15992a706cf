package com.meituan.epassport.libcore.modules.modifysubaccount;

import com.meituan.epassport.libcore.ui.BasePresenter;

/**
 * Lifecycle hooks the fragment forwards to its presenter. It adds nothing to BasePresenter.
 */
public interface ModifySubAccountLifecycle extends BasePresenter {
}
