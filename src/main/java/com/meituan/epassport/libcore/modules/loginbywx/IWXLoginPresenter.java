package com.meituan.epassport.libcore.modules.loginbywx;

import com.meituan.epassport.libcore.ui.BasePresenter;

/**
 * Adds nothing to BasePresenter. WeChat login presenters are typed by it.
 */
public interface IWXLoginPresenter extends BasePresenter {
}
