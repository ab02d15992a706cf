package com.dianping.standin.merchantapi;

import com.meituan.android.yoda.xxtea.XxteaCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the risk verification (Yoda) server in the merchant API stand-in: a risky action
 * gets a request code and the check it needs (its type) with what passes it. page_data names the
 * check; info prepares it (SMS 4 and voice 40 send a code to the phone behind the request, the
 * face check 108/109 hands out where to upload its frames); v2/captcha draws a new image code;
 * notify takes the page's report of a finished check; verify takes the user's answer and gives a response code for the request, or refuses a wrong
 * one. Answers are the server's JSON: {"status": 1, "data": ...} or {"status": 0, "error":
 * {"code", "message"}}.
 */
public class YodaAnswers {

    public static final int TYPE_CAPTCHA = 1;
    public static final int TYPE_SMS = 4;
    public static final int TYPE_PASSWORD = 18;
    public static final int TYPE_VOICE = 40;
    public static final int TYPE_SLIDER = 71;
    public static final int TYPE_HISTORY_ADDRESS = 79;
    public static final int TYPE_BIRTHDAY = 89;
    public static final int TYPE_TRADE_NUMBER = 97;
    public static final int TYPE_NINE_DIAGRAM = 103;
    public static final int TYPE_VOICEPRINT = 106;
    public static final int TYPE_FACE = 108;
    public static final int TYPE_ID_CARD = 110;
    public static final int TYPE_THIRD_PARTY = 122;
    static final int ERROR_NO_REQUEST = 121004;
    static final int ERROR_WRONG_CODE = 121021;
    static final int ERROR_NO_INFO = 121020;
    static final String UPLOAD_PATH = "/v2/ext_api/face/upload";

    /**
     * One risky action's check: its type and what passes it (the phone for a texted code, else the
     * answer), and the other checks the user may pick instead (type: what passes it).
     */
    static final class Check {
        final int type;
        final String secret;
        final Map<Integer, String> others = new java.util.LinkedHashMap<>();
        String captcha;

        Check(int type, String secret) {
            this.type = type;
            this.secret = secret;
        }

        /** The check of the type the request names (the first one or one of the others), or null. */
        Check as(String id) {
            if (String.valueOf(type).equals(id)) {
                return this;
            }
            for (Map.Entry<Integer, String> other : others.entrySet()) {
                if (String.valueOf(other.getKey()).equals(id)) {
                    return new Check(other.getKey(), other.getValue());
                }
            }
            return null;
        }
    }

    private final Map<String, Check> checks = new ConcurrentHashMap<>();
    private final Map<String, String> responseCodes = new ConcurrentHashMap<>();
    private final Set<String> uploads = ConcurrentHashMap.newKeySet();
    private final Random random = new Random();

