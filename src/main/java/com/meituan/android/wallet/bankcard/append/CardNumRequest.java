/*
 * Request for the add-bank-card path, with CardStartBind as its result type; it sets no parameters
 * of its own.
 */
package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class CardNumRequest extends BaseBusinessRequest<CardStartBind> {


    public static final String PATH = "/api/wallet/addbankcard";

    @Override
    public String createPath(){
        return PATH;
    }

}
