/*
 * Presenter contract for the second-version binding screen: load account info from an Intent, send
 * an SMS code, bind with it, or skip.
 */
package com.meituan.epassport.libcore.modules.bindphonev2;

import android.content.Intent;

import com.meituan.epassport.libcore.ui.IBasePresenter;

public interface IEPassportBindPhonePresenterV2 extends IBasePresenter {

    void verifyPhone(int interCode, String mobile);

    void bindMobile(String accountToken, int interCode, String mobile, String smsCode);

    void skipBind();

    void initBindInfo(Intent intent);
}
