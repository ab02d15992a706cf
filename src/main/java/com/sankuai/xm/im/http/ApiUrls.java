/*
 * Maps numeric endpoint ids to server paths and joins a path with the network configuration's base
 * URL to form a request URL. The table is filled once when the class loads and is only read
 * afterwards. The base URL is fetched again on every call, so a configuration change affects every
 * URL built after it.
 */
package com.sankuai.xm.im.http;

import com.meituan.android.paladin.b;
import com.sankuai.xm.network.setting.NetworkSetting;

import java.util.HashMap;

public class ApiUrls {

    static {
        b.a("4364a46df42306b03edd17dcd9290a14");
    }

    /**
     * Ids are neither contiguous nor in order, and a HashMap keeps no insertion order. Each id is
     * put once, while ids 6 and 7 share one path, so either builds the same URL.
     */
    private static final HashMap<Integer, String> PATHS = new HashMap<Integer, String>() {{
        put(1,    "/msg/api/chat/v3/chatlist");//获取会话列表
        put(2,    "/pubread/v1/user/chat/getPubList/byAppId/limit");//用户订阅的公众号列表
        put(3,    "/msg/api/chat/v1/remove/chatlist");//删除会话列表
        put(4,    "/pubread/v1/user/chat/remove");//删除广播会话
        put(5,    "/fusion/message/v1/chat/delete/channel");//删除最近会话
        put(6,    "/msg/api/chat/v1/delete/chatlist/all");//删除会话列表
        put(7,    "/msg/api/chat/v1/delete/chatlist/all");//删除会话列表
        put(8,    "/msg/api/chat/v3/chatlist/channel/deleteall");//删除会话列表
        put(10,   "/kefu/api/info/v1/getChatlist/byAppId");//待接入列表

        put(11,   "/msg/api/chat/v1/offline/1v1");//私聊离线消息拉取
        put(12,   "/msg/api/chat/v3/history/channel/bytime");//拉一定时间内消息历史消息
        put(13,   "/msg/api/chat/v3/history/channel/byid");
        put(14,   "/msg/api/chat/v1/offline/group");//离线拉取群消息
        put(16,   "/msg/api/chat/v1/remove/message");//删除消息
        put(17,   "/msg/api/chat/v3/history/channel/initial");
        put(18,   "/msg/api/chat/v1/message/single");//根据uuid拉取单条消息
        put(20,   "/search/api/v4/msg/dialog");//聚合搜索

        put(19,   "/msg/api/chat/v3/history/channel/byrange");
        put(21,   "/fusion/file-msg/v1/files/msg.json");
        put(22,   "/ginfo/api/v1/occupant/jointime");//获取截至某个时间点前加入群聊的成员uid列表

        // 公众号消息拉取
        put(51,   "/msg/api/pub/v1/offline/chat");//拉取公众号
        put(52,   "/msg/api/pub/v3/history/chat/channel/bytime");//拉取一定时间内公众号消息历史消息
        put(53,   "/msg/api/pub/v3/history/broadcast/channel/byTime");//拉取公众号广播历史消息
        put(54,   "/msg/api/pub/v1/single");//根据uuid拉取单条message
        put(55,   "/msg/api/pub/v3/history/chat/kf/channel/bytime");
        put(56,   "/msg/api/pub/v3/history/chat/channel/byid");//根据时间戳根据conversationId拉取消息
        put(57,   "/msg/api/pub/v3/history/chat/kf/channel/byid");
        put(58,   "/msg/api/pub/v3/history/broadcast/channel/byid");

        // 客服
        put(59,   "/msg/api/kefu/v1/history/chat/kf/mergebyuid/channel");
        put(60,   "/msg/api/kefu/v1/history/chat/kf/byrange/channel");
        put(61,   "/msg/api/kefu/v1/history/chat/byid");//根据时间戳根据conversationId拉取消息
        put(67,   "/msg/api/kefu/v1/history/chat/byid/channel");//根据时间戳根据conversationId拉取消息
        put(64,   "/msg/api/kefu/v1/offline/chat");//客服离线消息拉取

        // 拉取给定uuidList中存在的消息
        put(70,   "/msg/api/chat/v3/message/exist");
        put(71,   "/msg/api/pub/v3/message/exist");
        put(72,   "/msg/api/kefu/v1/message/exist");

        // 消息已读数据拉取
        put(200,  "/read/api/v2/list");//拉取用户全部会话已读时间戳
        put(201,  "/pubread/v3/user/chat/getUnread/byAppId");//批量获取已读时间
        put(202,  "/kefu/api/info/v1/getReadTime/byAppId");//和bizId获取客服已读时间

        // 消息回执数据拉取
        put(301,  "/receipt/api/v1/list");//消息回执列表拉取
        put(302,  "/receipt/api/v1/count");//获取消息回执人数数据

        put(65,   "/kefu/api/chatlist/v3/serving");
        put(66,   "/kefu/api/chatlist/v3/done");

        // 根据id前后查询
        put(68,   "/msg/api/chat/v3/message/previous");
        put(69,   "/msg/api/pub/v3/message/previous");

        put(401,  "/msg/api/data/v1/offline");

        // 插件接口
        put(402,  "/clientInst/v1/api/callback/logSettingResult");//拉取注册后的logset
        put(403,  "/clientInst/v1/api/callback/extractResult");
        put(404,  "/xs/file/v1");//上传Log

        // This path holds two %s placeholders that buildUrl leaves untouched, so the caller must
        // fill both before the URL is usable.
        put(1000, "/xs/v2/emotion/%s?t=%s");

        put(501,  "/msg/api/read/v1/config/tenant/opposite");
        put(502,  "/msg/api/read/v1/opposite/im/unread/bothchats");
        put(503,  "/pubread/v1/user/chat/config/tenant/opposite");
        put(504,  "/pubread/v1/user/chat/opposite/getReadList");
        put(505,  "/receipt/api/v1/group/config");
        put(506,  "/receipt/api/v1/group/list");

        put(511,  "/uinfo/api/v1/user/get");//批量获取用户vcard
        put(512,  "/pubinfo/info/v1/get/simple");
        put(513,  "/kefu/api/info/v1/getBizVCard");
        put(514,  "/ginfo/api/v1/get");
    }};

    /**
     * The id must be a key of PATHS: for an absent id, get returns null and string concatenation
     * appends the literal text null to the base URL.
     */
    public static String buildUrl(int id) {
        return NetworkSetting.getInstance().getConfig().getBaseUrl(false) + PATHS.get(id);
    }
    /**
     * Appends the path as given with no separator added, as the table's paths all start with a
     * slash. MessageTracker uses this for a path that is not in the table.
     */
    public static String buildUrl(String path) {
        return NetworkSetting.getInstance().getConfig().getBaseUrl(false) + path;
    }
}
