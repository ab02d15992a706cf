/*
 * Declares the Dagger component whose generated implementation builds the context and REST API
 * bindings from two modules and injects them into the listed presenters, dialogs, view and SDK
 * entry class. Dagger picks the members injection by the declared parameter type, so each overload
 * covers one concrete type, and a subclass passed here gets only the fields of the declared type
 * filled.
 */
package com.meituan.epassport.injector;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.dialog.BindResumeDialog;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.modules.addAccount.AddAccountPresenter;
import com.meituan.epassport.modules.bindphone.presenter.BindPhonePresenter;
import com.meituan.epassport.modules.bindphone.presenter.RebindPhonePresenter;
import com.meituan.epassport.modules.login.presenter.AccountLoginPresenter;
import com.meituan.epassport.modules.login.presenter.LoginPresenter;
import com.meituan.epassport.modules.login.presenter.MobileLoginPresenter;
import com.meituan.epassport.modules.login.presenter.SmsVerifyPresenter;
import com.meituan.epassport.modules.login.view.BizLoginView;
import com.meituan.epassport.modules.password.presenter.FindPassWordPresenter;
import com.meituan.epassport.modules.reset.account.ChangeAccountPresenter;
import com.meituan.epassport.modules.reset.password.ChangePwdPresenter;
import com.meituan.epassport.modules.signup.presenter.SignUpPresenter;
import com.meituan.epassport.network.RestfulApiModule;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Ties scoped bindings to one component instance; the generated class keeps them in memoizing
 * providers.
 */
@Singleton
@Component(modules = {ContextModule.class, RestfulApiModule.class})
public interface AccountComponent {

    void inject(LoginPresenter loginPresenter);

    // A type listed here still needs an overload even when it has no injectable fields; the
    // generated code then does nothing for it.
    void inject(BizLoginView bizLoginView);

    void inject(CaptchaDialogFragment captchaDialogFragment);

    void inject(BindResumeDialog bindResumeDialog);

    void inject(FindPassWordPresenter findPassWordPresenter);

    void inject(EPassportSDK ePassportSDK);

    void inject(BindPhonePresenter bindPhonePresenter);

    void inject(RebindPhonePresenter rebindPhonePresenter);

    void inject(ChangeAccountPresenter changeAccountPresenter);

    void inject(ChangePwdPresenter changePwdPresenter);

    void inject(SignUpPresenter signUpPresenter);

    void inject(AccountLoginPresenter accountLoginPresenter);

    void inject(MobileLoginPresenter mobileLoginPresenter);

    void inject(SmsVerifyPresenter smsVerifyPresenter);

    void inject(AddAccountPresenter addAccountPresenter);
}
