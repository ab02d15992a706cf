package com.meituan.epassport.libcore.modules.register;

import com.meituan.epassport.libcore.ui.BasePresenter;

/**
 * Marker contract that adds nothing to BasePresenter.
 */
@Deprecated
public interface RegisterPresenterContract extends BasePresenter {

}
