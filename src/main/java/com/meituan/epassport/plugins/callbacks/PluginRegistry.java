/*
 * Holds one callback of each hook type in its own AtomicReference and shares them process-wide
 * through getInstance. Each getter reads its reference and, when it is empty, installs a fresh
 * default with compareAndSet(null, ...), so threads racing on the first read agree on one
 * instance. Setters come in two kinds: the UI and account setters overwrite with set, while the
 * register, finish-register and validate setters use compareAndSet and keep the first value.
 * Because getters install defaults, a first-wins setter called after any getter for that slot
 * fails unless the slot was cleared in between.
 */
package com.meituan.epassport.plugins.callbacks;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.utils.EpassportPrint;
import com.meituan.epassport.utils.StringUtils;

import java.util.concurrent.atomic.AtomicReference;

public final class PluginRegistry {

    static {
        PaladinResources.register("2558731771d52bb03a463ad14cab4f60");
    }

    /**
     * Log tag for the repeated-registration messages, fixed by the constructor.
     */
    private final String tag;
    /**
     * One reference per hook type. Null means no callback yet, and the matching getter fills it
     * with a default on demand.
     */
    private final AtomicReference<UiCallback> uiCallback = new AtomicReference<>();
    private final AtomicReference<RegisterCallback> registerCallback = new AtomicReference<>();
    private final AtomicReference<FinishRegisterCallback> finishRegisterCallback = new AtomicReference<>();
    private final AtomicReference<ValidateCallback> validateCallback = new AtomicReference<>();
    private final AtomicReference<ExitCallback> exitCallback = new AtomicReference<>();
    private final AtomicReference<RegisterToastCallback> registerToastCallback = new AtomicReference<>();

    private AtomicReference<AccountCallback> accountCallback = new AtomicReference<>();
    private AtomicReference<UserCallback> userCallback = new AtomicReference<>();
    private AtomicReference<TokenCallback> tokenCallback = new AtomicReference<>();
    private AtomicReference<SubAccountCallback> subAccountCallback = new AtomicReference<>();
    private AtomicReference<PhoneCallback> phoneCallback = new AtomicReference<>();
    private AtomicReference<LoginResultCallback> loginResultCallback = new AtomicReference<>();
    private AtomicReference<LoginErrorCallback> loginErrorCallback = new AtomicReference<>();
    private AtomicReference<SimpleErrorCallback> simpleErrorCallback = new AtomicReference<>();
    private AtomicReference<ErrorCallback> errorCallback = new AtomicReference<>();
    private AtomicReference<VerifyCallback> verifyCallback = new AtomicReference<>();

    /**
     * Created during class initialization after the static block above, since static initializers
     * run in textual order.
     */
    private static final PluginRegistry INSTANCE = new PluginRegistry();

    /**
     * Public, so separate registries can exist, each with its own empty references; getInstance
     * returns the shared one.
     */
    public PluginRegistry() {
        tag = "EpassportPlugins";
    }

    public static PluginRegistry getInstance() {
        return INSTANCE;
    }

    @Deprecated
    public void setUiCallback(UiCallback callback) {
        // Plain set: replaces any current callback, and passing null has the same effect as
        // clearUiCallback.
        this.uiCallback.set(callback);
    }

    @Deprecated
    public void clearUiCallback() {
        this.uiCallback.set(null);
    }

    public UiCallback getUiCallback() {
        if (uiCallback.get() == null) {
            // The default is DefaultUiCallback. If another thread installs a callback first,
            // compareAndSet fails and the following get returns that thread's callback.
            uiCallback.compareAndSet(null, new DefaultUiCallback());
        }

        return uiCallback.get();
    }

    public void setRegisterCallback(RegisterCallback callback) {
        // First registration wins, because compareAndSet succeeds only while the slot is null.
        // Otherwise the existing callback stays and its string form is logged after the
        // repeated-registration text. Example: getRegisterCallback() runs first and installs a
        // default RegisterCallback, so a later setRegisterCallback(custom) fails and only logs.
        // Passing null changes nothing in either case.
        if (!registerCallback.compareAndSet(null, callback)) {
            EpassportPrint.i(tag, StringUtils.getString(R.string.epassport_register_repeatedly) + registerCallback.get());
        }

    }

    public RegisterCallback getRegisterCallback() {
        if (registerCallback.get() == null) {
            registerCallback.compareAndSet(null, new RegisterCallback());
        }

        return registerCallback.get();
    }

