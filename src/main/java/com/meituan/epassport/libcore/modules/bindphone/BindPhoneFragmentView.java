package com.meituan.epassport.libcore.modules.bindphone;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * Extends IBasePresenter and declares no members of its own.
 */
public interface BindPhoneFragmentView extends IBasePresenter {
}
