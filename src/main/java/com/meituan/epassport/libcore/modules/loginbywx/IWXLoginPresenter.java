package com.meituan.epassport.libcore.modules.loginbywx;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * Adds nothing to IBasePresenter. WeChat login presenters are typed by it.
 */
public interface IWXLoginPresenter extends IBasePresenter {
}
