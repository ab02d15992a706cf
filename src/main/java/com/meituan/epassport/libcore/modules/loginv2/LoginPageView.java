package com.meituan.epassport.libcore.modules.loginv2;

import com.meituan.epassport.libcore.ui.BasePresenter;

/**
 * Has no members of its own; everything comes from BasePresenter.
 */
public interface LoginPageView extends BasePresenter {

}
