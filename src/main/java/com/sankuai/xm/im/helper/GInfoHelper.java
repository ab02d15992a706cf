/*
 * Keeps the local copy of groups, members, permissions and the user's group list in step with the
 * server. Each request method reads the uid, appid and cookie from IMMgr's login SDK and posts an
 * HTTP task, built with this helper, to AsyncExecutor. The matching on...Res methods take a result
 * code, post database tasks to ProtoWorker or ProtoLPWorker, and then notify IMMgr. Version
 * strings stored in IMSharedPreference go out with list requests and are replaced on success.
 * onGroupNotice applies pushed changes to the database or starts a fresh pull, and shared maps and
 * a set throttle and batch repeated queries.
 */
package com.sankuai.xm.im.helper;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.GInfoItem;
import com.sankuai.xm.im.GListItem;
import com.sankuai.xm.im.GMemberInfo;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.IMSharedPreference;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.db.task.DBAddGInfoTask;
import com.sankuai.xm.im.db.task.DBAddGrpListTask;
import com.sankuai.xm.im.db.task.DBAddGrpMemberTask;
import com.sankuai.xm.im.db.task.DBCreateGroupTask;
import com.sankuai.xm.im.db.task.DBDeleteGMemberByGidTask;
import com.sankuai.xm.im.db.task.DBDeleteGrpListTask;
import com.sankuai.xm.im.db.task.DBDeleteGrpMemberTask;
import com.sankuai.xm.im.db.task.DBDeleteGrpPermitTask;
import com.sankuai.xm.im.db.task.DBRemoveGroupTask;
import com.sankuai.xm.im.db.task.DBRemoveGrpListTask;
import com.sankuai.xm.im.db.task.DBReplaceGMembersTask;
import com.sankuai.xm.im.db.task.DBReplaceGrpListTask;
import com.sankuai.xm.im.db.task.DBSetGrpPermitTask;
import com.sankuai.xm.im.db.task.DBTransferGrpManagerTask;
import com.sankuai.xm.im.db.task.DBUpdateGMemberRoleTask;
import com.sankuai.xm.im.http.task.GrpAddMembersTask;
import com.sankuai.xm.im.http.task.GrpCreateTask;
import com.sankuai.xm.im.http.task.GrpDestroyTask;
import com.sankuai.xm.im.http.task.GrpExitTask;
import com.sankuai.xm.im.http.task.GrpGetPermitsTask;
import com.sankuai.xm.im.http.task.GrpInfoGetTask;
import com.sankuai.xm.im.http.task.GrpInfoSetTask;
import com.sankuai.xm.im.http.task.GrpListAddTask;
import com.sankuai.xm.im.http.task.GrpListGetTask;
import com.sankuai.xm.im.http.task.GrpListRemoveTask;
import com.sankuai.xm.im.http.task.GrpManagerTransferTask;
import com.sankuai.xm.im.http.task.GrpMembersGetTask;
import com.sankuai.xm.im.http.task.GrpRemoveMembersTask;
import com.sankuai.xm.im.http.task.GrpSetPermitsTask;
import com.sankuai.xm.base.util.ConcurrentHashSet;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.proto.im.PIMGroupNotice;
import com.sankuai.xm.protobase.ProtoLPWorker;
import com.sankuai.xm.protobase.ProtoWorker;
import com.sankuai.xm.protobase.utils.AsyncExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 类似维护一个群信息、群成员相关数据
 */
public class GInfoHelper {
    /**
     * Delay before a batched group-info request is posted, so that queryGInfo calls made inside
     * this window join the same request.
     */
    private static final int QUERY_UINFO_REQUEST_INTERVAL = 500;
    private static final long GINFO_QUERY_INTERVAL = 60 * 60 * 1000L;
    private static final long GPERMIT_QUERY_INTERVAL = 60 * 60 * 1000L;

    private IMMgr mIMMgr = null;
    /**
     * Written by queryGInfo when a query is queued and read by checkGInfoQueryNeed; an id with no
     * entry is always queried.
     */
    private ConcurrentHashMap<Long, Long> mQueryGInfoStamp = new ConcurrentHashMap<>();  //保存查询时间的，防止频繁查询，保存上次查询时间戳
    /**
     * Set only by onGrpPermitsGetRes on result 0 and removed on result 10 or 15, so a failed fetch
     * does not start the 10-second window in queryGroupPermits.
     */
    private ConcurrentHashMap<Long, Long> mQueryGPermitStamp = new ConcurrentHashMap<>(); //保存查询时间的，防止频繁查询
    /**
     * Ids waiting for the next GrpInfoGetTask; the same set instance is handed to that task, so
     * ids added before it runs travel with it. Access from queryGInfo is guarded by
     * synchronized(this).
     */
    private ConcurrentHashSet<Long> mQueryGInfoRequests = new ConcurrentHashSet<>(); //存放要去请求的

    /**
     * The manager supplies the login data for the requests and receives the result notifications.
     */
    public GInfoHelper(IMMgr mgr) {
        mIMMgr = mgr;
    }

    public IMMgr getIMMgr() {
        return mIMMgr;
    }

