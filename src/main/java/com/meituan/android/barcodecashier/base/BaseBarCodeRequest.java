/*
 * Base for barcode cashier requests; before each request it adds BaseConfig.VERSION as the
 * nb_version parameter.
 */
package com.meituan.android.barcodecashier.base;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public abstract class BaseBarCodeRequest<T> extends BaseBusinessRequest<T> {

    @Override
    protected void initBeforeRequest() {
        super.initBeforeRequest();
        getParam().put("nb_version", BaseConfig.VERSION);
    }
}
