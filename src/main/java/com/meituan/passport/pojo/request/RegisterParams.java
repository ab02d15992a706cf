/*
 * Collects registration data: user, country code, ticket, request and response codes, and
 * password. It adds each value under a camelCase key after the base hook, leaving out null values;
 * with no releaseResources override, releaseAll resolves only the header, extra and field holders.
 */
package com.meituan.passport.pojo.request;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.clickaction.ParamHolder;

import java.util.Map;

public class RegisterParams extends RequestParams {
    public ParamHolder<String> user;
    public ParamHolder<String> countryCode;
    public ParamHolder<String> ticket;
    public ParamHolder<String> requestCode;
    public ParamHolder<String> responseCode;
    public ParamHolder<String> password;

    static {
        PaladinResources.register("98a2b0ee33f01b8b91b17939949ef07a");
    }

    @Override
    public boolean isValid() {
        // Every holder must be non-null, in addition to the base check, before toMap will build a
        // map.
        return super.isValid() && user != null && countryCode != null && ticket != null
                && requestCode != null && responseCode != null && password != null;
    }

    @Override
    protected void fillMap(Map<String, Object> map) {
        // The base hook adds nothing, and toMap has already copied the added fields, so these keys
        // overwrite any field with the same name.
        super.fillMap(map);
        putIfPresent(map, "user", user.getValue());
        putIfPresent(map, "countryCode", countryCode.getValue());
        // The password is sent under "pwd" as given, with no encryption step here, unlike
        // PasswordLoginParams.
        putIfPresent(map, "pwd", password.getValue());
        putIfPresent(map, "ticket", ticket.getValue());
        putIfPresent(map, "requestCode", requestCode.getValue());
        putIfPresent(map, "responseCode", responseCode.getValue());
    }
}
