package com.dianping.standin.merchantapi;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the small-loan server's sign-in (api/v1/account/login/...), answering in its own
 * JSON form: {"status":"success","data":{...}} or {"status":"fail","error":{"code","message"}}.
 * A code request sends a new 6-digit code to the phone (the map this registration gives back:
 * phone to the last code sent, what the phone would receive); from the third request for one
 * phone without signing in, the server first asks for the picture code (its request code and
 * picture address), which captcha/validate checks. Signing in with the code sent gives a new
 * token; login/test (the test environments' direct sign-in) gives one for any valid phone.
 * <p>
 * A picture upload (api/v1/common/upload, multipart with a "file" part) is kept and answered with
 * its address; the identity check (api/v1/user/realname/three-element/confirm) needs card photos
 * this server was sent (else error 20003) and a name of 2 to 15 Chinese characters, and matches
 * when the 18-digit ID number's check digit is right (GB 11643). The card reading
 * (api/v1/user/realname/idcard-ocr/confirm) needs a photo this server was sent (else error 20003);
 * there is no text-recognition service here, so a photo sent is answered as not readable.
 */
public class XiaodaiAnswers {
    private static final int CAPTCHA_AFTER = 3;

    public static Map<String, String> register(MerchantApiServer server) {
        final Map<String, String> sent = new ConcurrentHashMap<>();
        final Map<String, Integer> asked = new ConcurrentHashMap<>();
        final Map<String, String> captchas = new ConcurrentHashMap<>();
        final SecureRandom random = new SecureRandom();
        server.route("/api/v1/account/login/*", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String phone = call.param("fdMobile");
                try {
                    if (phone == null || !phone.matches("1\\d{10}")) {
                        return fail(400, "手机号格式不正确");
                    }
                    String action = call.path.substring("/api/v1/account/login/".length());
                    if ("smscode".equals(action)) {
                        int n = asked.merge(phone, 1, Integer::sum);
                        if (n >= CAPTCHA_AFTER && !captchas.containsKey(phone)) {
                            String requestCode = UUID.randomUUID().toString();
                            captchas.put(phone, requestCode + "|" + String.format("%04d", random.nextInt(10000)));
                            return ok(new JSONObject().put("result", false).put("requestCode", requestCode)
                                    .put("captchaUrl", "http://" + call.host + "/api/v1/account/captcha"));
                        }
                        captchas.remove(phone);
                        sent.put(phone, String.format("%06d", random.nextInt(1000000)));
                        return ok(new JSONObject().put("result", true));
                    }
                    if ("captcha/validate".equals(action)) {
                        String want = captchas.get(phone);
                        boolean right = want != null
                                && want.equals(call.param("fdRequestCode") + "|" + call.param("fdCaptchaCode"));
                        if (right) {
                            asked.remove(phone);
                        }
                        return ok(new JSONObject().put("result", right));
                    }
                    if ("validate".equals(action)) {
                        String code = sent.get(phone);
                        if (code == null || !code.equals(call.param("fdSmsCode"))) {
                            return fail(10001, "验证码错误或已过期");
                        }
                        sent.remove(phone);
                        asked.remove(phone);
                        return ok(new JSONObject().put("result", true).put("fdToken", UUID.randomUUID().toString()));
                    }
                    if ("test".equals(action)) {
                        return ok(new JSONObject().put("result", true).put("fdToken", UUID.randomUUID().toString()));
                    }
                    return fail(404, "没有这个接口: " + call.path);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
        server.route("/api/v1/common/upload", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                try {
                    String type = call.header("content-type");
                    if (type == null || !type.startsWith("multipart/form-data") || call.body.length == 0
                            || !new String(call.body, StandardCharsets.ISO_8859_1).contains("name=\"file\"")) {
                        return fail(400, "请选择要上传的图片");
                    }
                    String url = "http://" + call.host + "/files/xiaodai/" + UUID.randomUUID() + ".jpg";
                    uploads.put(url, call.body);
                    return ok(new JSONObject().put("urlList", new org.json.JSONArray().put(url)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route("/api/v1/user/realname/idcard-ocr/confirm", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                try {
                    if (call.param("fdIdCardUrl") == null || !uploads.containsKey(call.param("fdIdCardUrl"))) {
                        return fail(20003, "证件照片无效，请重新拍摄");
                    }
                    return ok(new JSONObject().put("valid", false));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route("/api/v1/user/realname/three-element/confirm", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                try {
                    for (String photo : new String[]{"fdIdCardFrontPhotoUrl", "fdIdCardBackPhotoUrl", "fdIdCardHoldonPhotoUrl"}) {
                        if (call.param(photo) == null || !uploads.containsKey(call.param(photo))) {
                            return fail(20003, "证件照片无效，请重新拍摄");
                        }
                    }
                    String name = call.param("fdName");
                    if (name == null || !name.matches("[\u4e00-\u9fa5·]{2,15}")) {
                        return fail(400, "姓名格式不正确");
                    }
                    return ok(new JSONObject().put("result", idNumberChecks(call.param("fdIdCard"))));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return sent;
    }

    /** The ID number's last character is the ISO 7064 MOD 11-2 check of the first 17 digits. */
    static boolean idNumberChecks(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static byte[] ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", "success").put("data", data).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] fail(int code, String message) throws JSONException {
        JSONObject error = new JSONObject().put("code", code).put("message", message);
        return new JSONObject().put("status", "fail").put("error", error).toString().getBytes(StandardCharsets.UTF_8);
    }
}
