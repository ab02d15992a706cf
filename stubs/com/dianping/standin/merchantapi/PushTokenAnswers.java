package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answer to the app's push token upload
 * (/merchant/index/updatepushtoken.mp): the signed-in account (edper) now gets its pushes at the
 * new token, which replaces the old one it names; and the app's report that a pushed message
 * arrived (/merchant/common/pushmessagearrival.mp, its messageid). Register it with
 * {@code PushTokenAnswers.register(server)}; {@link #tokenOf} tells where an account's pushes go,
 * {@link #arrived} which messages were reported arrived.
 */
public class PushTokenAnswers {

    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<String> arrived = new CopyOnWriteArrayList<>();

    public static PushTokenAnswers register(MerchantApiServer server) {
        final PushTokenAnswers answers = new PushTokenAnswers();
        server.route("/merchant/index/updatepushtoken.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String edper = call.param("edper");
                String token = call.param("newpushtoken");
                if (edper == null || edper.isEmpty()) {
                    throw new MerchantApiServer.ApiError(401, "请求失败", "请先登录");
                }
                if (token == null || token.isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "请求失败", "缺少推送token");
                }
                answers.tokens.put(edper, token);
                return new DPObject("SimpleMsg").edit()
                        .putString("Title", "更新成功")
                        .putString("Content", "")
                        .putInt("StatusCode", 200)
                        .generate();
            }
        });
        server.route("/merchant/common/pushmessagearrival.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String messageId = call.param("messageid");
                if (messageId == null || messageId.isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "请求失败", "缺少消息id");
                }
                answers.arrived.add(messageId);
                return new DPObject("SimpleMsg").edit().putInt("StatusCode", 200).generate();
            }
        });
        return answers;
    }

    /** The ids of the pushed messages the app reported arrived, in the order it did. */
    public List<String> arrived() {
        return arrived;
    }

    /** The push token the account of this edper gets its pushes at, or null. */
    public String tokenOf(String edper) {
        return tokens.get(edper);
    }
}