    public static YodaAnswers register(MerchantApiServer server) {
        final YodaAnswers answers = new YodaAnswers();
        server.route("/v2/ext_api/page_data", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                Check check = answers.checks.get(String.valueOf(call.param("requestCode")));
                if (check == null) {
                    return error(ERROR_NO_REQUEST, "验证已失效，请重试");
                }
                JSONObject data = new JSONObject();
                StringBuilder types = new StringBuilder(String.valueOf(check.type));
                for (Integer other : check.others.keySet()) {
                    types.append('|').append(other);
                }
                put(data, "type", types.toString());
                put(data, "action", "login");
                if (check.type == TYPE_SMS || check.type == TYPE_VOICE) {
                    put(data, "mobile", masked(check.secret));
                }
                return data(data);
            }
        });
        server.route("/v2/captcha", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                Check check = answers.checks.get(String.valueOf(call.param("request_code")));
                if (check == null || check.type != TYPE_CAPTCHA) {
                    return error(ERROR_NO_REQUEST, "验证已失效，请重试");
                }
                check.captcha = String.valueOf(1000 + answers.random.nextInt(9000));
                return image(check.captcha);
            }
        });
        server.route(UPLOAD_PATH, new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String key = formField(call, "key");
                if (key == null || !key.startsWith("face/") || !hasFile(call)) {
                    return error(ERROR_WRONG_CODE, "上传失败");
                }
                answers.uploads.add(key);
                return data(new JSONObject());
            }
        });
        server.route("/v2/ext_api/notify", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                if (!answers.checks.containsKey(String.valueOf(call.param("requestCode")))) {
                    return error(ERROR_NO_REQUEST, "验证已失效，请重试");
                }
                return data(new JSONObject());
            }
        });
        server.route("/v2/ext_api/*", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String requestCode = String.valueOf(param(call, "requestCode"));
                Check asked = answers.checks.get(requestCode);
                Check check = asked == null ? null : asked.as(param(call, "id"));
                if (check == null) {
                    return error(ERROR_NO_REQUEST, "验证已失效，请重试");
                }
                if (call.path.endsWith("/info")) {
                    return answers.info(check, requestCode, call, state);
                }
                if (!call.path.endsWith("/verify") || !answers.passes(check, requestCode, call, state)) {
                    return error(ERROR_WRONG_CODE, "验证码错误");
                }
                String responseCode = UUID.randomUUID().toString().replace("-", "");
                answers.responseCodes.put(requestCode, responseCode);
                JSONObject data = new JSONObject();
                put(data, "response_code", responseCode);
                return data(data);
            }
        });
        return answers;
    }

    private Object info(Check check, String requestCode, MerchantApiServer.Call call, MerchantApiState state) {
        JSONObject data = new JSONObject();
        switch (check.type) {
            case TYPE_SMS:
            case TYPE_VOICE:
                state.sendSmsCode(check.secret);
                put(data, "mobile", masked(check.secret));
                return data(data);
            case TYPE_BIRTHDAY:
                if (check.secret == null) {
                    return error(ERROR_NO_INFO, "未查到生日信息");
                }
                return data(data);
            case TYPE_TRADE_NUMBER:
                // the order the user paid, its number masked but for the four digits asked
                JSONObject order = new JSONObject();
                put(order, "paytype", "微信");
                put(order, "paydate", "2026-12-01 12:30");
                put(order, "payno", "4200000" + Math.abs(requestCode.hashCode() % 1000) + "****");
                put(order, "remaincount", 3);
                put(data, "prompt", order);
                return data(data);
            case TYPE_THIRD_PARTY:
                JSONObject wechat = new JSONObject();
                put(wechat, "type", "wechat");
                put(wechat, "name", "微信");
                put(wechat, "uri", "weixin://oauth?request_code=" + requestCode);
                put(data, "accounts", new JSONArray().put(wechat));
                return data(data);
            case TYPE_NINE_DIAGRAM:
                // the grid cut in three rows and shuffled by the request, and the mark to trace
                int first = 1 + Math.abs(requestCode.hashCode()) % 3;
                JSONArray split = new JSONArray().put(1).put(3).put(first).put(first % 3 + 1).put((first + 1) % 3 + 1);
                put(data, "imgList", new JSONArray().put(java.util.Base64.getEncoder().encodeToString(image("123456789")))
                        .put(java.util.Base64.getEncoder().encodeToString(image("Z"))));
                put(data, "texts", new JSONArray().put("请按顺序连接").put("形状的图案"));
                put(data, "splitInfo", split);
                return data(data);
            case TYPE_HISTORY_ADDRESS:
                // the place the user has been, among two others, as the page's prompt (JSON text)
                JSONArray items = new JSONArray();
                int at = Math.abs(requestCode.hashCode()) % 3;
                for (int i = 0; i < 3; i++) {
                    JSONObject item = new JSONObject();
                    String place = i == at ? check.secret : "wx" + Integer.toHexString(requestCode.hashCode() + i);
                    put(item, "geohash", place);
                    put(item, "locationDesc", place);
                    items.put(item);
                }
                JSONObject geolocation = new JSONObject();
                put(geolocation, "hint", "请选择您去过的地点");
                put(geolocation, "selectcnt", 1);
                put(geolocation, "items", items);
                JSONObject prompt = new JSONObject();
                put(prompt, "geolocation", geolocation);
                put(data, "prompt", prompt.toString());
                return data(data);
            case TYPE_ID_CARD:
                JSONObject idPrompt = new JSONObject();
                put(idPrompt, "name", "证件号后6位");
                put(data, "prompt", idPrompt);
                return data(data);
            case TYPE_FACE:
            case TYPE_FACE + 1:
                JSONObject s3 = new JSONObject();
                put(s3, "url", "http://" + call.host + UPLOAD_PATH);
                put(s3, "dir", "face/" + requestCode + "/");
                put(s3, "accessid", "yoda");
                put(s3, "policy", "upload");
                put(s3, "signature", Integer.toHexString(requestCode.hashCode()));
                JSONObject facePrompt = new JSONObject();
                put(facePrompt, "specified", 1);
                put(facePrompt, "s3", XxteaCipher.encrypt(s3.toString(), requestCode));
                put(data, "prompt", facePrompt);
                return data(data);
            default:
                return data(data);
        }
    }

    private boolean passes(Check check, String requestCode, MerchantApiServer.Call call, MerchantApiState state) {
        switch (check.type) {
            case TYPE_SMS:
            case TYPE_VOICE:
                String code = call.param(check.type == TYPE_SMS ? "smscode" : "voicecode");
                return code != null && code.equals(state.smsCode(check.secret));
            case TYPE_CAPTCHA:
                return check.captcha != null && check.captcha.equalsIgnoreCase(call.param("captchacode"));
            case TYPE_BIRTHDAY:
                return check.secret != null && check.secret.equals(call.param("birthday"));
            case TYPE_PASSWORD:
                return check.secret.equals(call.param("payhash"));
            case TYPE_SLIDER:
            case TYPE_NINE_DIAGRAM:
                // the drag's (the traced path's) trajectory, encrypted with the request code: it goes along
                try {
                    JSONArray traces = new JSONObject(XxteaCipher.decrypt(call.param("behavior"), requestCode))
                            .getJSONArray("trajectory");
                    JSONArray points = traces.getJSONObject(traces.length() - 1).getJSONArray("point");
                    return points.length() >= 2 && points.getJSONArray(points.length() - 1).getDouble(1)
                            > points.getJSONArray(0).getDouble(1);
                } catch (Exception e) {
                    return false;
                }
            case TYPE_VOICEPRINT:
                // the recording as a WAV file, with its "qe" seal
                String body = new String(call.body, StandardCharsets.ISO_8859_1);
                return formField(call, "qe") != null && hasFile(call) && body.contains("RIFF") && body.contains("WAVE");
            case TYPE_TRADE_NUMBER:
                return check.secret.equals(call.param("payOrderId"));
            case TYPE_THIRD_PARTY:
                return "wechat".equals(call.param("thirdType")) && check.secret.equals(call.param("thirdCode"));
            case TYPE_HISTORY_ADDRESS:
                JSONArray picked = new JSONArray();
                picked.put(check.secret);
                return picked.toString().equals(call.param("geolocation"));
            case TYPE_ID_CARD:
                return check.secret.equalsIgnoreCase(String.valueOf(call.param("identity")));
            case TYPE_FACE:
            case TYPE_FACE + 1:
                String face = call.param("face");
                if (face == null) {
                    return false;
                }
                try {
                    JSONArray keys = new JSONArray(XxteaCipher.decrypt(face, requestCode));
                    for (int i = 0; i < keys.length(); i++) {
                        if (!uploads.contains("face/" + requestCode + "/" + keys.getString(i))) {
                            return false;
                        }
                    }
                    return keys.length() > 0;
                } catch (Exception e) {
                    return false;
                }
            default:
                return false;
        }
    }

    /** A risky action on the account with this phone, checked by a texted code: its request code. */
    public String challenge(String phone) {
        return challenge(TYPE_SMS, phone);
    }

    /**
     * A risky action checked by the given type: its request code. secret is what passes it: the
     * phone the code goes to (SMS, voice), the birthday (null: none on file), the ID card's last
     * six characters; the captcha and the face check need none.
     */
    public String challenge(int type, String secret) {
        String requestCode = UUID.randomUUID().toString().replace("-", "");
        checks.put(requestCode, new Check(type, secret));
        return requestCode;
    }

    /** The request expires on the server: it no longer knows it, and its checks are refused. */
    public void expire(String requestCode) {
        checks.remove(requestCode);
    }

    /** Lets the user pick another check for the request instead (the list of ways to verify). */
    public void offer(String requestCode, int type, String secret) {
        checks.get(requestCode).others.put(type, secret);
    }

    /** The code the last captcha image of the request shows, or null. */
    public String captcha(String requestCode) {
        Check check = checks.get(requestCode);
        return check == null ? null : check.captcha;
    }

    /** The frames uploaded for a request's face check. */
    public int uploads(String requestCode) {
        int count = 0;
        for (String key : uploads) {
            count += key.startsWith("face/" + requestCode + "/") ? 1 : 0;
        }
        return count;
    }

    /** The response code a passed verification of the request got, or null. */
    public String responseCode(String requestCode) {
        return responseCodes.get(requestCode);
    }

    private static String masked(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** A parameter of the query or form, else of the multipart form. */
    private static String param(MerchantApiServer.Call call, String name) {
        String value = call.param(name);
        return value != null ? value : formField(call, name);
    }

    /** A multipart form's text field, or null. */
    private static String formField(MerchantApiServer.Call call, String name) {
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        String marker = "name=\"" + name + "\"\r\n\r\n";
        int start = body.indexOf(marker);
        if (start < 0) {
            return null;
        }
        start += marker.length();
        int end = body.indexOf("\r\n", start);
        return end < 0 ? null : new String(body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static boolean hasFile(MerchantApiServer.Call call) {
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"file\"");
        return part >= 0 && body.indexOf("\r\n\r\n", part) + 4 < body.length() - 8;
    }

    /** The code drawn as a PNG image. */
    private static byte[] image(String code) {
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(code, 16, 34);
        g.dispose();
        return MerchantApiServer.png(image);
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] data(JSONObject data) {
        try {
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
