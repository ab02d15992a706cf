/*
 * Builds a verification-code request on top of YodaRequest, using the inherited requestCode and
 * mobile holders plus its own code. The service type decides whether the number goes out plain or
 * encrypted, and release runs the parent's step before resolving the code.
 */
package com.meituan.passport.pojo.request;

import android.support.annotation.RestrictTo;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.clickaction.ParamHolder;
import com.meituan.passport.encryption.EncryptionUtils;
import com.meituan.passport.service.NetWorkServiceType;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class VerifyCodeParams extends YodaRequest {
    public NetWorkServiceType serviceType;
    public ParamHolder<String> code;

    static {
        PaladinResources.register("e5fc6e2d6d02440b35d6261e833373f7");
    }

    @Override
    public boolean isValid() {
        // The non-null code is required in addition to whatever YodaRequest's isValid demands.
        return super.isValid() && code != null;
    }

    @Override
    protected void fillMap(Map<String, Object> map) {
        // super.fillMap is not called, so only the entries written below, plus the fields toMap
        // copies, reach the map.
        putIfPresent(map, "requestCode", requestCode.getValue());
        putIfPresent(map, "countryCode", mobile.getValue().countryCode);
        // Only TYPE_BIND_PHONE sends the plain number under "mobile". Any other type, including an
        // unset null, sends the encrypted number under "encryptMobile".
        if (serviceType == NetWorkServiceType.TYPE_BIND_PHONE) {
            putIfPresent(map, "mobile", mobile.getValue().number);
        } else {
            putIfPresent(map, "encryptMobile", EncryptionUtils.encryptMobile(mobile.getValue().number));
        }
        putIfPresent(map, "code", code.getValue());
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        this.code.resolve();
    }
}
