/*
 * Holds the server path for each HTTP operation of the messaging client and the integer codes that
 * select them. getUrl turns a code into a full address. It asks PackageEnvFactory for a host,
 * taking the upload host for the four upload codes and the general host otherwise, and appends the
 * path it finds in URLMap. The static-map constant is already a complete address and has neither a
 * code nor a URLMap entry, so getUrl cannot produce it.
 */
package com.sankuai.xm.im.http;

import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.login.env.PackageEnvFactory;

import java.util.HashMap;

/**
 * Path constants are relative and only become addresses once getUrl prefixes a host. URL_HOST
 * holds the last host getUrl returned and is overwritten on each call.
 */
public class HttpConst {
    //上传文件
    public static final String URL_UPLOAD_FILE = "/xs/file/v1/";

    //上传图片
    public static final String URL_UPLOAD_IMAGE = "/xs/image/v1/";

    //上传语音
    public static final String URL_UPLOAD_AUDIO = "/xs/audio/v1/";

    //上传视频
    public static final String URL_UPLOAD_VIDEO = "/xs/minivideo/v1/";

    //获取消息列表
    public static final String URL_GET_MSG_CHAT_LIST = "/msg/api/chat/v1/chatlist";

    // 生成静态地图
    public static final String URL_LOCATION_STATIC_MAP = "http://restapi.amap.com/v3/staticmap";

    // 获取离线消息
    public static final String URL_GET_OFFLINE_MSG = "/msg/api/chat/v1/offline/1v1";

    // 获取离线群消息
    public static final String URL_GET_OFFLINE_GRP_MSG = "/msg/api/chat/v1/offline/group";

    // 加载节点历史消息
    public static final String URL_GET_HISTORY_MSG_BY_TIME = "/msg/api/chat/v1/history/bytime";

    // 加载节点历史消息
    public static final String URL_GET_HISTORY_MSG_BY_ID = "/msg/api/chat/v1/history/byid";

    // 同步消息
    public static final String URL_GET_SYNC_MSG = "/msg/api/chat/v1/sync/1v1";

    // 同步群消息
    public static final String URL_GET_SYNC_GRP_MSG = "/msg/api/chat/v1/sync/group";

    // 加载最近聊天窗口
    public static final String URL_GET_HISTORY_MSG_BY_MIDS = "/msg/api/chat/v1/history/initial";

    // 删除消息
    public static final String URL_REMOVE_MESSAGE = "/msg/api/chat/v1/remove/message";

    // 当前消息系统服务器域名
    private static String URL_HOST = "https://im-host.example";

    // 群创建
    public static final String URL_GRP_CREATE = "/ginfo/api/v1/reg";

    // 设置群属性
    public static final String URL_GRP_INFO_SET = "/ginfo/api/v1/set";

    // 获取群属性
    public static final String URL_GRP_INFO_GET = "/ginfo/api/v1/get";

    // 解散群
    public static final String URL_GRP_DISMISS = "/ginfo/api/v1/del";

    // 获取群成员列表
    public static final String URL_GRP_MEMBERS_GET = "/ginfo/api/v1/occupant/members";

    // 移除群成员
    public static final String URL_GRP_REMOVE_MEMBERS = "/ginfo/api/v1/occupant/remove";

    // 添加群成员
    public static final String URL_GRP_ADD_MEMBERS = "/ginfo/api/v1/occupant/add";

    // 获取群列表
    public static final String URL_GRP_LIST_GET = "/ginfo/api/v1/occupant/rooms";

    // 添加到群列表
    public static final String URL_GRP_LIST_ADD = "/ginfo/api/v1/occupant/addroom";

    // 从群列表移除
    public static final String URL_GRP_LIST_REMOVE = "/ginfo/api/v1/occupant/removeroom";

    // 退出群
    public static final String URL_GRP_EXIT = "/ginfo/api/v1/occupant/exit";

    // 群权限操作
    public static final String URL_GRP_PERMITS_SET = "/ginfo/api/v1/setperm";

    // 获取群权限信息
    public static final String URL_GRP_PERMITS_GET = "/ginfo/api/v1/getperm";

