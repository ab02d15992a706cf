package com.meituan.epassport.libcore.modules.chooseaccount;

import com.meituan.epassport.libcore.ui.BasePresenter;

/**
 * Adds nothing to BasePresenter; the presenter's type for this screen.
 */
public interface ChooseAccountPresenterContract extends BasePresenter {
}
