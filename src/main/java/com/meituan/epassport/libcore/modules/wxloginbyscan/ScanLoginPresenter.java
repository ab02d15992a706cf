package com.meituan.epassport.libcore.modules.wxloginbyscan;

import com.meituan.epassport.libcore.ui.BasePresenter;

public interface ScanLoginPresenter extends BasePresenter {

    void stopAuth();
}
