/*
 * Flags the server returns to say which account details must be changed or completed: password,
 * login, name, contact, mobile binding and the repetition case, each with a getter and setter.
 */
package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.io.Serializable;

@Keep
public class NeedChangeModel implements Serializable {

    /**
     * Primitive booleans, so any flag that is never set reads as false, meaning that change is not
     * needed.
     */
    private boolean needChangePassword;
    private boolean needChangeLogin;
    private boolean needChangeName;
    private boolean needChangeContact;
    private boolean needBindMobile;
    /**
     * Its getter and setter sit at the end of the class, after the other setters, but follow the
     * same pattern.
     */
    private boolean needChangeRepetition;

    static {
        b.a("8bd48b72579496ceadfb6460cd13018a");
    }

    public boolean isNeedChangePassword() {
        return needChangePassword;
    }

    public boolean isNeedChangeLogin() {
        return needChangeLogin;
    }

    public boolean isNeedChangeName() {
        return needChangeName;
    }

    public boolean isNeedChangeContact() {
        return needChangeContact;
    }

    public boolean isNeedBindMobile() {
        return needBindMobile;
    }

    public void setNeedChangePassword(boolean needChangePassword) {
        this.needChangePassword = needChangePassword;
    }

    public void setNeedChangeLogin(boolean needChangeLogin) {
        this.needChangeLogin = needChangeLogin;
    }

    public void setNeedChangeName(boolean needChangeName) {
        this.needChangeName = needChangeName;
    }

    public void setNeedChangeContact(boolean needChangeContact) {
        this.needChangeContact = needChangeContact;
    }

    public void setNeedBindMobile(boolean needBindMobile) {
        this.needBindMobile = needBindMobile;
    }

    public boolean isNeedChangeRepetition() {
        return needChangeRepetition;
    }

    public void setNeedChangeRepetition(boolean needChangeRepetition) {
        this.needChangeRepetition = needChangeRepetition;
    }
}
