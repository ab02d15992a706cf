package com.meituan.epassport.libcore.modules.register;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * Marker contract that adds nothing to IBasePresenter.
 */
@Deprecated
public interface RegisterPresenterContract extends IBasePresenter {

}
