/*
 * Presenter contract for the login screen. It sends SMS codes and logs in by mobile code or by
 * account and password, with a separate RMS variant. It also requests a third-platform token and
 * binds WX by mobile or by password.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.libcore.ui.IBasePresenter;

public interface IEPassportLoginPresenter extends IBasePresenter {

    void sendSmsCode(int countryId, String phone);

    void mobileLogin(int countryId, String phone, String smsCode);

    void accountLoginForRMS(String code, String account, String password, int loginStyle);

    void accountLogin(String code, String account, String password, int loginStyle);

    void requestThirdPlatformToken();

    /**
     * Each WX bind method has an overload that takes an extra bindCode argument.
     */
    void wxMobileBind(int bindType, int countryCode, String mobile, String coverCode);

    void wxMobileBind(int bindType, int countryCode, String mobile, String coverCode, String bindCode);

    void wxPasswordBind(int bindType, String type, String coverCode, String bindCode);

    void wxPasswordBind(int bindType, String type, String coverCode);

    void onResume();
}
