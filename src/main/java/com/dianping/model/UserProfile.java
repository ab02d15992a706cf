package com.dianping.model;

import com.dianping.archive.DPObject;

/**
 * The signed-in merchant account as the Shield portal bridge hands it on: read from the account's
 * stored profile, with the login token beside it.
 */
public class UserProfile {

    private final DPObject profile;
    private final String token;

    public UserProfile(DPObject profile, String token) {
        this.profile = profile;
        this.token = token;
    }

    public String token() {
        return token;
    }

    public String nickName() {
        return profile.getString("AccountName");
    }

    public String getPhoneNo() {
        return profile.getString("PhoneNo");
    }

    public String avatar() {
        return profile.getString("Avatar");
    }

    public String email() {
        return profile.getString("Email");
    }
}
