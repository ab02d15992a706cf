/*
 * Adds a list of users to a group as member rows, all in one addMembers call. Each row gets the
 * group id, the user id, the current time as join time and the role "participant". A zero group
 * id, or a null or empty uid list, writes nothing.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.GMemberInfo;
import com.sankuai.xm.im.db.DBService;

import java.util.ArrayList;

/**
 * 添加群成员线程任务
 *
 */
public class DBAddGrpMemberTask implements Runnable {

    private long mGid = 0;
    private ArrayList<Long> mUids = null;

    public DBAddGrpMemberTask(long gid, ArrayList<Long> uids) {
        mGid = gid;
        mUids = uids;
    }

    @Override
    public void run() {
        if (mGid == 0 || mUids == null || mUids.isEmpty()) {
            return;
        }

        if (DBService.getInstance().getGMemberTable() != null) {
            ArrayList<GMemberInfo> gMemberInfos = new ArrayList<GMemberInfo>();

            // Duplicate uids in the list produce duplicate rows in the batch. The time is read
            // once per member, so rows in one batch can differ by a few milliseconds.
            for (int i = 0; i < mUids.size(); i++) {
                long uid = mUids.get(i).longValue();

                GMemberInfo info = new GMemberInfo();
                info.gid = mGid;
                info.uid = uid;
                info.jts = System.currentTimeMillis(); // 记录入群时间
                info.role = "participant";

                gMemberInfos.add(info);
            }

            DBService.getInstance().getGMemberTable().addMembers(gMemberInfos);
        }

    }

}
