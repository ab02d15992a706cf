package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answer to the chat server's summary of a shop's customer chats
 * (shop_chatbrief.bin): how many messages of the signed-in account's shop (its session token,
 * pragma-token) are unread; a request without a session is refused (401). Register it with
 * {@code ChatBriefAnswers.register(server)}, which gives the unread counts by shop id to fill.
 */
public class ChatBriefAnswers {

    public static Map<Integer, Integer> register(MerchantApiServer server) {
        final Map<Integer, Integer> unread = new ConcurrentHashMap<>();
        server.route("/general/platform/dzim/shell/shop_chatbrief.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = state.session(call.header("pragma-token"));
                if (account == null) {
                    throw new MerchantApiServer.ApiError(401, "错误", "请重新登录");
                }
                Integer count = unread.get(account.shopId);
                return new DPObject("ImShopMessage").edit()
                        .putInt("UnReadNum", count == null ? 0 : count)
                        .putString("Title", "顾客消息")
                        .generate();
            }
        });
        return unread;
    }
}
