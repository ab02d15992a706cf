package com.meituan.epassport.libcore.modules.modifyaccount;

/**
 * What ModifyAccountPresenterImpl offers its screen.
 */
public interface ModifyAccountPresenter {

    void destroy();

    void pause();

    void setHidden(boolean hidden);
}
