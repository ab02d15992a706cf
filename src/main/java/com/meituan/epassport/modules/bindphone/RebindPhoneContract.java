/*
 * Declares the view and presenter contract for changing a bound phone. The presenter methods take
 * an isNewSmsCode flag next to intercode and mobile. The view has separate old and new callbacks
 * for a sent code and for countdown ticks, plus success callbacks and a bind-confirmation
 * Observable.
 */
package com.meituan.epassport.modules.bindphone;

import com.meituan.epassport.base.BaseView;

import rx.Observable;

public interface RebindPhoneContract {

    interface Presenter {

        void sendSmsCode(String intercode, String mobile, boolean isNewSmsCode);

        void verifySmsCode(String smsCode, String intercode, String mobile, boolean isNewSmsCode);

        void unSubscribe();
    }

    interface View extends BaseView {

        void oldSmsAlreadySend();

        void newSmsAlreadySend();

        //倒计时
        void oldCountDown(Integer seconds);

        void newCountDown(Integer seconds);

        void verifyOldSmsSuccess();

        void verifyNewSmsSuccess(String mobile);

        void verifyNewSmsFailure(Throwable e);

        void showBindDialogFragment(String reason);

        Observable<Void> publishBindObservable();

    }
}
