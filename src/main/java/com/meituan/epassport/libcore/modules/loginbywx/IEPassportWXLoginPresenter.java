/*
 * Presenter contract for WX login. It binds WX by mobile or password, with optional bindCode
 * overloads, and requests a third-platform token.
 */
package com.meituan.epassport.libcore.modules.loginbywx;

import com.meituan.epassport.libcore.ui.IBasePresenter;

public interface IEPassportWXLoginPresenter extends IBasePresenter {

    /**
     * The overload below adds a bindCode argument; the wxPasswordBind pair is overloaded the same
     * way.
     */
    void wxMobileBind(int requestCode, int code, String phone, String coverCode);

    void wxMobileBind(int requestCode, int code, String phone, String coverCode, String bindCode);

    void wxPasswordBind(int requestCode, String type, String coverCode, String bindCode);

    void wxPasswordBind(int requestCode, String type, String coverCode);

    void onResume();

    void requestThirdPlatformToken();

}
