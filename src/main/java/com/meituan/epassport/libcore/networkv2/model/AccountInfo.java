package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The business account of a v2 login answer ("bizAcct"): its id, login, shop name, contact and
 * masked phone number.
 */
@Keep
public class AccountInfo implements Serializable {
    private int id;
    private String login;
    private String name;
    private String contact;
    private String maskMobile;

    public int getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getMaskMobile() {
        return maskMobile;
    }

}
