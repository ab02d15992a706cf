/*
 * Parses a payment result string and reports on it. The constructor stores the raw text, and each
 * getter re-parses it on its own through BaseHelper.string2JSON: it first splits on ';' to reach
 * the "result" and "resultStatus" entries, then splits the result body on '&' into fields. isPayOk
 * and getError build on getResultCode and getSuccess. checkSign compares the signed part of the
 * result against its sign field and returns one of the three RESULT_ constants. Parse failures are
 * caught and logged, so callers get null, a default or RESULT_INVALID_PARAM rather than an
 * exception.
 */
package com.meituan.android.cashier.alipay;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultChecker {
    public static final int RESULT_INVALID_PARAM = 0;
    public static final int RESULT_CHECK_SIGN_FAILED = 1;
    public static final int RESULT_CHECK_SIGN_SUCCEED = 2;
    /**
     * Raw result text, never modified after construction.
     */
    String mContent;

    public ResultChecker(String content) {
        this.mContent = content;
    }

    public String getSuccess() {
        String success = null;
        try {
            String result = BaseHelper.string2JSON(this.mContent, ";").getString("result");
            // The result value is wrapped in one character at each end, which substring(1, length
            // - 1) drops before the '&' split. For example, {a=1&success="true"} becomes
            // a=1&success="true", which gives success true once the quotes are removed.
            JSONObject objResult = BaseHelper.string2JSON(result.substring(1, result.length() - 1), "&");
            if (objResult.has("success")) {
                success = objResult.getString("success");
                success = success.replace("\"", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public String getResultCode() {
        String code = null;
        try {
            // Braces are stripped from the status, so "{9000}" becomes "9000".
            code = BaseHelper.string2JSON(this.mContent, ";").getString("resultStatus").replace("{", "").replace("}", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    int checkSign() {
        int retVal = 2;
        try {
            JSONObject objContent = BaseHelper.string2JSON(this.mContent, ";");
            String result = objContent.getString("result");
            result = result.substring(1, result.length() - 1);
            int iSignContentEnd = result.indexOf("&sign_type=");
            // The signed content is everything before "&sign_type=", so
            // "a=1&sign_type=RSA&sign=xyz" gives "a=1". If the marker is absent, indexOf returns
            // -1, substring throws, and the method returns 0.
            String signContent = result.substring(0, iSignContentEnd);
            JSONObject objResult = BaseHelper.string2JSON(result, "&");
            String signType = objResult.getString("sign_type").replace("\"", "");
            String sign = objResult.getString("sign").replace("\"", "");
            // Only an RSA sign type is checked. Any other type, or a passing check, keeps the
            // initial 2.
            if ("RSA".equalsIgnoreCase(signType) && !Rsa.doCheck(signContent, sign, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGWbw7+MrFL3tW4+zWgiDYmjpOXGR6mCKJz2l+ 0cHucY1iHCyGfu4I8fdUMrG9K1mhMfJus1YNrs30xkIypBG32CWCTZtQjbs0ybVX88m0Gs/mxNiT HKx2pCqgmuNLV4OQNLJhyZqZwgz3NaN4pWVhgk+E0NRad4Gt9N0j2xqaKQIDAQAB")) {
                retVal = 1;
            }
        } catch (Exception e) {
            retVal = 0;
            e.printStackTrace();
        }
        return retVal;
    }

    public boolean isPayOk() {
        boolean isPayOk = false;
        String code = getResultCode();
        String success = getSuccess();
        // Both the unquoted success flag and the status code must match; null from either getter
        // fails the test.
        if ("true".equals(success) && "9000".equals(code)) {
            isPayOk = true;
        }
        return isPayOk;
    }

    public String getError() {
        String error = "支付失败";
        try {
            String code = getResultCode();
            // BaseHelper.getErrorByCode maps the status code; if it throws, the fixed default
            // message set above is returned.
            error = BaseHelper.getErrorByCode(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return error;
    }

    public HashMap<String, String> getOrderInfo() {
        HashMap<String, String> res = null;
        try {
            String result = BaseHelper.string2JSON(this.mContent, ";").getString("result");
            String[] tmp = result.substring(1, result.length() - 1).split("&");
            // A result with fewer than two '&' fields yields null rather than an empty map. A
            // later duplicate key overwrites an earlier one.
            if (tmp.length > 1) {
                res = new HashMap<>();
                for (String split : tmp) {
                    String[] part = split.split("=");
                    res.put(part[0], part[1].replace("\"", ""));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }
}
