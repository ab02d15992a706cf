package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ParamHolder;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.pojo.response.SmsResult;

import java.util.Map;

/**
 * A request that Yoda verification guards: the phone number and the request code the verification
 * runs under (empty until the service gives one), the code request's action, whether the user
 * confirmed the number (flag) and whether the code comes by voice call.
 */
public class YodaRequest extends RequestParams {

    public ParamHolder<Mobile> mobile;
    public ParamHolder<String> requestCode = ParamHolder.of(null);
    public int action;
    public ParamHolder<Boolean> flag = ParamHolder.of(false);
    public ParamHolder<Boolean> useVoice = ParamHolder.of(false);

    @Override
    public boolean isValid() {
        return mobile != null && requestCode != null;
    }

    @Override
    protected void releaseResources() {
        mobile.resolve();
        requestCode.resolve();
    }

    /** The check the code comes by: a voice call or a text. */
    public int getRequestType() {
        return Boolean.TRUE.equals(useVoice.getValue()) ? SmsRequestCode.TYPE_VOICE : SmsRequestCode.TYPE_SMS;
    }

    /** The request's values with the check's request code and the number, as the verification requests send them. */
    public Map<String, Object> getParams() {
        Map<String, Object> params = toMap();
        if (params != null) {
            putIfPresent(params, "requestCode", requestCode.getValue());
            if (mobile.getValue() != null) {
                putIfPresent(params, "mobile", mobile.getValue().number);
                putIfPresent(params, "countryCode", mobile.getValue().countryCode);
            }
        }
        return params;
    }

    /** What the screen goes on with once the code is sent or checked. */
    public void fillResult(SmsResult result) {
        result.isVoice = Boolean.TRUE.equals(useVoice.getValue());
        result.requestCode = requestCode.getValue();
        result.action = action;
        Mobile value = mobile.getValue();
        if (value != null) {
            result.mobile = value.number;
            result.countryCode = value.countryCode;
        }
    }
}
