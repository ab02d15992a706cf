/*
 * Main-thread callbacks for the unbind presenter: one success and one failure method for each
 * request, called after loading is hidden.
 */
package com.meituan.epassport.libcore.modules.unbindwx;

import com.meituan.epassport.libcore.modules.model.ThirdBindInfo;
import com.meituan.epassport.libcore.ui.IView;

public interface IEpassportUnBindView extends IView {
    void onWXUnBindSuccess();

    void onWXUnBindFail(Throwable e);

    void onGetBindInfoSuccess(ThirdBindInfo result);

    void onGetBindInfoFailed(Throwable e);
}
