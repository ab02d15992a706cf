/*
 * Applies group member role changes to the member table: each map key is a role, and every uid in
 * its list is set to that role in group mGid. Nothing happens when the gid is 0, the map is null
 * or empty, or there is no member table, and null or empty lists are skipped.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.db.DBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DBUpdateGMemberRoleTask implements Runnable {
    private long mGid = 0L;
    private HashMap<String, ArrayList<Long>> mUids;
    public DBUpdateGMemberRoleTask(long gid, HashMap<String, ArrayList<Long>> uids) {
        mGid = gid; mUids = uids;
    }

    @Override
    public void run() {
        if (mGid == 0 || mUids == null || mUids.isEmpty())
            return ;

        if (DBService.getInstance().getGMemberTable() != null) {
            // 群成员角色变更
            Iterator<String> it = mUids.keySet().iterator();
            while (it.hasNext()) {
                String role = it.next();
                ArrayList<Long> r_uids = mUids.get(role);
                if(r_uids==null || r_uids.isEmpty()) continue;
                for (long uid:r_uids) {
                    DBService.getInstance().getGMemberTable().updateMemberRole(mGid, uid, role);
                }
            }
        }
    }
}