    // 群管理权转移
    public static final String URL_GRP_MANAGER_TRANSFER = "/ginfo/api/v1/occupant/setowner";

    // 获取群成员加入时戳
    public static final String URL_GRP_JOIN_JTS_GET = "/ginfo/api/v1/occupant/jointime";

    // 删除会话
    public static final String URL_DEL_CHAT = "/msg/api/chat/v1/remove/chatlist";

    // 会话已读同步
    public static final String URL_SYNC_READ = "/read/api/v1/sync";

    // 会话消息已读推送
    public static final String URL_OFFLINE_SYNC_READ = "/read/api/v1/chats";


    /**
     * Upload codes are 1, 11, 12 and 13. isUploadUrl tests exactly these four, so a new upload
     * code must be added there too, or it gets the general host.
     */
    public static final int TYPE_URL_UPLOAD_FILE = 1;

    public static final int TYPE_URL_UPLOAD_IMAGE = 11;

    public static final int TYPE_URL_UPLOAD_AUDIO = 12;

    public static final int TYPE_URL_UPLOAD_VIDEO = 13;

    /**
     * Codes 2 to 10 select message paths. A code must also be put into URLMap, or getUrl appends
     * null.
     */
    public static final int TYPE_URL_GET_MSG_CHAT_LIST = 2;

    public static final int TYPE_URL_GET_OFFLINE_MSG = 3;

    public static final int TYPE_URL_GET_HISTORY_MSG_BY_TIME = 4;

    public static final int TYPE_URL_GET_HISTORY_MSG_BY_ID = 5;

    public static final int TYPE_URL_GET_SYNC_MSG = 6;

    public static final int TYPE_URL_GET_OFFLINE_GRP_MSG = 7;

    public static final int TYPE_URL_GET_SYNC_GRP_MSG = 8;

    public static final int TYPE_URL_REMOVE_MESSAGE = 9;

    //加载历史
    public static final int TYPE_URL_GET_HISTORY_MSG_BY_MIDS = 10;

    /**
     * Chat removal uses 21, outside the 2 to 10 message range.
     */
    public static final int TYPE_URL_DEL_CHAT = 21;

    /**
     * Group administration codes run from 101 to 115, one per group path.
     */
    public static final int TYPE_URL_GRP_CREATE = 101;
    public static final int TYPE_URL_GRP_INFO_SET = 102;
    public static final int TYPE_URL_GRP_INFO_GET = 103;
    public static final int TYPE_URL_GRP_DISMISS = 104;
    public static final int TYPE_URL_GRP_MEMBERS_GET = 105;
    public static final int TYPE_URL_GRP_REMOVE_MEMBERS = 106;
    public static final int TYPE_URL_GRP_ADD_MEMBERS = 107;
    public static final int TYPE_URL_GRP_LIST_GET = 108;
    public static final int TYPE_URL_GRP_LIST_ADD = 109;
    public static final int TYPE_URL_GRP_LIST_REMOVE = 110;
    public static final int TYPE_URL_GRP_EXIT = 111;
    public static final int TYPE_URL_GRP_PERMITS_SET = 112;
    public static final int TYPE_URL_GRP_PERMITS_GET = 113;
    public static final int TYPE_URL_GRP_MANAGER_TRANSFER = 114;
    public static final int TYPE_URL_GRP_JOIN_JTS_GET = 115;

    /**
     * Read-state codes sit in their own range, 201 and 202.
     */
    public static final int TYPE_URL_SYNC_READ = 201;
    public static final int TYPE_URL_OFFLINE_SYNC_READ = 202;

    /**
     * envIndex is not read here; the host comes from PackageEnvFactory alone. Example: code 6 is
     * not an upload code, so the result is getHttpHost(false) + "/msg/api/chat/v1/sync/1v1".
     */
    public static String getUrl(EnvType envIndex, int urlType) {
        String host = PackageEnvFactory.getInstance().getHttpHost(isUploadUrl(urlType));
        // A side effect: every call, of any code, replaces URL_HOST, so it reflects only the most
        // recent lookup.
        URL_HOST = host;
        // A code with no URLMap entry gives null, which string concatenation appends as the text
        // null instead of throwing.
        return host + URLMap.get(urlType);
    }

