/*
 * Runs as the doOnSubscribe action of a change-password request and tells the presenter to show
 * its loading state.
 */
package com.meituan.epassport.component;

final class ShowLoadingAction2 implements rx.functions.Action0 {
    private final ChangePasswordPresenter presenter;

    private ShowLoadingAction2(ChangePasswordPresenter presenter){
        this.presenter=presenter;
    }

    public static rx.functions.Action0 of(ChangePasswordPresenter presenter){
        return new ShowLoadingAction2(presenter);
    }

    @Override
    public void call() {
        presenter.showLoading();
    }
}
