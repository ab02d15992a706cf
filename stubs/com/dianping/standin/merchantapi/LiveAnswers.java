package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answer to the end of a shop's live stream (/mapi/live/stoplive.bin):
 * it keeps each ended live's peak audience and likes by live id, and answers with the live's
 * result, in which no one has followed the shop (there is no audience here). A live id that is
 * not a number, or a live already ended, is refused. Register it with
 * {@code LiveAnswers.register(server)}, which gives the ended lives by id.
 */
public class LiveAnswers {

    public static Map<Long, Map<String, String>> register(MerchantApiServer server) {
        final Map<Long, Map<String, String>> ended = new ConcurrentHashMap<>();
        server.route("/mapi/live/stoplive.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                long liveId;
                try {
                    liveId = Long.parseLong(call.param("liveid"));
                } catch (RuntimeException e) {
                    throw new MerchantApiServer.ApiError(400, "结束直播失败", "直播不存在");
                }
                if (ended.putIfAbsent(liveId, new ConcurrentHashMap<>(call.params)) != null) {
                    throw new MerchantApiServer.ApiError(400, "结束直播失败", "直播已结束");
                }
                return new DPObject("LiveStopResult").edit()
                        .putInt("FollowCount", 0)
                        .generate();
            }
        });
        return ended;
    }
}
