package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.libcore.ui.BasePresenter;

/**
 * Deprecated interface that adds nothing beyond BasePresenter.
 */
@Deprecated
public interface LegacyLoginView extends BasePresenter {
}
