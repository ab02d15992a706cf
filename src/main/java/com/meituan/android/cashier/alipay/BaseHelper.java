/*
 * Parses Alipay's result text into a JSONObject and maps a result status code to a Chinese
 * message.
 */
package com.meituan.android.cashier.alipay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the Alipay client's result text: {@code key={value}} or {@code key="value"} pairs joined by a
 * separator, and the message for its result status.
 */
public class BaseHelper {

    public static JSONObject string2JSON(String src, String split) throws JSONException {
        JSONObject json = new JSONObject();
        // split is a regular expression. A pair with no '=', or with '=' first, gives no entry. A
        // value keeps everything after the first '=', braces or quotes included, e.g.
        // resultStatus={9000} gives "{9000}". A repeated key keeps its last value.
        for (String pair : src.split(split)) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                json.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return json;
    }

    public static String getErrorByCode(String code) {
        if ("9000".equals(code)) {
            return "支付成功";
        } else if ("4000".equals(code)) {
            return "系统异常";
        } else if ("4001".equals(code)) {
            return "数据格式不正确";
        } else if ("4003".equals(code)) {
            return "该用户绑定的支付宝账户被冻结或不允许支付";
        } else if ("4004".equals(code)) {
            return "该用户已解除绑定";
        } else if ("4005".equals(code)) {
            return "绑定失败或没有绑定";
        } else if ("4006".equals(code)) {
            return "订单支付失败";
        } else if ("4010".equals(code)) {
            return "重新绑定账户";
        } else if ("6000".equals(code)) {
            return "支付服务正在进行升级操作";
        } else if ("6001".equals(code)) {
            return "用户中途取消支付操作";
        }
        // Any code not listed above, null included, gives the general failure message.
        return "支付失败";
    }
}
