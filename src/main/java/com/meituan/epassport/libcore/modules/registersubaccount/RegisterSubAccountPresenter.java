package com.meituan.epassport.libcore.modules.registersubaccount;

import com.meituan.epassport.libcore.ui.BasePresenter;

/**
 * Declares nothing beyond BasePresenter. It names the presenter contract for this screen.
 */
public interface RegisterSubAccountPresenter extends BasePresenter {
}
