package com.meituan.epassport.libcore.modules.waimaiverify;

/**
 * What WaiMaiVerifyPresenter offers its screen.
 */
public interface VerifyPresenter {

    void onAttach();

    void onDestroy();

    void onVisibilityChanged(boolean visible);
}
