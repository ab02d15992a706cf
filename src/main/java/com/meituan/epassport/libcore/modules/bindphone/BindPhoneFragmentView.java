package com.meituan.epassport.libcore.modules.bindphone;

import com.meituan.epassport.libcore.ui.BasePresenter;

/**
 * Extends BasePresenter and declares no members of its own.
 */
public interface BindPhoneFragmentView extends BasePresenter {
}
