package com.sankuai.xm.im;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Callbacks for group requests and group pushes. Most of them pass a result code together with the
 * group id.
 */
public interface IGInfoListener {
    /**
     * 创建群的响应
     * @param seq 请求的序列号
     * @param gid 若创建成功，返回群聊gid，否则为0
     */
    void onGroupCreateRes(int seq, long gid);

    /**
     * 解散群的响应
     * @param result
     * @param gid
     */
    void onGroupDestroyRes(int result, long gid);

    /**
     * 退群的响应
     * @param result
     * @param gid
     */
    void onGroupExitRes(int result, long gid);
    /**
     * 获取群资料信息的响应
     * @param result
     * @param gid
     */
    void onQueryGInfoRes(int result, long gid, GInfoItem item);


    /**
     * 更新群资料信息的响应
     * @param result
     * @param gid
     */
    void onUpdateGInfoRes(int result, long gid, String gname, String avatarUrl);


    /**
     * Member list response, matched to its request by seq.
     */
    void onQueryGrpMembersRes(int seq, long gid, ArrayList<GMemberInfo> gMemberInfoList);

    /**
     * Permission query response, matched by seq; the map is keyed by permission, each with a
     * Boolean flag.
     */
    void onQueryGrpPermitsRes(int seq, long gid, HashMap<String, Boolean> gPermitInfoMap);

    /**
     * 加入群列表的响应
     * @param result
     * @param gid
     */
    void onAddGrpListRes(int result, long gid);

    /**
     * 从群列表移除的响应
     * @param result
     * @param gid
     */
    void onRemoveGrpListRes(int result, long gid);

    /**
     * 设置权限的响应
     * @param result
     * @param gid
     */
    void onSetGrpPermitsRes(int result, long gid, HashMap<String, Boolean> permits);

    /**
     * 邀请成员入群的响应
     * @param result
     * @param gid
     * @param failUids
     */
    void onGroupMembersAddRes(int result, long gid, ArrayList<Long> failUids);

    /**
     *  移除群成员的响应
     * @param result
     * @param gid
     * @param failUids
     */
    void onGroupMembersRemoveRes(int result, long gid, ArrayList<Long> failUids);

    /**
     * 群管理权限转让的响应
     * @param result
     * @param gid
     * @param uid
     */
    void onGroupManagerTransferRes(int result, long gid, long uid);

    /**
     * 群公告主推
     * @param gid
     * @param noticeType
     */
    void onGroupNoticeRes(long gid, int noticeType, String content);

}