    /**
     * Returns true only for the four upload codes; getHttpHost receives this flag to pick the
     * upload host.
     */
    private static boolean isUploadUrl(int urlType) {
        return (urlType == TYPE_URL_UPLOAD_AUDIO)
                || (urlType == TYPE_URL_UPLOAD_FILE)
                || (urlType == TYPE_URL_UPLOAD_IMAGE)
                || (urlType == TYPE_URL_UPLOAD_VIDEO);
    }

    /**
     * Filled once at class load through double-brace initialisation, which creates an anonymous
     * HashMap subclass. All 31 codes declared above have exactly one entry and no two codes
     * collide, so no put overwrites another.
     */
    private static final HashMap<Integer, String> URLMap = new HashMap<Integer, String>() {
        {
            put(TYPE_URL_UPLOAD_FILE, URL_UPLOAD_FILE);
            put(TYPE_URL_UPLOAD_IMAGE, URL_UPLOAD_IMAGE);
            put(TYPE_URL_UPLOAD_AUDIO, URL_UPLOAD_AUDIO);
            put(TYPE_URL_UPLOAD_VIDEO, URL_UPLOAD_VIDEO);
            put(TYPE_URL_GET_MSG_CHAT_LIST, URL_GET_MSG_CHAT_LIST);
            put(TYPE_URL_GET_OFFLINE_MSG, URL_GET_OFFLINE_MSG);
            put(TYPE_URL_GET_HISTORY_MSG_BY_TIME, URL_GET_HISTORY_MSG_BY_TIME);
            put(TYPE_URL_GET_HISTORY_MSG_BY_ID, URL_GET_HISTORY_MSG_BY_ID);
            put(TYPE_URL_GET_SYNC_MSG, URL_GET_SYNC_MSG);
            put(TYPE_URL_GET_OFFLINE_GRP_MSG, URL_GET_OFFLINE_GRP_MSG);
            put(TYPE_URL_GET_SYNC_GRP_MSG, URL_GET_SYNC_GRP_MSG);
            put(TYPE_URL_REMOVE_MESSAGE, URL_REMOVE_MESSAGE);
            put(TYPE_URL_GET_HISTORY_MSG_BY_MIDS, URL_GET_HISTORY_MSG_BY_MIDS);
            put(TYPE_URL_DEL_CHAT, URL_DEL_CHAT);
            put(TYPE_URL_GRP_CREATE, URL_GRP_CREATE);
            put(TYPE_URL_GRP_INFO_SET, URL_GRP_INFO_SET);
            put(TYPE_URL_GRP_INFO_GET, URL_GRP_INFO_GET);
            put(TYPE_URL_GRP_DISMISS, URL_GRP_DISMISS);
            put(TYPE_URL_GRP_EXIT, URL_GRP_EXIT);
            put(TYPE_URL_GRP_PERMITS_SET, URL_GRP_PERMITS_SET);
            put(TYPE_URL_GRP_PERMITS_GET, URL_GRP_PERMITS_GET);
            put(TYPE_URL_GRP_MANAGER_TRANSFER, URL_GRP_MANAGER_TRANSFER);
            put(TYPE_URL_GRP_MEMBERS_GET, URL_GRP_MEMBERS_GET);
            put(TYPE_URL_GRP_REMOVE_MEMBERS, URL_GRP_REMOVE_MEMBERS);
            put(TYPE_URL_GRP_ADD_MEMBERS, URL_GRP_ADD_MEMBERS);
            put(TYPE_URL_GRP_LIST_GET, URL_GRP_LIST_GET);
            put(TYPE_URL_GRP_LIST_ADD, URL_GRP_LIST_ADD);
            put(TYPE_URL_GRP_LIST_REMOVE, URL_GRP_LIST_REMOVE);
            put(TYPE_URL_GRP_JOIN_JTS_GET, URL_GRP_JOIN_JTS_GET);
            put(TYPE_URL_SYNC_READ, URL_SYNC_READ);
            put(TYPE_URL_OFFLINE_SYNC_READ, URL_OFFLINE_SYNC_READ);
        }
    };
}
