package com.meituan.epassport.libcore.modules.bindphonev2;

import com.meituan.epassport.libcore.ui.IBasePresenter;

public interface BindPhonePresenterContract extends IBasePresenter {
}
