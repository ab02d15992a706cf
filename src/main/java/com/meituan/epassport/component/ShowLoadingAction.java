/*
 * An Action0 used as doOnSubscribe in PasswordSmsPresenter.requestSms. Each time a request is
 * subscribed, it calls the presenter's showLoading, which shows the view's loading indicator.
 */
package com.meituan.epassport.component;

/* package */ final class ShowLoadingAction implements rx.functions.Action0 {

   private final PasswordSmsPresenter presenter;

   private ShowLoadingAction(PasswordSmsPresenter presenter) {
      this.presenter = presenter;
   }

   public static rx.functions.Action0 create(PasswordSmsPresenter presenter) {
       return new ShowLoadingAction(presenter);
   }

   @Override
   public void call() {
      presenter.showLoading();
   }
}
