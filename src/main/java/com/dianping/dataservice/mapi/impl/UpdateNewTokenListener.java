package com.dianping.dataservice.mapi.impl;

/**
 * Hears the new token an answer brings (its "pragma-newtoken" header).
 */
public interface UpdateNewTokenListener {
    void onUpdateNewToken(String newToken);
}
