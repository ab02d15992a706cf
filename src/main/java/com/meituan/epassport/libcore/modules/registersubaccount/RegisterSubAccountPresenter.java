package com.meituan.epassport.libcore.modules.registersubaccount;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * Declares nothing beyond IBasePresenter. It names the presenter contract for this screen.
 */
public interface RegisterSubAccountPresenter extends IBasePresenter {
}
