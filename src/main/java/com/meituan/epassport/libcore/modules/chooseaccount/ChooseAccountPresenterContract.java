package com.meituan.epassport.libcore.modules.chooseaccount;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * Adds nothing to IBasePresenter; the presenter's type for this screen.
 */
public interface ChooseAccountPresenterContract extends IBasePresenter {
}