    @Deprecated
    public void setFinishRegisterCallback(FinishRegisterCallback callback) {
        // Same first-wins rule as setRegisterCallback; call clearFinishRegisterCallback first to
        // replace a callback that is already set or defaulted.
        if (!finishRegisterCallback.compareAndSet(null, callback)) {
            EpassportPrint.i(tag, StringUtils.getString(R.string.epassport_register_repeatedly) + finishRegisterCallback.get());
        }

    }

    @Deprecated
    public void clearFinishRegisterCallback() {
        this.finishRegisterCallback.set(null);
    }

    @Deprecated
    public FinishRegisterCallback getFinishRegisterCallback() {
        if (finishRegisterCallback.get() == null) {
            finishRegisterCallback.compareAndSet(null, new FinishRegisterCallback());
        }

        return finishRegisterCallback.get();
    }

    public void setValidateCallback(ValidateCallback callback) {
        // Also first-wins; to swap validators, call clearValidateCallback and then set.
        if (!validateCallback.compareAndSet(null, callback)) {
            EpassportPrint.i(tag, StringUtils.getString(R.string.epassport_register_repeatedly) + validateCallback.get());
        }

    }

    public void clearValidateCallback() {
        this.validateCallback.set(null);
    }

    public ValidateCallback getValidateCallback() {
        if (validateCallback.get() == null) {
            validateCallback.compareAndSet(null, new ValidateCallback());
        }

        return validateCallback.get();
    }

    /**
     * Only this getter writes exitCallback, so once read it holds a default ExitCallback.
     */
    public ExitCallback getExitCallback() {
        if (exitCallback.get() == null) {
            exitCallback.compareAndSet(null, new ExitCallback());
        }

        return exitCallback.get();
    }

    @Deprecated
    public RegisterToastCallback getRegisterToastCallback() {
        if (registerToastCallback.get() == null) {
            registerToastCallback.compareAndSet(null, new RegisterToastCallback());
        }

        return registerToastCallback.get();
    }


    /**
     * The token, user, sub-account, phone, login-result, login-error, simple-error, error, verify
     * and register-toast slots are likewise filled only by their getters, each with a base-class
     * instance.
     */
    public TokenCallback getTokenCallback() {
        if (tokenCallback.get() == null) {
            tokenCallback.compareAndSet(null, new TokenCallback());
        }

        return tokenCallback.get();
    }

    public void setAccountCallback(AccountCallback callback) {

        // Unlike the first-wins setters, this overwrites whatever is present, including a default
        // already installed by getAccountCallback.
        accountCallback.set(callback);
    }

    public void clearAccountCallback() {

        // After clearing, the next getAccountCallback call installs a fresh default
        // AccountCallback.
        accountCallback.set(null);
    }

    public AccountCallback getAccountCallback() {
        if (accountCallback.get() == null) {
            accountCallback.compareAndSet(null, new AccountCallback());
        }
        return accountCallback.get();
    }

    @Deprecated
    public UserCallback getUserCallback() {
        if (userCallback.get() == null) {
            userCallback.compareAndSet(null, new UserCallback());
        }
        return userCallback.get();
    }

    public SubAccountCallback getSubAccountCallback() {
        if (subAccountCallback.get() == null) {
            subAccountCallback.compareAndSet(null, new SubAccountCallback());
        }
        return subAccountCallback.get();
    }

    public PhoneCallback getPhoneCallback() {
        if (phoneCallback.get() == null) {
            phoneCallback.compareAndSet(null, new PhoneCallback());
        }
        return phoneCallback.get();
    }

    public LoginResultCallback getLoginResultCallback() {
        if (loginResultCallback.get() == null) {
            loginResultCallback.compareAndSet(null, new LoginResultCallback());
        }
        return loginResultCallback.get();
    }

    public LoginErrorCallback getLoginErrorCallback() {
        if (loginErrorCallback.get() == null) {
            loginErrorCallback.compareAndSet(null, new LoginErrorCallback());
        }
        return loginErrorCallback.get();
    }

    public SimpleErrorCallback getSimpleErrorCallback() {
        if (simpleErrorCallback.get() == null) {
            simpleErrorCallback.compareAndSet(null, new SimpleErrorCallback());
        }
        return simpleErrorCallback.get();
    }

    public ErrorCallback getErrorCallback() {
        if (errorCallback.get() == null) {
            errorCallback.compareAndSet(null, new ErrorCallback());
        }
        return errorCallback.get();
    }

    public VerifyCallback getVerifyCallback() {
        if (verifyCallback.get() == null) {
            verifyCallback.compareAndSet(null, new VerifyCallback());
        }
        return verifyCallback.get();
    }
}
