package com.sankuai.xm.imui.controller.group;

import com.sankuai.xm.im.GMemberInfo;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.controller.group.bean.GroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The group chats' controller of the IM UI: the members of a session's group, through the IM
 * core.
 */
public class GroupController {
    private static final GroupController INSTANCE = new GroupController();

    public static GroupController getInstance() {
        return INSTANCE;
    }

    /**
     * The members of the session's group (the core's, or the server's when fromServer or the core
     * keeps none); null when there is no group session or they could not be had.
     */
    public void queryGroupMembers(final SessionId sessionId, boolean fromServer, final IMClient.ResultCallback<List<GroupMember>> callback) {
        if (sessionId == null) {
            callback.onResult(null);
            return;
        }
        IMClient.getInstance().queryGroupMembers(sessionId.getChatId(), fromServer, new IMClient.ResultCallback<List<GMemberInfo>>() {
            @Override
            public void onResult(List<GMemberInfo> infos) {
                List<GroupMember> members = null;
                if (infos != null) {
                    members = new ArrayList<>();
                    for (GMemberInfo info : infos) {
                        members.add(new GroupMember(sessionId.getChatId(), info.uid, info.role));
                    }
                }
                callback.onResult(members);
            }
        });
    }
}
