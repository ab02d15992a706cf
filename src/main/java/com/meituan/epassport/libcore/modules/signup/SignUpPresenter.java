package com.meituan.epassport.libcore.modules.signup;


/**
 * Sign-up presenter contract. It adds nothing beyond IBasePresenter.
 */
public interface SignUpPresenter {
    void onHiddenChanged(boolean hidden);

    void onDestroy();

    void onStart();
}
