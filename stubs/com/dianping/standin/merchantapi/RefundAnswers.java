package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answer to the verification records' refund entry
 * (/tuanRefund/refundmerchantreddotgn.bin): for the shops asked for ("shopids", comma-joined), the
 * entry's title, the refund page of those shops, and a red dot while refund requests of theirs wait
 * for the merchant. A request with no session is refused. It gives the waiting requests by shop id,
 * for a test to seed.
 */
public class RefundAnswers {

    public static final String REFUND_PAGE = "https://h5.merchant.example/app/cs-fe-clienthub/refund.html";

    public static Map<Integer, Integer> register(MerchantApiServer server) {
        final Map<Integer, Integer> waiting = new ConcurrentHashMap<>();
        server.route("/tuanRefund/refundmerchantreddotgn.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                String shops = call.param("shopids") == null ? "" : call.param("shopids");
                int count = 0;
                for (String id : shops.split(",")) {
                    Integer n = waiting.get(SessionAnswers.number(id.trim()));
                    count += n == null ? 0 : n;
                }
                DPObject data = new DPObject("RefundEntry").edit()
                        .putString("title", count > 0 ? "退款(" + count + ")" : "退款")
                        .putString("url", "dpmer://web?url=" + encode(REFUND_PAGE + "#/?shopId=" + shops))
                        .putBoolean("showRedDot", count > 0).generate();
                return new DPObject("RefundEntryResult").edit().putBoolean("success", true).putObject("data", data).generate();
            }
        });
        return waiting;
    }

    static String encode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
