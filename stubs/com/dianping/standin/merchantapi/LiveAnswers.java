package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answer to the end of a shop's live stream (/mapi/live/stoplive.bin):
 * it keeps each ended live's peak audience and likes by live id, and answers with the live's
 * result, in which no one has followed the shop (there is no audience here). A live id that is
 * not a number, or a live already ended, is refused. A live page's stream addresses
 * (/mapi/live/liveplayurl.bin, the address the live page's first-frame configuration names): the
 * live's RTMP stream (the default) and its FLV copy on the asking host, for a live not yet ended.
 * Register it with {@code LiveAnswers.register(server)}, which gives the ended lives by id.
 */
public class LiveAnswers {

    public static Map<Long, Map<String, String>> register(MerchantApiServer server) {
        final Map<Long, Map<String, String>> ended = new ConcurrentHashMap<>();
        server.route("/mapi/live/stoplive.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                long liveId = liveId(call, "结束直播失败");
                if (ended.putIfAbsent(liveId, new ConcurrentHashMap<>(call.params)) != null) {
                    throw new MerchantApiServer.ApiError(400, "结束直播失败", "直播已结束");
                }
                return new DPObject("LiveStopResult").edit()
                        .putInt("FollowCount", 0)
                        .generate();
            }
        });
        server.route("/mapi/live/liveplayurl.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                long liveId = liveId(call, "获取直播地址失败");
                if (ended.containsKey(liveId)) {
                    throw new MerchantApiServer.ApiError(400, "获取直播地址失败", "直播已结束");
                }
                String stream = call.host + "/live/" + liveId;
                return new DPObject("LivePlayUrl").edit().putArray("showUrl", new DPObject[]{
                        new DPObject("ShowUrl").edit().putString("url", "rtmp://" + stream).putBoolean("defaultType", true).generate(),
                        new DPObject("ShowUrl").edit().putString("url", "http://" + stream + ".flv").putBoolean("defaultType", false).generate()
                }).generate();
            }
        });
        return ended;
    }

    /** The request's live id; a missing or non-number id is refused under the given title. */
    private static long liveId(MerchantApiServer.Call call, String title) throws MerchantApiServer.ApiError {
        try {
            return Long.parseLong(call.param("liveid"));
        } catch (RuntimeException e) {
            throw new MerchantApiServer.ApiError(400, title, "直播不存在");
        }
    }
}
