/*
 * Builds a password login map with the number encrypted under "encryptUser", the country code as
 * is, and the password encrypted under "pwd". Both holders are resolved on release.
 */
package com.meituan.passport.pojo.request;

import android.support.annotation.RestrictTo;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.clickaction.ParamHolder;
import com.meituan.passport.encryption.EncryptionUtils;
import com.meituan.passport.pojo.Mobile;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PasswordLoginParams extends RequestParams {
    public ParamHolder<Mobile> mobile;
    public ParamHolder<String> password;

    static {
        PaladinResources.register("a529262f05d8849557d29eac320b85eb");
    }

    @Override
    public boolean isValid() {
        // Only the presence of the holders is checked, not their values; the super check is
        // skipped because it always returns true.
        return this.mobile != null && password != null;
    }

    @Override
    protected void fillMap(Map<String, Object> map) {
        // putIfPresent drops the entry when the encrypted result is null, so the key is then
        // absent rather than mapped to null.
        putIfPresent(map, "encryptUser", EncryptionUtils.encryptMobile(mobile.getValue().number));
        putIfPresent(map, "countryCode", mobile.getValue().countryCode);
        putIfPresent(map, "pwd", EncryptionUtils.encryptPassword(password.getValue()));
    }

    @Override
    protected void releaseResources() {
        this.mobile.resolve();
        this.password.resolve();
    }
}