    /**
     * 从服务端拉取群列表
     * @param myUid
     * @param delay
     */
    public void pullGrpList(long myUid, int delay) {
        // myUid comes from the caller here, while the other request methods read it from IMMgr.
        short appid = mIMMgr.getSDK().getLoginSDK().getAppid();
        String cookie = mIMMgr.getSDK().getLoginSDK().getCookie();
        // The stored list version, or null before the first successful pull; onGrpListGetRes
        // replaces it after a successful non-null reply.
        String ver = IMSharedPreference.getInstance().getString("glist_version", null);
        GrpListGetTask task= new GrpListGetTask(this, myUid, appid, cookie, ver);
        // onAddGrpListRes passes 0 to pull the list at once.
        AsyncExecutor.getInstance().postDelay(task, delay);
    }

    /**
     * Only the request is sent here; the local group row is written in onGrpCreateRes once the
     * server returns 0 and a non-zero gid.
     */
    public void createGroup(ArrayList<Long> members) {
        long uid = mIMMgr.getMyUid();
        short appid = mIMMgr.getSDK().getLoginSDK().getAppid();
        String cookie = mIMMgr.getSDK().getLoginSDK().getCookie();
        GrpCreateTask task = new GrpCreateTask(this, uid, appid, cookie, members);
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * Local cleanup for the destroyed group happens in onGrpDestroyRes, not here.
     */
    public void destroyGroup(long gid) {
        long uid = mIMMgr.getMyUid();
        short appid = mIMMgr.getSDK().getLoginSDK().getAppid();
        String cookie = mIMMgr.getSDK().getLoginSDK().getCookie();
        GrpDestroyTask task = new GrpDestroyTask(this, uid, appid, cookie, gid);
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * onGrpExitRes removes the group and the current user's membership row after the server
     * accepts the exit.
     */
    public void exitGroup(long gid) {
        long uid = mIMMgr.getMyUid();
        short appid = mIMMgr.getSDK().getLoginSDK().getAppid();
        String cookie = mIMMgr.getSDK().getLoginSDK().getCookie();
        GrpExitTask task = new GrpExitTask(this, uid, appid, cookie, gid);
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * 设置群权限
     * @param gid  群gid
     * @param permits 群权限
     */
    public void setGroupPermits(long gid, HashMap<String, Boolean> permits) {
        // The stored permissions change only in onGrpPermitsSetRes after the server accepts them.
        long uid = mIMMgr.getMyUid();
        short appid = mIMMgr.getSDK().getLoginSDK().getAppid();
        String cookie = mIMMgr.getSDK().getLoginSDK().getCookie();
        GrpSetPermitsTask task = new GrpSetPermitsTask(this, uid, appid, cookie, gid, permits);
        AsyncExecutor.getInstance().post(task);
    }

    public void queryGroupPermits(long gid) {
        // Answers from the database without a request when the last successful fetch for this gid
        // is under 10000 ms old, reporting result 0. For example, a fetch stamped 4 s ago is
        // served locally, while one stamped 12 s ago goes to the server.
        if (mQueryGPermitStamp.containsKey(gid)) {
            long lastTs = mQueryGPermitStamp.get(gid);
            //10秒内不重复查询
            if (lastTs != 0 && (System.currentTimeMillis()-lastTs) < 10000) {
                HashMap<String, Boolean> gPermitInfos = getGroupPermits(gid);
                mIMMgr.notifyQueryGrpPermitsRes(0, gid, gPermitInfos);
                return;
            }
        }

        long uid = mIMMgr.getMyUid();
        short appid = mIMMgr.getSDK().getLoginSDK().getAppid();
        String cookie = mIMMgr.getSDK().getLoginSDK().getCookie();
        // Per-group version; it is null when none is stored or after a result 10 or 15 cleared it.
        String ver = IMSharedPreference.getInstance().getString("gpermit_version_"+gid, null);
        GrpGetPermitsTask task = new GrpGetPermitsTask(this, uid, appid, cookie, gid, ver);
        AsyncExecutor.getInstance().post(task);
    }

    public GInfoItem getGInfo(long gid) {
        // Returns null when DBService has no group-info table.
        return DBService.getInstance().getGInfoTable() != null ?
                DBService.getInstance().getGInfoTable().getGInfo(gid) : null;
    }


    /**
     * 去服务端查询群信息
     * @param gid
     * @param force   true:  直接去服务端查找 ；false  如果距上次查询不足十秒就不去查了
     */
    public void queryGInfo(long gid, boolean force) {
        // With force true the 10-second throttle is bypassed, but the request is still batched.
        if (checkGInfoQueryNeed(gid, force)) {
            synchronized (this) {       //短时间内的查询合并为一次请求
                // Only the call that finds the set empty posts a task; later ids join that task's
                // set. For example, ids 5 and 7 queried 100 ms apart both go out in the one
                // request posted by the call for 5.
                if (mQueryGInfoRequests.isEmpty()) {
                    mQueryGInfoRequests.add(gid);
                    GrpInfoGetTask task = new GrpInfoGetTask(this, mIMMgr.getMyUid(), mIMMgr.getSDK().getLoginSDK().getAppid(), mIMMgr.getSDK().getLoginSDK().getCookie(), mQueryGInfoRequests);
                    AsyncExecutor.getInstance().postDelay(task, QUERY_UINFO_REQUEST_INTERVAL);
                }else {
                    mQueryGInfoRequests.add(gid);
                }
                // The stamp is set when the request is queued, not when it succeeds, so a query
                // that later fails still blocks unforced repeats for 10 seconds.
                mQueryGInfoStamp.put(gid, System.currentTimeMillis());
            }
        }
    }

    /**
     * 1 上次没查询过
     * 2 上次查询距离现在超过10秒了
     * @param gid
     * @param force
     * @return
     */
    private boolean checkGInfoQueryNeed(long gid, boolean force) {
        // Forced calls skip the timestamp check entirely.
        if (!force) {
            if (mQueryGInfoStamp.containsKey(gid)) {
                long lastTs = mQueryGInfoStamp.get(gid);
                //10秒内不重复查询
                if (lastTs != 0 && (System.currentTimeMillis()-lastTs) < 10000) {
                    IMLog.error("GInfoHelper.queryGInfo, ignore because just queried, gid="+gid);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 通过sdk更新群信息，比如群名称等
     * @param gid
     * @param newname
     * @param newinfo
     * @param avatarUrl
     * @param type 1:更新群名 2:更新群简介 4:更新群头像 8:解散群 , 0x20:更新时间
     */
    public void updateGInfo(long gid, String newname, String newinfo, String avatarUrl, int type) {
        // A gid of 0 is rejected locally with result 1, and no request is sent.
        if(gid==0){
            mIMMgr.notifyUpdateGInfoRes(1, gid, newname, newinfo, avatarUrl);
        }else{
            long uid = mIMMgr.getMyUid();
            short appid = mIMMgr.getSDK().getLoginSDK().getAppid();
            String cookie = mIMMgr.getSDK().getLoginSDK().getCookie();
            GrpInfoSetTask task = new GrpInfoSetTask(this, uid, appid, cookie, gid, newname, newinfo, avatarUrl, type);
            AsyncExecutor.getInstance().post(task);
        }
    }

    public ArrayList<GMemberInfo> getGroupMembers(long gid) {
        // Returns null when DBService has no member table.
        return DBService.getInstance().getGMemberTable() != null ?
                DBService.getInstance().getGMemberTable().getMembersFromDB(gid) : null;
    }

    /**
     *
     * @param gid gid
     * @param hasCallBack 为false时查询结果不回调给上层
     */
    public void queryGroupMembers(long gid, boolean hasCallBack) {
        // onGroupNotice calls this with hasCallBack false for pushed membership changes,
        // refreshing the member table without a callback.
        long uid = mIMMgr.getMyUid();
        short appid = mIMMgr.getSDK().getLoginSDK().getAppid();
        String cookie = mIMMgr.getSDK().getLoginSDK().getCookie();
        // This version is saved by onGrpMembersGetRes or parseGMemberList. onGroupNotice compares
        // it with a notice's versionBefore to decide whether to call here.
        String ver = IMSharedPreference.getInstance().getString("gmlist_version_"+gid, null);
        GrpMembersGetTask task = new GrpMembersGetTask(this, uid, appid, cookie, gid, ver);
        if (!hasCallBack) {
            task.setmHasCallBack(false);
        }
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * desUid is the new manager; on success, onGrpManagerTransferRes posts
     * DBTransferGrpManagerTask with both desUid and the current user's uid.
     */
    public void transferGroupManager(long gid, long desUid) {
        long uid = mIMMgr.getMyUid();
        short appid = mIMMgr.getSDK().getLoginSDK().getAppid();
        String cookie = mIMMgr.getSDK().getLoginSDK().getCookie();
        GrpManagerTransferTask task = new GrpManagerTransferTask(this, uid, appid, cookie, gid, desUid);
        AsyncExecutor.getInstance().post(task);
    }

    public GMemberInfo getGMemberInfo(long gid, long uid) {
        // Returns null when DBService has no member table.
        return DBService.getInstance().getGMemberTable() != null ?
                DBService.getInstance().getGMemberTable().getMemberInfoFromDB(gid, uid) : null;
    }

    public HashMap<String, Boolean> getGroupPermits(long gid) {
        // Returns null when DBService has no permission table.
        return DBService.getInstance().getGPermitTable() != null ?
                DBService.getInstance().getGPermitTable().getGPermits(gid) : null;
    }

    /**
     * The caller's list is edited in place. remove(Object) drops only the first 0, so [0, 5]
     * becomes [5] and [0, 0, 5] becomes [0, 5]. A null list skips this block and is sent as it is.
     */
    public void addMember(long gid, ArrayList<Long> addUids) {
        //移除uid为0的成员，移除后为空则直接回调成功
        if(addUids!=null){
            if (addUids.contains(0L)) {
                // The cast to Long selects remove(Object) rather than remove(int index), which
                // would drop the element at position 0.
                addUids.remove((Long)0L);
            }
            // When nothing is left, success is reported without a request. onGrpMemberAddRes still
            // posts a DBAddGrpMemberTask, but with the empty list.
            if (addUids.isEmpty()) {
                onGrpMemberAddRes(0,gid, addUids);
                return;
            }
        }

        long uid = mIMMgr.getMyUid();
        short appid = mIMMgr.getSDK().getLoginSDK().getAppid();
        String cookie = mIMMgr.getSDK().getLoginSDK().getCookie();
        GrpAddMembersTask task = new GrpAddMembersTask(this, uid, appid, cookie, gid, addUids);
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * delUids is sent unchanged, with none of the zero or empty checks that addMember makes.
     */
    public void delMember(long gid, ArrayList<Long> delUids) {
        long uid = mIMMgr.getMyUid();
        short appid = mIMMgr.getSDK().getLoginSDK().getAppid();
        String cookie = mIMMgr.getSDK().getLoginSDK().getCookie();
        GrpRemoveMembersTask task = new GrpRemoveMembersTask(this, uid, appid, cookie, gid, delUids);
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * On success, onAddGrpListRes re-pulls the whole group list and also writes this gid locally.
     */
    public void addGrpList(long gid) {
        long uid = mIMMgr.getMyUid();
        short appid = mIMMgr.getSDK().getLoginSDK().getAppid();
        String cookie = mIMMgr.getSDK().getLoginSDK().getCookie();
        GrpListAddTask task = new GrpListAddTask(this, uid, appid, cookie, gid);
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * On success, onRemoveGrpListRes hands IMMgr to the database task instead of notifying
     * directly.
     */
    public void removeGrpList(long gid) {
        long uid = mIMMgr.getMyUid();
        short appid = mIMMgr.getSDK().getLoginSDK().getAppid();
        String cookie = mIMMgr.getSDK().getLoginSDK().getCookie();
        GrpListRemoveTask task = new GrpListRemoveTask(this, uid, appid, cookie, gid);
        AsyncExecutor.getInstance().post(task);
    }

    public void onGrpListGetRes(int res, String ver, ArrayList<GListItem> glist) {
        IMLog.log("GInfoHelper.onGrpListGetRes, res="+res+", list.size="+(glist==null?0:glist.size()));
        // On success, an empty list clears the local table and a non-empty one replaces it. A
        // nonzero result leaves the table and the version alone and only notifies.
        if(res==0){
            if(glist==null){
                // A successful reply with a null list changes nothing and keeps the old version;
                // mIMMgr is still notified before returning.
                mIMMgr.onGrpListGetRes(res, glist);
                return;
            }else if(glist.isEmpty()){
                DBDeleteGrpListTask task = new DBDeleteGrpListTask();
                ProtoWorker.getInstance().post(task);
            }else{
                DBReplaceGrpListTask task = new DBReplaceGrpListTask(glist);
                ProtoWorker.getInstance().post(task);
            }

            // Saved only after a successful non-null reply, so the next pullGrpList sends this
            // version.
            IMSharedPreference.apply(IMSharedPreference.getInstance().putString(
                    "glist_version", ver));
        }

        mIMMgr.onGrpListGetRes(res, glist);
    }

    public void onGrpCreateRes(int res, long gid, ArrayList<Long> uids) {
        IMLog.log("GInfoHelper.onGrpCreateRes, res="+res+", gid="+gid);
        // A result of 0 with a gid of 0 is passed on to IMMgr but writes nothing locally.
        if(res==0 && gid!=0L){
            GListItem glist = new GListItem();
            glist.gid = gid;
            glist.jts = System.currentTimeMillis();

            DBCreateGroupTask task = new DBCreateGroupTask(gid);
            ProtoWorker.getInstance().post(task);

        }
        mIMMgr.notifyCreateGroupRes(res, gid);
    }

    public void onGrpDestroyRes(int res, long gid) {
        IMLog.log("GInfoHelper.onGrpDestroyRes, res="+res+", gid="+gid);
        // On success the group leaves the list table if it is there, all its member rows are
        // deleted and its info row is marked status 3 with flag 8. onGroupNotice type 3 and
        // onGrpMembersGetRes result 4 take the same three steps.
        if(res==0 && gid!=0L){
            if(DBService.getInstance().getGListTable().getGListItem(gid)!=null){
                DBRemoveGroupTask task = new DBRemoveGroupTask(gid);
                ProtoWorker.getInstance().post(task);
            }

            DBDeleteGMemberByGidTask memberByGidTask = new DBDeleteGMemberByGidTask(gid);
            ProtoWorker.getInstance().post(memberByGidTask);

            //更新ginfo
            GInfoItem item = DBService.getInstance().getGInfoTable().getGInfo(gid);
            if(item!=null){
                // Flag 8 is the dissolve bit listed in updateGInfo's type values. The item is
                // written back in a single-entry map because DBAddGInfoTask takes a map keyed by
                // gid.
                item.status = 3;
                item.flag = 8;
                HashMap<Long, GInfoItem> items = new HashMap<Long, GInfoItem>();
                items.put(item.gid, item);
                DBAddGInfoTask gInfoTask = new DBAddGInfoTask(items);
                ProtoWorker.getInstance().post(gInfoTask);
            }
        }
        mIMMgr.notifyDestroyGroupRes(res, gid);
    }

    public void onGrpExitRes(int res, long gid) {
        IMLog.log("GInfoHelper.onGrpExitRes, res="+res+", gid="+gid);
        // Only the current user's member row is deleted; the group's other member rows stay.
        if(res==0 && gid!=0L){
            DBRemoveGroupTask task = new DBRemoveGroupTask(gid);
            ProtoWorker.getInstance().post(task);

            ArrayList<Long> memberes = new ArrayList<Long>();
            memberes.add(mIMMgr.getMyUid());
            DBDeleteGrpMemberTask memberTask = new DBDeleteGrpMemberTask(gid, memberes);
            ProtoWorker.getInstance().post(memberTask);
        }
        mIMMgr.notifyExitGroupRes(res, gid);
    }

    public void onGrpMembersGetRes(int res, long gid, String ver, boolean isMember, ArrayList<GMemberInfo> mems, boolean hasCallback) {
        IMLog.log("GInfoHelper.onGrpMembersGetRes, res="+res+", gid="+gid);

        // Result 0 stores members; result 10 drops the group entry and the user's own row; result
        // 4 handles a dissolved group the way onGrpDestroyRes does. Result 3 and any other code
        // change nothing locally.
        switch (res) {
            case 0:
                //只有在最新成员列表查询成功后才更新db
                if (isMember && mems!=null) {
                    if(mems.isEmpty()){
                        //删除group member
                        DBDeleteGMemberByGidTask task = new DBDeleteGMemberByGidTask(gid);
                        ProtoWorker.getInstance().post(task);
                    }else{
                        //更新group member
                        DBReplaceGMembersTask task = new DBReplaceGMembersTask(gid, mems);
                        ProtoWorker.getInstance().post(task);
                    }

                    IMSharedPreference.apply(IMSharedPreference.getInstance().putString(
                            "gmlist_version_"+gid, ver));
                }

                // A null list is replaced by the stored members, so the callback still gets data.
                if(mems==null){
                    mems = DBService.getInstance().getGMemberTable().getMembersFromDB(gid);
                }
                break;
            case 3:
                break;
            case 10:
                // Result 10 removes only the current user's membership, not the other member rows.
                if(DBService.getInstance().getGListTable().getGListItem(gid)!=null){
                    DBRemoveGroupTask task = new DBRemoveGroupTask(gid);
                    ProtoWorker.getInstance().post(task);
                }

                if(DBService.getInstance().getGMemberTable()!=null){
                    ArrayList<Long> members = new ArrayList<Long>();
                    members.add(mIMMgr.getMyUid());
                    DBDeleteGrpMemberTask task = new DBDeleteGrpMemberTask(gid, members);
                    ProtoWorker.getInstance().post(task);
                }
                break;
            case 4:
                // Result 4 deletes all member rows and marks the info row dissolved.
                if(DBService.getInstance().getGListTable().getGListItem(gid)!=null){
                    DBRemoveGroupTask task = new DBRemoveGroupTask(gid);
                    ProtoWorker.getInstance().post(task);
                }
                if(DBService.getInstance().getGMemberTable()!=null){
                    DBDeleteGMemberByGidTask task = new DBDeleteGMemberByGidTask(gid);
                    ProtoWorker.getInstance().post(task);
                }
                //更新ginfo
                GInfoItem item = DBService.getInstance().getGInfoTable().getGInfo(gid);
                if(item!=null){
                    item.status = 3;
                    item.flag = 8;
                    HashMap<Long, GInfoItem> items = new HashMap<Long, GInfoItem>();
                    items.put(gid, item);
                    DBAddGInfoTask gInfoTask = new DBAddGInfoTask(items);
                    ProtoWorker.getInstance().post(gInfoTask);
                }
                break;
        }

        // Sorting and the callback run only when hasCallback is true, and only successful
        // non-empty lists are sorted.
        if (hasCallback) {
            if(res==0 && mems != null && !mems.isEmpty())
                sortMembers(mems);  // 按入群时间升序排列
            mIMMgr.notifyQueryGrpMembersRes(res, gid, mems);
        }
    }

    /**
     * 群成员按时间排列
     * @param mems
     */
    private void sortMembers(ArrayList<GMemberInfo> mems) {
        // Orders members by ascending jts. Collections.sort is stable, so equal times keep their
        // order; for example, jts 300, 100, 200 becomes 100, 200, 300.
        Collections.sort(mems, new Comparator<GMemberInfo>() {
                    public int compare(GMemberInfo lhs, GMemberInfo rhs) {
                        // Comparing instead of subtracting avoids overflow when the long
                        // difference is cast to int.
                        return lhs.jts > rhs.jts ? 1 : (lhs.jts < rhs.jts ? -1 : 0);
                    }
                });
    }

    public void onGrpMemberAddRes(int res, long gid, ArrayList<Long> adds) {
        IMLog.log("GInfoHelper.onGrpMemberAddRes, res="+res+", gid="+gid);
        if(res==0){
            // adds is written as it was given; after the empty-list shortcut in addMember, the
            // task receives an empty list.
            DBAddGrpMemberTask task = new DBAddGrpMemberTask(gid, adds);
            ProtoWorker.getInstance().post(task);
        }

        mIMMgr.notifyAddGrpMemberRes(res, gid, adds);
    }

    public void onGrpMemberDeleteRes(int res, long gid, ArrayList<Long> dels) {
        IMLog.log("GInfoHelper.onGrpMemberDeleteRes, res="+res+", gid="+gid);
        if(res==0){
            // dels may contain 0 or be empty, because delMember does not filter it.
            DBDeleteGrpMemberTask task = new DBDeleteGrpMemberTask(gid, dels);
            ProtoWorker.getInstance().post(task);
        }

        mIMMgr.notifyDelGrpMemberRes(res, gid, dels);
    }

    public void onGrpManagerTransferRes(int res, long gid, long desUid) {
        IMLog.log("GInfoHelper.onGrpManagerTransferRes, res="+res+", gid="+gid+",desUid="+desUid);
        if (res == 0) {
            // The current user's uid goes with desUid so that the task has both sides of the
            // transfer.
            DBTransferGrpManagerTask task = new DBTransferGrpManagerTask(gid, desUid, mIMMgr.getMyUid());
            ProtoWorker.getInstance().post(task);
        }
        mIMMgr.notifyTransferGroupManagerRes(res, gid, desUid);
    }

    public void onGrpPermitsSetRes(int res, long gid, HashMap<String, Boolean> permits) {
        IMLog.log("GInfoHelper.onGrpPermitsSetRes, res="+res+", gid="+gid);
        // Result 0 with a gid of 0 becomes result 1 before notifying, so the caller sees a
        // failure. Result 15 deletes the stored permissions. Other codes change nothing locally.
        switch (res) {
            case 0:
                if (gid != 0L) {
                    DBSetGrpPermitTask task = new DBSetGrpPermitTask(gid, permits);
                    ProtoWorker.getInstance().post(task);
                }else {
                    res = 1;
                }
                break;
            case 15:
                if(gid!=0L){
                    DBDeleteGrpPermitTask del_task =  new DBDeleteGrpPermitTask(gid);
                    ProtoWorker.getInstance().post(del_task);
                }
                break;
        }

        mIMMgr.notifySetGrpPermitsRes(res, gid, permits);
    }

    public void onGrpPermitsGetRes(int res, long gid, HashMap<String, Boolean> permits, String ver) {
        IMLog.log("GInfoHelper.onGrpPermitsGetRes, res="+res+", gid="+gid);
        switch (res) {
            // A null map means nothing was returned; the stored permissions are read instead, and
            // the version is kept. An empty map deletes them, and a non-empty map replaces them
            // and saves ver.
            case 0:
                if (permits == null){
                    permits = DBService.getInstance().getGPermitTable().getGPermits(gid);
                }else{
                    if(permits.isEmpty()){
                        //删除群权限
                        DBDeleteGrpPermitTask del_task =  new DBDeleteGrpPermitTask(gid);
                        ProtoWorker.getInstance().post(del_task);
                    }else{
                        //更新群权限
                        DBSetGrpPermitTask task = new DBSetGrpPermitTask(gid, permits);
                        ProtoWorker.getInstance().post(task);
                    }

                    IMSharedPreference.apply(IMSharedPreference.getInstance().putString(
                            "gpermit_version_"+gid, ver));
                }

                // The stamp is also set when the reply is served from the database after a null
                // map.
                mQueryGPermitStamp.put(gid,System.currentTimeMillis()); //查询成功才更新查询时间戳
                break;
            case 10:
            case 15:
                // Results 10 and 15 wipe the permissions, the version and the timestamp together.
                DBDeleteGrpPermitTask del_task =  new DBDeleteGrpPermitTask(gid);
                ProtoWorker.getInstance().post(del_task);
                IMSharedPreference.apply(IMSharedPreference.getInstance().putString(
                        "gpermit_version_"+gid, null));
                // With no stamp, the next queryGroupPermits goes to the server.
                mQueryGPermitStamp.remove(gid);
                break;
        }

        mIMMgr.notifyQueryGrpPermitsRes(res, gid, permits);
    }

    public void onGInfoGetRes(int res,HashMap<Long,GInfoItem> ginfos) {
        // All returned items are stored with one task. The throttle stamps were already set when
        // the ids were queued.
        if(res==0 && ginfos!=null){

            DBAddGInfoTask task= new DBAddGInfoTask(ginfos);
            ProtoWorker.getInstance().post(task);

        }

        mIMMgr.notifyQueryGInfoRes(res,ginfos);
    }

    public void onAddGrpListRes(int res, long gid) {
        // On success the whole list is re-pulled at once and the single gid is also written
        // locally, then success is reported with 0.
        if(res==0 && gid!=0L){
            pullGrpList(mIMMgr.getMyUid(), 0);

            DBAddGrpListTask task = new DBAddGrpListTask(gid);
            ProtoWorker.getInstance().post(task);

            mIMMgr.notifyAddGrpListRes(0, gid);
        }else{
            mIMMgr.notifyAddGrpListRes(res, gid);
        }
    }

    public void onRemoveGrpListRes(int res, long gid) {
        // On success, the database task gets IMMgr and no notification is sent from here; only
        // failures are reported directly.
        if(res==0 && gid!=0L) {

            DBRemoveGrpListTask task = new DBRemoveGrpListTask(mIMMgr, gid);
            ProtoWorker.getInstance().post(task);

        }else {
            mIMMgr.notifyRemoveGrpListRes(res, gid);
        }
    }
    /**
     * 异步修改群信息回调。
     * @param res
     * @param gid
     * @param newname
     * @param newinfo
     * @param flag 1:更新群名 2:更新群简介 4:更新群头像 8:解散群 0x20:更新时间
     */
    public void onUpdateGInfoRes(int res, long gid, String newname, String newinfo, String avatarUrl, int flag) {
        // Only the fields whose bits are set in flag are applied. For example, flag 5 (1|4)
        // updates the name and the avatar and keeps info. A name change is copied into the
        // group-list row as well.
        if(res!=0){
            mIMMgr.notifyUpdateGInfoRes(res, gid,newname, newinfo, avatarUrl);
        }else{
            if(DBService.getInstance().getGInfoTable()!=null){
                GInfoItem item = DBService.getInstance().getGInfoTable().getGInfo(gid);
                if(item!=null){
                    if((flag&1)!=0){
                        item.name = newname;
                        //同步更新群列表中的群名
                        GListItem gListItem = DBService.getInstance().getGListTable().getGListItem(gid);
                        if(gListItem!=null){
                            gListItem.name = item.name;
                            DBAddGrpListTask task = new DBAddGrpListTask(gid, gListItem);
                            // The group-list row goes to ProtoLPWorker, while the info row below
                            // goes to ProtoWorker.
                            ProtoLPWorker.getInstance().post(task);
                        }
                    }
                    if((flag&2)!=0){
                        item.info = newinfo;
                    }
                    if((flag&4)!=0){
                        item.avatarUrl = avatarUrl;
                    }
                    // item.flag is replaced with this call's flag, not OR-ed the way
                    // parseUpdateGInfoNotice does it.
                    item.flag = flag;

                    HashMap<Long, GInfoItem> items = new HashMap<Long, GInfoItem>();
                    items.put(item.gid, item);
                    DBAddGInfoTask task = new DBAddGInfoTask(items);
                    ProtoWorker.getInstance().post(task);
                }
                // Success is reported whether or not a local info row existed.
                mIMMgr.notifyUpdateGInfoRes(res, gid, newname, newinfo, avatarUrl);
            }

        }
    }

    public void onGroupNotice(PIMGroupNotice req) {
        if(req==null){
            return;
        }
        // type selects the change: 1 updates info, 2 refreshes members, 3 dissolves, 4 adds
        // members, 5 removes members, 6 changes roles; other types only notify.
        long toGid = req.getToGuid();
        int type = req.getType();
        String data = req.getData();

        // A JSONException from bad data is logged, and the notice is still passed to IMMgr with
        // its raw data.
        try{
            switch (type) {
                case 1: {	//群信息更新
                    GInfoItem item = DBService.getInstance().getGInfoTable().getGInfo(toGid);
                    if(item!=null){

                        // Edits item in place and returns true only when the notice carried a
                        // name.
                        boolean needUpdateGList = parseUpdateGInfoNotice(data, item);

                        HashMap<Long, GInfoItem> items = new HashMap<Long, GInfoItem>();
                        items.put(toGid, item);
                        DBAddGInfoTask task = new DBAddGInfoTask(items);
                        ProtoLPWorker.getInstance().post(task);

                        //群名称变更时同步更新群列表gid对应群名
                        if(needUpdateGList){
                            IMLog.log("GIM_GINFO_UPDATE.GListUpdate,name="+item.name);
                            GListItem gListItem = DBService.getInstance().getGListTable().getGListItem(toGid);
                            if(gListItem!=null){
                                gListItem.name = item.name;
                                DBAddGrpListTask task1 = new DBAddGrpListTask(toGid, gListItem);
                                ProtoLPWorker.getInstance().post(task1);
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    // Type 2 parses no data; the member list is re-fetched without a callback.
                    queryGroupMembers(toGid, false);
                    break;
                }
                case 3: {	//群解散
                    DBDeleteGMemberByGidTask delGMemberTask = new DBDeleteGMemberByGidTask(toGid);
                    ProtoLPWorker.getInstance().post(delGMemberTask);

                    if(DBService.getInstance().getGListTable().getGListItem(toGid)!=null){
                        DBRemoveGroupTask removeGrpTask = new DBRemoveGroupTask(toGid);
                        ProtoLPWorker.getInstance().post(removeGrpTask);
                    }

                    GInfoItem ginfo = DBService.getInstance().getGInfoTable().getGInfo(toGid);
                    if(ginfo!=null){
                        ginfo.status = 3;
                        ginfo.flag = 8;

                        HashMap<Long, GInfoItem> items = new HashMap<Long, GInfoItem>();
                        items.put(toGid, ginfo);
                        DBAddGInfoTask gInfoTask = new DBAddGInfoTask(items);
                        ProtoWorker.getInstance().post(gInfoTask);
                    }
                    break;
                }
                case 4: {	//添加成员，版本不连续时重新拉取成员列表

                    // When the notice's versionBefore differs from the stored member-list version,
                    // a full silent re-fetch replaces the incremental change. Otherwise
                    // parseGMemberList saves versionAfter. For example, stored v7 with
                    // versionBefore v7 applies the delta, while stored v5 re-fetches.
                    if(shouldQueryGMemberList(data, toGid)){
                        queryGroupMembers(toGid, false);
                    }else{
                        DBAddGrpMemberTask addGMemberTask = new DBAddGrpMemberTask(toGid, parseGMemberList(data, toGid));
                        ProtoLPWorker.getInstance().post(addGMemberTask);
                    }
                    // Group info is re-queried with force after each add or remove notice,
                    // bypassing the 10-second throttle but still batched.
                    queryGInfo(toGid, true);
                    break;
                }
                case 5: {	//删除成员，版本不连续时重新拉取成员列表

                    if(shouldQueryGMemberList(data, toGid)){
                        queryGroupMembers(toGid, false);
                    }else{
                        DBDeleteGrpMemberTask removeGMemberTask = new DBDeleteGrpMemberTask(toGid, parseGMemberList(data, toGid));
                        ProtoLPWorker.getInstance().post(removeGMemberTask);
                    }
                    queryGInfo(toGid, true);
                    break;
                }
                case 6: {	//成员角色变更
                    // Any role key missing from data is left out of the map, so the task receives
                    // only the roles the notice names.
                    DBUpdateGMemberRoleTask updateRoleTask = new DBUpdateGMemberRoleTask(toGid, parseUpdateGMemberRole(data));
                    ProtoLPWorker.getInstance().post(updateRoleTask);
                    break;
                }
            }
        }catch(JSONException e){
            IMLog.log("GInfoHelper.onGroupNotice,e="+e.getMessage());
        }
        mIMMgr.notifyGrpNoticeRes(toGid, type, data);
    }

    /**
     * Only keys present in data are copied, each OR-ing its bit into flag (name 1, info 2, uts
     * 0x20), so bits from earlier updates stay set. For example, flag 8 plus a name-only notice
     * gives 9.
     */
    private boolean parseUpdateGInfoNotice(String data, GInfoItem ginfo) throws JSONException {
        boolean needUpdateGList = false;
        JSONObject job = new JSONObject(data);
        if(job.has("name")){
            needUpdateGList = true;
            ginfo.name = job.getString("name");
            ginfo.flag |= 1;
        }
        if(job.has("info")){
            ginfo.info = job.getString("info");
            ginfo.flag |= 2;
        }
        if(job.has("uts")){
            ginfo.uts = job.getLong("uts");
            ginfo.flag |= 0x20;
        }
        return needUpdateGList;
    }

    private boolean shouldQueryGMemberList(String data, long gid) throws JSONException {
        String verBefore = (new JSONObjectWrapper(data)).getString("versionBefore");

        String currentVer = IMSharedPreference.getInstance().getString("gmlist_version_"+gid, null);
        // equals(null) is false, so while no member-list version is stored, any notice triggers a
        // full fetch.
        return !verBefore.equals(currentVer);
    }

    /**
     * Collects the non-zero uids from ul. As a side effect it saves versionAfter as the
     * member-list version, even when ul is empty or missing, which keeps the next notice's
     * versionBefore check in step.
     */
    private ArrayList<Long> parseGMemberList(String data, long gid) throws JSONException {
        ArrayList<Long> uids = new ArrayList<Long>();

        JSONObjectWrapper job = new JSONObjectWrapper(data);
        String verAfter = job.getString("versionAfter");
        JSONArray jarr = job.getJsonArray("ul");

        if(jarr!=null && jarr.length()>0){
            for(int i=0; i<jarr.length(); i++){
                long uid = jarr.getLong(i);
                // Zero uids are skipped, matching the filtering in addMember.
                if(uid!=0){
                    uids.add(Long.valueOf(uid));
                }
            }
            IMLog.log("GInfoHelper.parseGMemberList,e="+jarr.toString());
        }

        IMSharedPreference.apply(IMSharedPreference.getInstance().putString(
                "gmlist_version_"+gid, verAfter));

        return uids;
    }

    /**
     * Maps each role name present in data (moderator, participant, employee) to its uids. A role
     * that is absent or has an empty array gets no key; for example,
     * {"moderator":[5],"employee":[]} yields only moderator -> [5]. Unlike parseGMemberList, zero
     * uids are kept.
     */
    private HashMap<String, ArrayList<Long>> parseUpdateGMemberRole(String data) throws JSONException {
        HashMap<String, ArrayList<Long>> uids = new HashMap<String, ArrayList<Long>>();
        JSONObject job = new JSONObject(data);
        if(job.has("moderator")){
            JSONArray jarr_m = job.getJSONArray("moderator");
            if(jarr_m.length()>0){
                ArrayList<Long> uids_m = new ArrayList<Long>();
                for(int i=0; i<jarr_m.length(); i++){
                    uids_m.add(Long.valueOf(jarr_m.getLong(i)));
                }
                uids.put("moderator", uids_m);
            }
        }
        if(job.has("participant")){
            JSONArray jarr_m = job.getJSONArray("participant");
            if(jarr_m.length()>0){
                ArrayList<Long> uids_m = new ArrayList<Long>();
                for(int i=0; i<jarr_m.length(); i++){
                    uids_m.add(Long.valueOf(jarr_m.getLong(i)));
                }
                uids.put("participant", uids_m);
            }
        }
        if(job.has("employee")){
            JSONArray jarr_m = job.getJSONArray("employee");
            if(jarr_m.length()>0){
                ArrayList<Long> uids_m = new ArrayList<Long>();
                for(int i=0; i<jarr_m.length(); i++){
                    uids_m.add(Long.valueOf(jarr_m.getLong(i)));
                }
                uids.put("employee", uids_m);
            }
        }

        return uids;
    }
}
