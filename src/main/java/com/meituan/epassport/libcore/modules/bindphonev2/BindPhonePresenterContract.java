package com.meituan.epassport.libcore.modules.bindphonev2;

import com.meituan.epassport.libcore.ui.BasePresenter;

public interface BindPhonePresenterContract extends BasePresenter {
}
