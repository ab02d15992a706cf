package com.meituan.epassport.libcore.modules.signup;

import com.meituan.epassport.libcore.ui.BasePresenter;

/**
 * Sign-up presenter contract. It adds nothing beyond BasePresenter.
 */
public interface SignUpPresenter extends BasePresenter {

}
