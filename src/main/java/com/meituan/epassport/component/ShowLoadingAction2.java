package com.meituan.epassport.component;

final class ShowLoadingAction2 implements rx.functions.a{
    private final ChangePasswordPresenter presenter;

    private ShowLoadingAction2(ChangePasswordPresenter presenter){
        this.presenter=presenter;
    }

    public static rx.functions.a of(ChangePasswordPresenter presenter){
        return new ShowLoadingAction2(presenter);
    }

    @Override
    public void call() {
        presenter.showLoading();
    }
}
