package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * Deprecated interface that adds nothing beyond IBasePresenter.
 */
@Deprecated
public interface LegacyLoginView extends IBasePresenter {
}
