package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The merchant API stand-in's answer to the end of a shop's live stream (/mapi/live/stoplive.bin):
 * it keeps each ended live's peak audience and likes by live id, and answers with the live's
 * result, in which no one has followed the shop (there is no audience here). A live id that is
 * not a number, or a live already ended, is refused. A live page's stream addresses
 * (/mapi/live/liveplayurl.bin, the address the live page's first-frame configuration names): the
 * live's RTMP stream (the default) and its FLV copy on the asking host, for a live not yet ended.
 * The live room's red packets: its red packet event (/mapi/live/getbonuspackage.bin: the packets
 * the host may still send, its text and rule), a host's red packet of a count (sendbonus.bin, for
 * the room's event, within what is left) and a viewer's snatch of one packet (snatchbonus.bin, once
 * a viewer, by the session token). Register it with {@code LiveAnswers.register(server)}, which
 * gives the live rooms by id.
 */
public class LiveAnswers {

    /** A live room: its end report once ended, its red packet event and the red packets sent. */
    public static class Room {
        public volatile Map<String, String> ended;
        public final int eventId;
        public String content = "主播发红包啦";
        public String action = "每个红包每人限领一次";
        /** The packets the host may still send. */
        public int stockRest = 1000;
        public final Map<Long, Bonus> bonuses = new ConcurrentHashMap<>();

        Room(int eventId) {
            this.eventId = eventId;
        }
    }

    /** A red packet the host sent: how many packets, and who snatched one. */
    public static class Bonus {
        public final int count;
        public final Set<String> snatchedBy = ConcurrentHashMap.newKeySet();

        Bonus(int count) {
            this.count = count;
        }
    }

    public static Map<Long, Room> register(MerchantApiServer server) {
        final Map<Long, Room> rooms = new ConcurrentHashMap<>();
        final AtomicLong ids = new AtomicLong();
        server.route("/mapi/live/stoplive.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Room room = room(rooms, ids, liveId(call, "结束直播失败"));
                synchronized (room) {
                    if (room.ended != null) {
                        throw new MerchantApiServer.ApiError(400, "结束直播失败", "直播已结束");
                    }
                    room.ended = new ConcurrentHashMap<>(call.params);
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
                if (room(rooms, ids, liveId).ended != null) {
                    throw new MerchantApiServer.ApiError(400, "获取直播地址失败", "直播已结束");
                }
                String stream = call.host + "/live/" + liveId;
                return new DPObject("LivePlayUrl").edit().putArray("showUrl", new DPObject[]{
                        new DPObject("ShowUrl").edit().putString("url", "rtmp://" + stream).putBoolean("defaultType", true).generate(),
                        new DPObject("ShowUrl").edit().putString("url", "http://" + stream + ".flv").putBoolean("defaultType", false).generate()
                }).generate();
            }
        });
        server.route("/mapi/live/getbonuspackage.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Room room = room(rooms, ids, liveId(call, "获取红包失败"));
                synchronized (room) {
                    return new DPObject("BonusPackage").edit().putInt("StockRest", room.stockRest)
                            .putString("ContentDesc", room.content).putString("ActionName", room.action)
                            .putInt("EventId", room.eventId).generate();
                }
            }
        });
        server.route("/mapi/live/sendbonus.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Room room = room(rooms, ids, liveId(call, "发红包失败"));
                long count = number(call.param("count"));
                synchronized (room) {
                    String refused = room.ended != null ? "直播已结束"
                            : number(call.param("eventid")) != room.eventId ? "红包活动已变更"
                            : count <= 0 || count > room.stockRest ? "可发红包只剩" + room.stockRest + "个" : null;
                    if (refused != null) {
                        return result(1, refused).putLong("BonusId", 0).generate();
                    }
                    room.stockRest -= (int) count;
                    long bonusId = ids.incrementAndGet();
                    room.bonuses.put(bonusId, new Bonus((int) count));
                    return result(0, "").putLong("BonusId", bonusId).generate();
                }
            }
        });
        server.route("/mapi/live/snatchbonus.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Bonus bonus = room(rooms, ids, liveId(call, "领红包失败")).bonuses.get(number(call.param("bonusid")));
                if (bonus == null) {
                    throw new MerchantApiServer.ApiError(400, "领红包失败", "红包不存在");
                }
                String viewer = String.valueOf(call.header("pragma-token"));
                synchronized (bonus) {
                    if (bonus.snatchedBy.contains(viewer)) {
                        return result(2, "你已领过这个红包").generate();
                    }
                    if (bonus.snatchedBy.size() >= bonus.count) {
                        return result(1, "红包已被领完").generate();
                    }
                    bonus.snatchedBy.add(viewer);
                    return result(0, "领到一个红包").generate();
                }
            }
        });
        return rooms;
    }

    private static Room room(Map<Long, Room> rooms, AtomicLong ids, long liveId) {
        return rooms.computeIfAbsent(liveId, id -> new Room((int) ids.incrementAndGet()));
    }

    private static DPObject.Editor result(int code, String message) {
        return new DPObject("BonusResult").edit().putInt("Code", code).putString("Message", message);
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return -1;
        }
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
