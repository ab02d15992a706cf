package com.meituan.epassport.libcore.modules.loginv2;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * Has no members of its own; everything comes from IBasePresenter.
 */
public interface LoginPageView extends IBasePresenter {

}
