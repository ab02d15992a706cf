package com.dianping.parrot.parrotlib;

import com.dianping.dataservice.mapi.MApiService;

/**
 * The chat library's settings under the name the older send helpers and data classes use: the
 * same merchant API service, chat server address and device fingerprint ParrotManager keeps.
 */
public class ParrotLib {

    private static final ParrotLib INSTANCE = new ParrotLib();

    public static ParrotLib getInstance() {
        return INSTANCE;
    }

    public MApiService service() {
        return ParrotManager.getInstance().getMApiService();
    }

    public String getCx() {
        return ParrotManager.getInstance().getCx();
    }

    public String getDomainUrl() {
        return ParrotManager.getInstance().getBaseUrl();
    }
}
