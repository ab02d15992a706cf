package com.dianping.standin.merchantapi;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the risk verification (Yoda) server in the merchant API stand-in: a risky action
 * gets a request code whose check is an SMS code texted to the phone behind it. page_data names
 * the check (type 4, SMS), info texts the code, verify takes it and answers a response code for
 * the request; a wrong code is refused. Answers are the server's JSON: {"status": 1, "data": ...}
 * or {"status": 0, "error": {"code", "message"}}.
 */
public class YodaAnswers {

    static final String TYPE_SMS = "4";
    static final int ERROR_NO_REQUEST = 121004;
    static final int ERROR_WRONG_CODE = 121006;

    private final Map<String, String> phones = new ConcurrentHashMap<>();
    private final Map<String, String> responseCodes = new ConcurrentHashMap<>();

    public static YodaAnswers register(MerchantApiServer server) {
        final YodaAnswers answers = new YodaAnswers();
        server.route("/v2/ext_api/page_data", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                if (!answers.phones.containsKey(String.valueOf(call.param("requestCode")))) {
                    return error(ERROR_NO_REQUEST, "验证已失效，请重试");
                }
                return data(new String[]{"type", TYPE_SMS, "action", "login"});
            }
        });
        server.route("/v2/ext_api/*", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String requestCode = String.valueOf(call.param("requestCode"));
                String phone = answers.phones.get(requestCode);
                if (phone == null || !TYPE_SMS.equals(call.param("id"))) {
                    return error(ERROR_NO_REQUEST, "验证已失效，请重试");
                }
                if (call.path.endsWith("/info")) {
                    state.sendSmsCode(phone);
                    return data(new String[]{"mobile", phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4)});
                }
                String code = call.param("code");
                if (!call.path.endsWith("/verify") || code == null || !code.equals(state.smsCode(phone))) {
                    return error(ERROR_WRONG_CODE, "验证码错误");
                }
                String responseCode = UUID.randomUUID().toString().replace("-", "");
                answers.responseCodes.put(requestCode, responseCode);
                return data(new String[]{"response_code", responseCode});
            }
        });
        return answers;
    }

    /** A risky action on the account with this phone: the request code its verification runs under. */
    public String challenge(String phone) {
        String requestCode = UUID.randomUUID().toString().replace("-", "");
        phones.put(requestCode, phone);
        return requestCode;
    }

    /** The response code a passed verification of the request got, or null. */
    public String responseCode(String requestCode) {
        return responseCodes.get(requestCode);
    }

    private static byte[] data(String[] pairs) {
        try {
            JSONObject data = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                data.put(pairs[i], pairs[i + 1]);
            }
            return new JSONObject().put("status", 1).put("data", data).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] error(int code, String message) {
        try {
            return new JSONObject().put("status", 0)
                    .put("error", new JSONObject().put("code", code).put("message", message))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
