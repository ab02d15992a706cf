package com.meituan.android.pay.model.request;

import com.meituan.android.pay.model.bean.SMSCodeResult;

import java.util.Map;

/**
 * Asks for a verification code (texted or spoken) at the URL the code's field names, with what the
 * bank card's page holds so far and the order's extra data, each value as text.
 */
public class SendCodeRequestMT extends PayRequest<SMSCodeResult> {

    private final String url;

    public SendCodeRequestMT(String url, Map<Object, Object> params) {
        this.url = url;
        putAll(params);
    }

    public void setExtraData(Map<Object, Object> extraData) {
        putAll(extraData);
    }

    private void putAll(Map<Object, Object> values) {
        if (values != null) {
            for (Map.Entry<Object, Object> entry : values.entrySet()) {
                getParam().put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
    }

    @Override
    public String createPath() {
        return url;
    }
}
