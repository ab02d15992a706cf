package com.meituan.epassport.libcore.modules.signup;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * Sign-up presenter contract. It adds nothing beyond IBasePresenter.
 */
public interface SignUpPresenter extends IBasePresenter {

}
