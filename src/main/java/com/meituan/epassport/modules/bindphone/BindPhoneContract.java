/*
 * Declares the view and presenter contract for binding a phone number. The presenter sends and
 * verifies SMS codes. The view reports code sent, countdown ticks, progress, button state and bind
 * results to the UI, and supplies an Observable that the presenter waits on before a forced bind.
 */
package com.meituan.epassport.modules.bindphone;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;

import rx.Observable;

public interface BindPhoneContract {

    interface View extends BaseView {

        //验证码已发送
        void smsAlreadySend();

        //倒计时
        void countdown(Integer seconds);

        //绑定失败
        void bindFailure(Throwable throwable);

        //绑定成功
        void bindSuccess(String intercodeAndMobile);

        //设置按钮的可用性
        void setBtnEnabled(boolean isEnable);

        void showBindDialogFragment(String reason);

        Observable<Void> publishBindObservable();
    }

    interface Presenter {
        void sendRetrieveCode(RetrieveInfo info);

        void verifySms(MobileLoginInfo loginInfo);

        void unSubscribe();
    }
}
