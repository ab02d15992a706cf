/*
 * Integer URI constants for the message-box packets; each packet class passes one to setUri in
 * marshall. For example, PMsgBatchAck uses URI_MSG_BATCH_ACK and PMsgHistoryRes uses
 * URI_MSG_HISTORY_RES. The constants are not declared in numeric order, so before adding one,
 * check the whole class for a clash rather than just the nearby lines. Values run from 13238273 to
 * 13238323, and in that range only 13238298 and 13238321 are unused here. Each REQ/RES pair
 * defined here sits on consecutive values, with the response one above the request.
 */
package com.sankuai.xm.proto.msgbox;

public class MsgboxUris {
    public static final int URI_MSG_INSERT_REQ = 13238273; // 消息盒子request
    public static final int URI_MSG_INSERT_RES = 13238274; // 消息盒子response

    public static final int URI_MSG_INSERT_GROUP_REQ = 13238275; // 消息盒子request
    public static final int URI_MSG_INSERT_GROUP_RES = 13238276; // 消息盒子response

    public static final int URI_MSG_DELETE_REQ = 13238279; // 消息盒子request

    /**
     * PMsgHistoryRes stamps the RES value of this pair.
     */
    public static final int URI_MSG_HISTORY_REQ = 13238282;// 消息同步请求
    public static final int URI_MSG_HISTORY_RES = 13238283; // 消息同步响应

    public static final int URI_MSG_USER_PARAM_REQ = 13238301; // 群CT同步预拉取

    public static final int URI_MSG_CHAT_HISTORY_BYTIME_REQ = 13238302; // 独立get请求（时间）
    public static final int URI_MSG_CHAT_HISTORY_BYID_REQ = 13238303; // 独立get请求（id）

    public static final int URI_MSG_CHAT_OFFLINE_1V1_REQ = 13238304; // 登陆前拉取离线消息1v1
    public static final int URI_MSG_CHAT_OFFLINE_GROUP_REQ = 13238305; // 登陆前拉取离线消息group
    public static final int URI_MSG_CHAT_SYNC_1V1_REQ = 13238306; // 消息服务sync请求1v1
    public static final int URI_MSG_CHAT_SYNC_GROUP_REQ = 13238307; // 消息服务sync请求group

    /**
     * PMsgGroupNotice stamps this value in marshall.
     */
    public static final int URI_MSG_IM_GROUP_NOTICE = 13238316; // 消息服务

    public static final int URI_MSG_CHATLIST_REQ = 13238284;// 消息同步请求获取双人已读列表
    public static final int URI_MSG_CHATLIST_RES = 13238285;// 消息同步响应

    public static final int URI_MSG_WRITE_REQ = 13238281; // 单群设置已读消息请求

    public static final int URI_MSG_READ_REQ = 13238278; // Web查询双人消息请求

    /**
     * PMsgBatchAck stamps this value in marshall.
     */
    public static final int URI_MSG_BATCH_ACK = 13238286; // 端上离线消息收取后ack请求

    public static final int URI_MSG_ACK = 13238277; // Ack消息

    /**
     * PMsgInsertGroup2Req and PMsgInsertGroup2Res stamp this pair.
     */
    public static final int URI_MSG_INSERT_GROUP2_REQ = 13238287; // 消息盒子request
    public static final int URI_MSG_INSERT_GROUP2_RES = 13238288; // 消息盒子response

    public static final int URI_MSG_INSERT_WITHOUT_LIST_REQ = 13238289; // 消息盒子request
    public static final int URI_MSG_INSERT_WITHOUT_LIST_RES = 13238290; // 消息盒子response

    /**
     * PMsgInsertDataReq stamps the REQ value of this pair.
     */
    public static final int URI_MSG_INSERT_DATA_REQ = 13238322; // 消息盒子request
    public static final int URI_MSG_INSERT_DATA_RES = 13238323; // 消息盒子response

    public static final int URI_MSG_INSERT_OFFLINE_REQ = 13238319; // 消息盒子request

    public static final int URI_MSG_INSERT_GROUP_OFFLINE_REQ = 13238318; // 消息盒子request

    public static final int URI_PUB_MSG_INSERT_REQ = 13238291; // 公众号消息盒子request
    public static final int URI_PUB_MSG_INSERT_RES = 13238292; // 公众号消息盒子response

    public static final int URI_PUB_MSG_INSERT_BATCH_REQ = 13238293; // 公众号消息盒子request
    public static final int URI_PUB_MSG_INSERT_BATCH_RES = 13238294; // 公众号消息盒子response

    public static final int URI_PUB_MSG_BODY_REQ = 13238295; // 公众号消息体请求
    public static final int URI_PUB_MSG_BODY_RES = 13238296; // 公众号消息体respnose

    /**
     * The values just above and below are both taken, so this one has no paired response constant.
     */
    public static final int URI_PUB_ACKS = 13238297;

    public static final int URI_PUB_KF_MSG_INSERT_REQ = 13238299; // 客服消息盒子request
    public static final int URI_PUB_KF_MSG_INSERT_RES = 13238300; // 客服消息盒子response

    public static final int URI_MSG_PUSH_REQ = 13238280;

    public static final int URI_PUB_MSG_HISTORY_BYTIME_REQ = 13238309; // 公众号拉取消息
    public static final int URI_PUB_MSG_HISTORY_BYID_REQ = 13238310; // 公众号拉取消息
    public static final int URI_PUB_KF_MSG_HISTORY_BYTIME_REQ = 13238311; // 公众号客服消息拉取消息
    public static final int URI_PUB_KF_MSG_HISTORY_BYID_REQ = 13238312; // 公众号客服消息拉取消息

    //统一管理broadcast信道ID
    public static final int URI_PUB_BC_MSG_HISTORY_BYTIME_REQ = 13238313; // 广播消息拉取消息
    public static final int URI_PUB_BC_MSG_HISTORY_BYID_REQ = 13238314; // 广播消息拉取消息
    public static final int URI_PUB_BC_MSG_BYID_REQ = 13238315; // 广播消息拉取消息

    public static final int URI_PUB_S_OFFLINE_REQ = 13238320; // 公众号拉取消息

    public static final int URI_PUB_MSG_OFFLINE_REQ = 13238308; // pub消息同步

    public static final int URI_PUB_MSG_SYNC_REQ = 13238317; // pub消息同步
}
