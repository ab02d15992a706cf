package com.meituan.epassport.component.register;

import com.meituan.epassport.core.basis.BizCallback;

@Deprecated
public interface CountDownView<T> extends BizCallback<T> {
    void execCountDown();
}
