package com.sankuai.xm.proto.constant;

/**
 * Broadcast types use bits 0 to 3 and unicast types use bits 4 to 7, so one int can hold one of
 * each.
 */
public class PushType {
    public static final int PUSH_TYPE_NO_PUSH = 0;

    // 广播消息-推送
    public static final int PUSH_TYPE_BROADCAST_CONTENT = 1;
    // 广播消息-推送提示
    public static final int PUSH_TYPE_BROADCAST_NOTIFY = 2;
    // 广播消息-不推
    public static final int PUSH_TYPE_BROADCAST_NOPUSH = 4;

    // 单播消息-推送内容
    public static final int PUSH_TYPE_PUSH_CONTENT = 16;
    // 单播消息-推送提示
    public static final int PUSH_TYPE_PUSH_NOTIFY = 32;
    // 单播消息-在线推送
    public static final int PUSH_TYPE_PUSH_ONLINE = 64;


    /**
     * 获取单播消息push type
     *
     * @param pushInfo push信息
     * @return 返回push type
     */
    public static int getUnicastPushType(int pushInfo) {
        // Keeps only the unicast bits. For example, 0x21 (33) gives 32, PUSH_TYPE_PUSH_NOTIFY.
        return pushInfo & 0xF0;
    }

    /**
     * 获取广播消息push type
     *
     * @param pushInfo push信息
     * @return 返回push type
     */
    public static int getBroadcastPushType(int pushInfo) {
        // Keeps only the broadcast bits. For example, 0x21 (33) gives 1,
        // PUSH_TYPE_BROADCAST_CONTENT.
        return pushInfo & 0x0F;
    }
}
