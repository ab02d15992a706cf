/*
 * Deletes the group_list rows of one group id as a task on the PersonalDBProxy, with no callback,
 * and does not use the inherited dispatchResult here.
 */
package com.sankuai.xm.imui.controller.group.db;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.db.DBConnection;
import com.sankuai.xm.imui.controller.db.PersonalDBProxy;

public class GroupListDao extends DBCallbackHelper {

    private PersonalDBProxy dbProxy;

    static {
        PaladinResources.register("525772cd74faf044b525e92c0bd9b007");
    }

    public GroupListDao(PersonalDBProxy proxy) {
        this.dbProxy = proxy;
    }

    //删除指定gid的群列表
    public void deleteByGid(final long gid) {
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                DBConnection dbConn = dbProxy.getConnection();
                // The gid is bound as its decimal string, for example 7 becomes "7".
                dbConn.delete("group_list", "gid=?", new String[]{String.valueOf(gid)});
            }
        }, null);
    }
}
