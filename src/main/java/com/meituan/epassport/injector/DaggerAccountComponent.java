/*
 * Implements AccountComponent by building, once per component, a chain of memoized providers: the
 * context feeds the HTTP client, the client feeds the Retrofit instance, and Retrofit feeds the
 * EPassportApi service. Every members injector created in initialize is given that one API
 * provider, so objects injected by a single component draw from the same memoized API. Each inject
 * overload forwards to its stored injector, except the two types without one, which go through a
 * no-op injector. Instances come only from Builder.build, which demands a ContextModule and
 * supplies a default RestfulApiModule.
 */
package com.meituan.epassport.injector;

import android.content.Context;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EPassportSDK_MembersInjector;
import com.meituan.epassport.dialog.BindResumeDialog;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.dialog.CaptchaDialogFragment_MembersInjector;
import com.meituan.epassport.modules.addAccount.AddAccountPresenter;
import com.meituan.epassport.modules.addAccount.AddAccountPresenter_MembersInjector;
import com.meituan.epassport.modules.bindphone.presenter.BindPhonePresenter;
import com.meituan.epassport.modules.bindphone.presenter.BindPhonePresenter_MembersInjector;
import com.meituan.epassport.modules.bindphone.presenter.RebindPhonePresenter;
import com.meituan.epassport.modules.bindphone.presenter.RebindPhonePresenter_MembersInjector;
import com.meituan.epassport.modules.login.presenter.AccountLoginPresenter;
import com.meituan.epassport.modules.login.presenter.AccountLoginPresenter_MembersInjector;
import com.meituan.epassport.modules.login.presenter.LoginPresenter;
import com.meituan.epassport.modules.login.presenter.LoginPresenter_MembersInjector;
import com.meituan.epassport.modules.login.presenter.MobileLoginPresenter;
import com.meituan.epassport.modules.login.presenter.MobileLoginPresenter_MembersInjector;
import com.meituan.epassport.modules.login.presenter.SmsVerifyPresenter;
import com.meituan.epassport.modules.login.presenter.SmsVerifyPresenter_MembersInjector;
import com.meituan.epassport.modules.login.view.BizLoginView;
import com.meituan.epassport.modules.password.presenter.FindPassWordPresenter;
import com.meituan.epassport.modules.password.presenter.FindPassWordPresenter_MembersInjector;
import com.meituan.epassport.modules.reset.account.ChangeAccountPresenter;
import com.meituan.epassport.modules.reset.account.ChangeAccountPresenter_MembersInjector;
import com.meituan.epassport.modules.reset.password.ChangePwdPresenter;
import com.meituan.epassport.modules.reset.password.ChangePwdPresenter_MembersInjector;
import com.meituan.epassport.modules.signup.presenter.SignUpPresenter;
import com.meituan.epassport.modules.signup.presenter.SignUpPresenter_MembersInjector;
import com.meituan.epassport.network.RestfulApiModule;
import com.meituan.epassport.network.RestfulApiModule_ProvideAccApiServiceFactory;
import com.meituan.epassport.network.RestfulApiModule_ProvideOkHttpClientFactory;
import com.meituan.epassport.network.RestfulApiModule_ProvideRestAdapterFactory;
import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerAccountComponent implements AccountComponent {
  /**
   * One injector per injectable type, all assigned in initialize before the constructor returns;
   * none is reassigned afterwards.
   */
  private MembersInjector<CaptchaDialogFragment> captchaDialogFragmentMembersInjector;

  private MembersInjector<EPassportSDK> ePassportSDKMembersInjector;

  private MembersInjector<FindPassWordPresenter> findPassWordPresenterMembersInjector;

  private MembersInjector<LoginPresenter> loginPresenterMembersInjector;

  private MembersInjector<BindPhonePresenter> bindPhonePresenterMembersInjector;

  private MembersInjector<RebindPhonePresenter> rebindPhonePresenterMembersInjector;

  private MembersInjector<ChangeAccountPresenter> changeAccountPresenterMembersInjector;

  private MembersInjector<ChangePwdPresenter> changePwdPresenterMembersInjector;

  private MembersInjector<SignUpPresenter> signUpPresenterMembersInjector;

  private MembersInjector<AccountLoginPresenter> accountLoginPresenterMembersInjector;

  private MembersInjector<MobileLoginPresenter> mobileLoginPresenterMembersInjector;

  private MembersInjector<SmsVerifyPresenter> smsVerifyPresenterMembersInjector;

  private MembersInjector<AddAccountPresenter> addAccountPresenterMembersInjector;

  /**
   * The API service provider depends on the Retrofit provider, which depends on the client
   * provider, which depends on the context provider.
   */
  private Provider<Context> provideContextProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRestAdapterProvider;

  private Provider<EPassportApi> provideAccApiServiceProvider;

  /**
   * Private so that only Builder.build can create a component, after it has checked the modules.
   * The assert only runs with assertions enabled; otherwise a null builder fails inside initialize
   * when its fields are read.
   */
  private DaggerAccountComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider is built from the one assigned just above it, so moving a line up
   * would hand a still-null field to its factory. The injectors come last because they all take
   * the finished API provider.
   */
  private void initialize(final Builder builder) {

    // Each factory is wrapped by DoubleCheck.provider before storing. Later steps receive the wrapped provider,
    // not the bare factory.
    this.provideContextProvider = DoubleCheck.provider(ContextModule_ProvideContextFactory.create(builder.contextModule));

    // Because of DoubleCheck, the client is created at most once per component even when several
    // dependents ask for it.
    this.provideOkHttpClientProvider = DoubleCheck.provider(RestfulApiModule_ProvideOkHttpClientFactory.create(builder.restfulApiModule, provideContextProvider));

    this.provideRestAdapterProvider = DoubleCheck.provider(RestfulApiModule_ProvideRestAdapterFactory.create(builder.restfulApiModule, provideOkHttpClientProvider));

    // This single API provider is the one every injector below is created with; it is what lets
    // one component hand out one EPassportApi.
    this.provideAccApiServiceProvider = DoubleCheck.provider(RestfulApiModule_ProvideAccApiServiceFactory.create(builder.restfulApiModule, provideRestAdapterProvider));

    this.loginPresenterMembersInjector = LoginPresenter_MembersInjector.create(provideAccApiServiceProvider);

    // This create only stores the provider, so nothing in the API chain is built until an
    // injection calls get().
    this.captchaDialogFragmentMembersInjector = CaptchaDialogFragment_MembersInjector.create(provideAccApiServiceProvider);

    this.findPassWordPresenterMembersInjector = FindPassWordPresenter_MembersInjector.create(provideAccApiServiceProvider);

    this.ePassportSDKMembersInjector = EPassportSDK_MembersInjector.create(provideAccApiServiceProvider);

    this.bindPhonePresenterMembersInjector = BindPhonePresenter_MembersInjector.create(provideAccApiServiceProvider);

    this.rebindPhonePresenterMembersInjector = RebindPhonePresenter_MembersInjector.create(provideAccApiServiceProvider);

    this.changeAccountPresenterMembersInjector = ChangeAccountPresenter_MembersInjector.create(provideAccApiServiceProvider);

    this.changePwdPresenterMembersInjector = ChangePwdPresenter_MembersInjector.create(provideAccApiServiceProvider);

    this.signUpPresenterMembersInjector = SignUpPresenter_MembersInjector.create(provideAccApiServiceProvider);

    this.accountLoginPresenterMembersInjector = AccountLoginPresenter_MembersInjector.create(provideAccApiServiceProvider);

    this.mobileLoginPresenterMembersInjector = MobileLoginPresenter_MembersInjector.create(provideAccApiServiceProvider);

    this.smsVerifyPresenterMembersInjector = SmsVerifyPresenter_MembersInjector.create(provideAccApiServiceProvider);

    this.addAccountPresenterMembersInjector = AddAccountPresenter_MembersInjector.create(provideAccApiServiceProvider);
  }

  /**
   * Each overload like this one forwards to the matching injector from initialize, so what gets
   * set on the target is decided by that injector class.
   */
  @Override
  public void inject(LoginPresenter loginPresenter) {
    loginPresenterMembersInjector.injectMembers(loginPresenter);
  }

  @Override
  public void inject(BizLoginView bizLoginView) {
    // BizLoginView has no injector field and goes through MembersInjectors.noOp(). No provider built
    // in initialize is used for it.
    MembersInjectors.noOp().injectMembers(bizLoginView);
  }

  @Override
  public void inject(CaptchaDialogFragment captchaDialogFragment) {
    captchaDialogFragmentMembersInjector.injectMembers(captchaDialogFragment);
  }

  /**
   * Same no-op path as BizLoginView: BindResumeDialog has no stored injector, so calling this sets
   * nothing.
   */
  @Override
  public void inject(BindResumeDialog bindResumeDialog) {
    MembersInjectors.noOp().injectMembers(bindResumeDialog);
  }

  @Override
  public void inject(FindPassWordPresenter findPassWordPresenter) {
    findPassWordPresenterMembersInjector.injectMembers(findPassWordPresenter);
  }

  /**
   * The SDK object is injected through an injector created with the same shared API provider as
   * the presenters.
   */
  @Override
  public void inject(EPassportSDK ePassportSDK) {
    ePassportSDKMembersInjector.injectMembers(ePassportSDK);
  }

  @Override
  public void inject(BindPhonePresenter bindPhonePresenter) {
    bindPhonePresenterMembersInjector.injectMembers(bindPhonePresenter);
  }

  @Override
  public void inject(RebindPhonePresenter rebindPhonePresenter) {
    rebindPhonePresenterMembersInjector.injectMembers(rebindPhonePresenter);
  }

  @Override
  public void inject(ChangeAccountPresenter changeAccountPresenter) {
    changeAccountPresenterMembersInjector.injectMembers(changeAccountPresenter);
  }

  @Override
  public void inject(ChangePwdPresenter changePwdPresenter) {
    changePwdPresenterMembersInjector.injectMembers(changePwdPresenter);
  }

  @Override
  public void inject(SignUpPresenter signUpPresenter) {
    signUpPresenterMembersInjector.injectMembers(signUpPresenter);
  }

  @Override
  public void inject(AccountLoginPresenter accountLoginPresenter) {
    accountLoginPresenterMembersInjector.injectMembers(accountLoginPresenter);
  }

  @Override
  public void inject(MobileLoginPresenter mobileLoginPresenter) {
    mobileLoginPresenterMembersInjector.injectMembers(mobileLoginPresenter);
  }

  @Override
  public void inject(SmsVerifyPresenter smsVerifyPresenter) {
    smsVerifyPresenterMembersInjector.injectMembers(smsVerifyPresenter);
  }

  @Override
  public void inject(AddAccountPresenter addAccountPresenter) {
    addAccountPresenterMembersInjector.injectMembers(addAccountPresenter);
  }

  /**
   * Collects the two modules before build; the component reads both fields once, during
   * initialize.
   */
  public static final class Builder {
    private ContextModule contextModule;

    private RestfulApiModule restfulApiModule;

    private Builder() {}

    /**
     * ContextModule has no default and must be set first, or build throws IllegalStateException
     * naming the module's class. A missing RestfulApiModule is replaced by a new one made with its
     * no-arg constructor.
     */
    public AccountComponent build() {
      if (contextModule == null) {
        throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
      }
      if (restfulApiModule == null) {
        this.restfulApiModule = new RestfulApiModule();
      }
      return new DaggerAccountComponent(this);
    }

    /**
     * Setters reject null at once through Preconditions.checkNotNull, so a null module fails here
     * rather than at build; calling a setter twice keeps the last value.
     */
    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    public Builder restfulApiModule(RestfulApiModule restfulApiModule) {
      this.restfulApiModule = Preconditions.checkNotNull(restfulApiModule);
      return this;
    }
  }
}
