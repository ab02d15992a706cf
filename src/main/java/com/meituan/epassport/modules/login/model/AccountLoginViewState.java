/*
 * An immutable set of four flags that say which parts of the login screen keep their state. It can
 * only be created through Builder, whose flags all default to false. Calling build() on an
 * untouched Builder therefore yields a state with every flag false.
 */
package com.meituan.epassport.modules.login.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

/**
 * 登录页面视图状态
 */
@Keep
public class AccountLoginViewState {
    static {
        b.a("e0a1d038956fed57ba3cdf15115282fd");
    }

    /**
     * 是否保持密码的状态
     */
    private boolean keepPassword;

    /**
     * 是否保持租户编码
     */
    private boolean keepTenantInput;

    /**
     * 是否保持警告提示
     */
    private boolean keepWarnHint;

    /**
     * 是否保持外卖提示
     */
    private boolean keepWaimaiHint;

    /**
     * Private, so Builder is the only way in. It copies the builder's values, so later calls on
     * the same Builder do not alter states already built.
     */
    private AccountLoginViewState(Builder builder) {
        this.keepPassword = builder.keepPassword;
        this.keepTenantInput = builder.keepTenantInput;
        this.keepWarnHint = builder.keepWarnHint;
        this.keepWaimaiHint = builder.keepWaimaiHint;
    }

    public boolean isKeepWaimaiHint() {
        return keepWaimaiHint;
    }

    public boolean isKeepPassword() {
        return keepPassword;
    }

    public boolean isKeepTenantInput() {
        return keepTenantInput;
    }

    public boolean isKeepWarnHint() {
        return keepWarnHint;
    }

    /**
     * Each setter returns the Builder for chaining. A single Builder may call build() several
     * times, and each call produces a separate state from the values it holds at that moment.
     */
    public static final class Builder {

        private boolean keepPassword = false;
        private boolean keepTenantInput = false;
        private boolean keepWarnHint = false;
        private boolean keepWaimaiHint = false;

        public Builder keepPassword(boolean keepPassword) {
            this.keepPassword = keepPassword;
            return this;
        }

        public Builder keepTenantInput(boolean keepTenantInput) {
            this.keepTenantInput = keepTenantInput;
            return this;
        }

        public Builder keepWarnHint(boolean keepWarnHint) {
            this.keepWarnHint = keepWarnHint;
            return this;
        }

        public Builder keepWaimaiHint(boolean keepWaimaiHint) {
            this.keepWaimaiHint = keepWaimaiHint;
            return this;
        }


        public AccountLoginViewState build() {
            return new AccountLoginViewState(this);
        }
    }
}
