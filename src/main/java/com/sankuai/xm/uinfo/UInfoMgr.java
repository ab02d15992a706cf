/*
 * Keeps the logged-in user's contact data in step between server and local database: buddy roster,
 * blacklist, star list, own profile and portrait, extend info, per-user info lookups and two-key
 * configs. Each request method first checks a guard, a throttle or local state, then posts a task
 * from the http.task package to AsyncExecutor and hands it this manager. The on...Res result
 * handlers mostly post database tasks to mWorker on success and pass failures to notify methods.
 * Each notify method posts a runnable to mWorker that walks the registered listeners. init must
 * succeed before the getters return data, and release drops the session's caches and database; a
 * successful login, arriving through the login listener callbacks, starts the SDK and queries own
 * info, configs and, when enabled, the buddy list.
 */
package com.sankuai.xm.uinfo;

import android.text.TextUtils;

import com.sankuai.xm.base.util.DBUpgradeListener;
import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.LoginSDK;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.uinfo.db.DBService;
import com.sankuai.xm.uinfo.db.task.DBAddBuddyListTask;
import com.sankuai.xm.uinfo.db.task.DBAddBuddyTask;
import com.sankuai.xm.uinfo.db.task.DBBatchAddConfigTask;
import com.sankuai.xm.uinfo.db.task.DBBatchDeleteBuddyTask;
import com.sankuai.xm.uinfo.db.task.DBDeleteBuddyTask;
import com.sankuai.xm.uinfo.db.task.DBDeleteConfigTask;
import com.sankuai.xm.uinfo.db.task.DBDeleteRosterListTask;
import com.sankuai.xm.uinfo.db.task.DBQueryUInfoBatchTask;
import com.sankuai.xm.uinfo.db.task.DBQueryUInfoTask;
import com.sankuai.xm.uinfo.db.task.DBRemoveMyExtendInfoTask;
import com.sankuai.xm.uinfo.db.task.DBReplaceConfigTask;
import com.sankuai.xm.uinfo.db.task.DBReplaceStarsTask;
import com.sankuai.xm.uinfo.db.task.DBSetConfigTask;
import com.sankuai.xm.uinfo.db.task.DBStarSetTask;
import com.sankuai.xm.uinfo.db.task.DBUpdateMyExtendInfoTask;
import com.sankuai.xm.uinfo.db.task.DBUpdateMyInfoTask;
import com.sankuai.xm.uinfo.db.task.DBUpdateOtherExtendInfoTask;
import com.sankuai.xm.uinfo.db.task.DBUpdateRosterStatusTask;
import com.sankuai.xm.uinfo.db.task.DBUpdateRosterTask;
import com.sankuai.xm.uinfo.http.task.AddToBlackListTask;
import com.sankuai.xm.uinfo.http.task.BuddyAddTask;
import com.sankuai.xm.uinfo.http.task.BuddyDeleteTask;
import com.sankuai.xm.uinfo.http.task.BuddyListGetTask;
import com.sankuai.xm.uinfo.http.task.BuddyRemarkTask;
import com.sankuai.xm.uinfo.http.task.BuddyStarTask;
import com.sankuai.xm.uinfo.http.task.CompanyUInfoQueryTask;
import com.sankuai.xm.uinfo.http.task.QueryStarTask;
import com.sankuai.xm.uinfo.http.task.RemoveFromBlackList;
import com.sankuai.xm.uinfo.http.task.RemoveMyExtendInfoTask;
import com.sankuai.xm.uinfo.http.task.UConfigBatchSetTask;
import com.sankuai.xm.uinfo.http.task.UConfigDeleteTask;
import com.sankuai.xm.uinfo.http.task.UConfigQueryTask;
import com.sankuai.xm.uinfo.http.task.UConfigSetTask;
import com.sankuai.xm.uinfo.http.task.UInfoQueryTask;
import com.sankuai.xm.uinfo.http.task.UInfoSearchTask;
import com.sankuai.xm.uinfo.http.task.UInfoUpdateTask;
import com.sankuai.xm.uinfo.http.task.UpdateMyExtendInfoTask;
import com.sankuai.xm.uinfo.http.task.UploadMyInfoTask;
import com.sankuai.xm.uinfo.http.task.UploadPortraitFileTask;
import com.sankuai.xm.base.util.ConcurrentHashSet;
import com.sankuai.xm.uinfo.util.UInfoLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Receives login events through LoginSDK.ILoginListener. The constructor registers it, so login,
 * corp binding and connection callbacks arrive here once the manager exists.
 */
public class UInfoMgr implements LoginSDK.ILoginListener {
    /**
     * Supplies the Android context, the LoginSDK whose appid and cookie most requests read fresh
     * at send time, and the single listener that onSearchUInfoRes and onUpdateMyInfoRes call
     * directly.
     */
    private UInfoSDK mSDK = null;

    /**
     * Session identity. init sets uid and appid together, and a non-zero mMyUid tells the next
     * init that there is a session to release first.
     */
    private long mMyUid = 0;
    private short mAppid = 0;
    private String mCookie = null;

    /**
     * Runs every database task and every listener notification posted here. It is also handed to
     * createDatabase and UploadPortraitFileTask, and release() releases it before the database is
     * dropped.
     */
    private UInfoWorker mWorker = null;

    /**
     * Time of the last buddy list response, set for any result code; 0 means none yet this
     * session. release() resets it, so a new session queries at once.
     */
    private long mLastQueryBuddyList = 0;

    // 相邻请求UINFO最短间隔500毫秒
    private static final int QUERY_UINFO_REQUEST_INTERVAL = 500;

    /**
     * Arrival time of each entry in mQueryUInfos. checkUInfoQueryNeed answers from the cache while
     * this is under ten minutes old.
     */
    private ConcurrentHashMap<Long, Long> mQueryUInfoStamps = new ConcurrentHashMap<Long, Long>();
    /**
     * Last UInfoItem received per uid from onQueryUInfoRes or onQueryUInfoBatchRes. Null items and
     * items with uid 0 are not stored.
     */
    private ConcurrentHashMap<Long, UInfoSDK.UInfoItem> mQueryUInfos = new ConcurrentHashMap<Long, UInfoSDK.UInfoItem>();
    /**
     * Time each peer was last put into a queued query. It is checked against a 10 second window
     * (MAX_SEND_INTERVAL * 20) before a new query for that peer is queued.
     */
    private ConcurrentHashMap<Long, Long> mQueryUInfoInterval = new ConcurrentHashMap<Long, Long>();

    /**
     * Peers waiting for the delayed UInfoQueryTask. An empty set means no task is scheduled, so
     * the next queryUInfo schedules one; it empties only through getQueryUInfoRequests(true) or
     * release().
     */
    private ConcurrentHashSet<Long> mQueryUInfoRequests = new ConcurrentHashSet<Long>();
    //EXTEND_INFO start
    private ConcurrentHashMap<Long, Long> mQueryCompanyUInfoStamps = new ConcurrentHashMap<Long, Long>();
    private ConcurrentHashMap<Long, String> mQueryCompanyUInfos = new ConcurrentHashMap<Long, String>();
    /**
     * Company-info counterpart of mQueryUInfoInterval, with the same 10 second window.
     */
    private ConcurrentHashMap<Long, Long> mQueryCompanyUInfoInterval = new ConcurrentHashMap<Long, Long>();

    /**
     * Company-info counterpart of mQueryUInfoRequests, drained through
     * getQueryCompanyUInfoRequests.
     */
    private ConcurrentHashSet<Long> mQueryCompanyUInfoRequests = new ConcurrentHashSet<Long>();
    //EXTEND_INFO end

    private long mQueryUConfigStamp = 0;
    
    /**
     * Set only when a star query succeeds, so after a failed query queryStarList can retry at
     * once.
     */
    private long mQueryStarListStamp = 0;

    /**
     * True only after a complete init. The getters return null while it is false, and release()
     * clears it.
     */
    private AtomicBoolean mDBReady = new AtomicBoolean(false);

    /**
     * Copy-on-write listener set. register and unregister build a new set under the lock and swap
     * the volatile reference, so a notify runnable iterates a snapshot that no later change
     * touches and needs no lock.
     */
    private volatile HashSet<UInfoSDK.IUInfoListener> mCallbacks = new HashSet<UInfoSDK.IUInfoListener>();

    /**
     * Read by onLoginRes; when false, a login does not query the buddy list.
     */
    private volatile boolean mAutoQueryBuddyList = true;
    /**
     * Base unit of the per-peer query throttles: 500 * 20 = 10000 ms.
     */
    private static final long MAX_SEND_INTERVAL = 500;

    /**
     * Creates the worker up front, so tasks can be posted before init, and registers with the
     * login SDK so login callbacks reach this manager.
     */
    public UInfoMgr(UInfoSDK sdk) {
        mSDK = sdk;
        mWorker = new UInfoWorker();

        mSDK.getLoginSDK().setCallbackForSDK(this, null);
    }

    /**
     * Adding a listener that is already present does nothing, so each listener is held once and
     * gets each notification once.
     */
    public synchronized void register(UInfoSDK.IUInfoListener listener) {
        if (!mCallbacks.contains(listener)) {
            // The old set is copied rather than changed because a notify runnable on mWorker may
            // be iterating it at this moment.
            HashSet<UInfoSDK.IUInfoListener> callbacks = new HashSet<UInfoSDK.IUInfoListener>(mCallbacks);
            callbacks.add(listener);
            mCallbacks = callbacks;
        }
    }

    /**
     * Removing an absent listener does nothing. A notification that already read the old set keeps
     * it and may still reach the removed listener.
     */
    public synchronized void unregister(UInfoSDK.IUInfoListener listener) {
        if (mCallbacks.contains(listener)) {
            HashSet<UInfoSDK.IUInfoListener> callbacks = new HashSet<UInfoSDK.IUInfoListener>(mCallbacks);
            callbacks.remove(listener);
            mCallbacks = callbacks;
        }
    }

    /**
     * Re-initialises when uid is 0, the uid/appid pair changed or the last init failed; calling
     * again with the same non-zero pair after a successful init does nothing. A previous session
     * is released first, so caches and the database never mix two users.
     */
    public void init(long uid, short appid) {
        if (uid == 0 || uid != mMyUid || appid != mAppid || !mDBReady.get()) {
            // Teardown is skipped while mMyUid is 0, as on the first call, because nothing is open
            // yet. A retry for the same pair after a failed init still releases first, since
            // mMyUid was already set.
            if (mMyUid != 0) {
                release();
            }

            mMyUid = uid;
            mAppid = appid;
            // Kept only for getCookie; the request methods read the cookie from the login SDK at
            // send time instead.
            mCookie = mSDK.getLoginSDK().getCookie();

            try {
                // The context must be set before createDatabase, which opens the database for this
                // uid and appid and receives mWorker.
                DBService.getInstance().setContext(mSDK.getContext());
                DBService.getInstance().createDatabase(uid, appid, mWorker);
                USharedPreference.getInstance().init(mSDK.getContext(), mMyUid, mAppid);
                // Set last, so getters see true only once both the database and the preferences
                // are ready.
                mDBReady.set(true);
            } catch (Exception e) {
                // On failure mDBReady stays false and getters return null. The next init call
                // tries again even with the same uid and appid, and mMyUid keeps the new uid.
                UInfoLog.log("UInfoMgr.init, e=" + e.getMessage());
            }

        }
    }

    /**
     * Ends the session: timestamps and caches go back to empty, the worker is released, and the
     * database and preference singletons are dropped. After this the getters return null until
     * init succeeds again.
     */
    public void release() {
        mLastQueryBuddyList = 0;
        mQueryUConfigStamp = 0;
        mWorker.release();
        mQueryUInfoStamps.clear();
        mQueryUInfos.clear();
        mQueryUInfoRequests.clear();
        //EXTEND_INFO start
        mQueryCompanyUInfos.clear();
        mQueryCompanyUInfoRequests.clear();
        mQueryCompanyUInfoStamps.clear();
        //EXTEND_INFO end
        DBService.releaseInstance();
        mDBReady.set(false);
        USharedPreference.releaseInstance();
    }

    //EXTEND_INFO start
    public synchronized ConcurrentHashSet<Long> getQueryCompanyUInfoRequests(boolean isClear) {
        // Returns a copy of the pending company peers, or null rather than an empty set when none
        // are pending. With isClear the pending set is emptied, so the next queryCompanyUInfo
        // schedules a fresh task.
        ConcurrentHashSet<Long> tmp;
        if (mQueryCompanyUInfoRequests.isEmpty()) {
            tmp = null;
        } else {
            tmp = new ConcurrentHashSet<Long>();
            tmp.addAll(mQueryCompanyUInfoRequests);
            if (isClear) {
                mQueryCompanyUInfoRequests.clear();
            }
        }
        return tmp;
    }

    //EXTEND_INFO end
    public synchronized ConcurrentHashSet<Long> getQueryUInfoRequests(boolean isClear) {
        // Returns a snapshot of the peers pending for the delayed UInfoQueryTask, or null when
        // none are pending. Example: queryUInfo(5) then queryUInfo(7) within 500 ms leaves {5, 7};
        // a call with isClear true returns both and empties the set, so a later queryUInfo(9)
        // schedules a new task. Because this method shares the lock with queryUInfo, no peer can
        // be added between the copy and the clear.
        ConcurrentHashSet<Long> tmp;
        if (mQueryUInfoRequests.isEmpty()) {
            tmp = null;
        } else {
            tmp = new ConcurrentHashSet<Long>();
            tmp.addAll(mQueryUInfoRequests);
            if (isClear) {
                mQueryUInfoRequests.clear();
            }
        }
        return tmp;
    }

    /**
     * Reads the roster straight from the database on the calling thread; returns null before a
     * successful init.
     */
    public synchronized ArrayList<RosterItem> getBuddyList() {
        if (!mDBReady.get()) {
            return null;
        }
        return DBService.getInstance().getRosterTable().getRoster();
    }

    /**
     * Same as getBuddyList but for blacklisted entries. It is not synchronized, so it can run
     * alongside the locked methods.
     */
    public List<RosterItem> getBlackList() {
        if (!mDBReady.get()) {
            return null;
        }
        return DBService.getInstance().getRosterTable().getBlackList();
    }

    /**
     * Asks the server for roster changes since the stored version. Without force, a call within 10
     * minutes of the last response is dropped. Example: with a response at minute 0, a call at
     * minute 4 is skipped and a call at minute 11 goes out.
     */
    public synchronized void queryBuddyList(boolean force) {
        if (!force && mLastQueryBuddyList != 0 && System.currentTimeMillis() - mLastQueryBuddyList < 10 * 60 * 1000) {
            UInfoLog.log("UInfoMgr.queryBuddyList, ignore because just queried.");
            return;
        }

        // Before the database is ready no stored version can be read, so the task is sent with a
        // null version and posted with a 3000 ms delay.
        int delay = 0;
        String ulistVersion = null;
        if (!mDBReady.get()) {
            delay = 3000;
        } else {
            ulistVersion = DBService.getInstance().getKVTable().getValue("ulist_version");
        }

        // Appid and cookie come from the login SDK, not from mAppid and mCookie.
        BuddyListGetTask task = new BuddyListGetTask(this, mMyUid, mSDK.getLoginSDK().getAppid(), mSDK.getLoginSDK()
                .getCookie(), ulistVersion);
        AsyncExecutor.getInstance().postDelay(task, delay);
    }

    /**
     * A peer of 0 is only logged, with no callback. A peer already in the local roster is reported
     * as added with code 0, and no request is sent.
     */
    public synchronized void addBuddy(long peer) {
        if (peer == 0) {
            UInfoLog.log("UInfoMgr.addBuddy, peer==0");
            return;
        }

        if (DBService.getInstance().getRosterTable().getRosterItem(peer) != null) {
            UInfoLog.log("UInfoMgr.addBuddy, aleady buddy, buddy=" + peer);
            notifyAddBuddy(0, peer);
            return;
        }

        BuddyAddTask task = new BuddyAddTask(this, mMyUid, peer, mSDK.getLoginSDK().getAppid(), mSDK.getLoginSDK()
                .getCookie());
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * A peer absent from the local roster is reported as deleted with code 0, and no request is
     * sent.
     */
    public synchronized void deleteBuddy(long peer) {
        if (DBService.getInstance().getRosterTable().getRosterItem(peer) == null) {
            UInfoLog.log("UInfoMgr.deleteBuddy, not buddy, buddy=" + peer);
            notifyDeleteBuddy(0, peer);
            return;
        }

        BuddyDeleteTask task = new BuddyDeleteTask(this, mMyUid, peer, mSDK.getLoginSDK().getAppid(), mSDK
                .getLoginSDK().getCookie());
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * Queues DBDeleteRosterListTask on the worker. It does nothing before init and notifies no
     * listener here.
     */
    public synchronized void clearBuddyList() {
        if (mDBReady.get()) {
            DBDeleteRosterListTask task = new DBDeleteRosterListTask();
            mWorker.post(task);
        }
    }

    /**
     * A non-positive peer or a null nickname is only logged, with no callback; an empty nickname
     * passes. A peer not in the roster gets notifyUpdateRoster with code 0 and a null item, and no
     * request is sent.
     */
    public synchronized void remarkBuddy(long peer, String nickname) {
        if (peer <= 0 || nickname == null) {
            UInfoLog.log("UInfoMgr.remarkBuddy, peer<=0 or nickname is null");
            return;
        }

        if (DBService.getInstance().getRosterTable().getRosterItem(peer) == null) {
            UInfoLog.log("UInfoMgr.remarkBuddy, not buddy, buddy=" + peer);
            notifyUpdateRoster(0, null);
            return;
        }

        BuddyRemarkTask task = new BuddyRemarkTask(this, mMyUid, peer, mSDK.getLoginSDK().getAppid(), mSDK
                .getLoginSDK().getCookie(), nickname);
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * A null or empty list is only logged. Unlike the other buddy methods, this one does not check
     * peers against the roster before sending.
     */
    public synchronized void starBuddy(ArrayList<Long> peers, boolean star) {
        if (peers == null || peers.isEmpty()) {
            UInfoLog.log("UInfoMgr.starBuddy, list empty");
            return;
        }

        BuddyStarTask task = new BuddyStarTask(this, mMyUid, peers, mSDK.getLoginSDK().getAppid(), mSDK
                .getLoginSDK().getCookie(), star);
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * To upload myself information such as address mobile age gender
     *
     * @param address user's address
     * @param mobile  user's mobile
     * @param age     user's age
     * @param gender  user's gender: 1 or 2
     */
    public synchronized void updateMyInfo(String address, String mobile, int age, int gender) {
        UInfoLog.debug("uploadMyInfo address: " + address + " mobile: " + mobile + " age: " + age + " gender: " + gender);
        // The request is refused only when every field is unset: address and mobile null or empty,
        // gender other than 1 or 2, and age 0 or less. Example: age 20 alone passes. Address "",
        // mobile null, age 0 and gender 0 together are refused with a log and no callback.
        if ((address == null || address.length() == 0)
                && (mobile == null || mobile.length() == 0) && gender != 2
                && gender != 1 && age <= 0) {
            UInfoLog.error("UInfoMgr.uploadMyInfo, params is invalid");
            return;
        }

        UploadMyInfoTask task = new UploadMyInfoTask(this, mMyUid, mSDK.getLoginSDK().getAppid(), mSDK.getLoginSDK()
                .getCookie(), address, mobile, age, gender);

        AsyncExecutor.getInstance().post(task);
    }

    /**
     * To upload myself portrait
     *
     * @param path your favorite portrait path
     */
    public synchronized void updateMyPortrait(String path) {
        // A null or empty path is refused with a log and no callback.
        if (TextUtils.isEmpty(path)) {
            UInfoLog.error("uploadMyPortrait path should not be null");
            return;
        }

        File file = new File(path);
        // A missing file is only logged; the upload task is still posted below.
        if (!file.exists()) {
            UInfoLog.error("uploadMyPortrait file in path: " + path + " is not exist");
        }

        // Unlike the other upload tasks, this one also receives mWorker.
        UploadPortraitFileTask task = new UploadPortraitFileTask(this, mWorker, mSDK.getLoginSDK().getAppid(),
                mMyUid, mSDK.getLoginSDK().getCookie(),
                path, 3);
        AsyncExecutor.getInstance().post(task);
    }
    /**
     * To upload myself extend information
     *
     * @param map user's extend information
     */

     public void updateMyExtendInfo(Map<String, Object> map) {
        // A null or empty map is reported through onUpdateMyExtendInfoRes with code 1. That
        // handler forwards it to notifyUpdateMyExtendInfo, so callers get a failure callback
        // instead of silence.
        if (map == null || map.size() == 0) {
            UInfoLog.error("updateMyExtendInfo map should not be null or empty");
            onUpdateMyExtendInfoRes(1, map, null);
            return;
        }

        UpdateMyExtendInfoTask task = new UpdateMyExtendInfoTask(this, mMyUid, mSDK.getLoginSDK().getAppid(),
                 mSDK.getLoginSDK().getCookie(), map);
        AsyncExecutor.getInstance().post(task);

     }

    /**
     *To set other extend information to DB
     *
     * @param uids user's uid list
     * @param items extend information items
     * @param isBatchQueryCallBack return data mode
     */


     public void updateOtherExtendInfo(List<Long> uids, JSONObjectWrapper items, boolean isBatchQueryCallBack) {
         // Stores extend info already fetched for other users. Nothing is sent to the server; the
         // work runs on mWorker, and isBatchQueryCallBack is passed on to the task.
         DBUpdateOtherExtendInfoTask task = new DBUpdateOtherExtendInfoTask(this, uids, items, isBatchQueryCallBack);
         mWorker.post(task);
     }
     
    /**
     * To remove myself extend information 
     *
     * @param key extend information key
     */

     public void removeMyExtendInfo(String key) {
        // A null or empty key is reported through onRemoveMyExtendInfoRes with code 1, which ends
        // in notifyRemoveMyExtendInfo on the worker.
        if (key == null || key.length() == 0) {
            UInfoLog.error("removeExtend map should not be null or empty");
            onRemoveMyExtendInfoRes(1, key, null);
            return;
        }
        RemoveMyExtendInfoTask task = new RemoveMyExtendInfoTask(this, mMyUid, mSDK.getLoginSDK().getAppid(),
                 mSDK.getLoginSDK().getCookie(), key);
        AsyncExecutor.getInstance().post(task);

     }


    /**
     * A uid of 0 or less is turned into a failure through onAddToBlackListRes with code 1, so
     * listeners get onAddToBlackListRes(1, uid).
     */
    public void addToBlackList(long uid) {
        if (uid <= 0) {
            UInfoLog.error("addToBlackList invalid uid: " + uid);
            onAddToBlackListRes(1, uid);
            return;
        }

        AddToBlackListTask task = new AddToBlackListTask(this, mMyUid, mSDK.getLoginSDK().getAppid(),
                mSDK.getLoginSDK().getCookie(), uid);
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * Same guard as addToBlackList: a uid of 0 or less ends in onRemoveFromBlackListRes(1, uid)
     * for listeners.
     */
    public void removeFromBlackList(long uid) {
        if (uid <= 0) {
            UInfoLog.error("removeFromBlackList invalid uid: " + uid);
            onRemoveFromBlackListRes(1, uid);
            return;
        }

        RemoveFromBlackList task = new RemoveFromBlackList(this, mMyUid, mSDK.getLoginSDK().getAppid(),
                mSDK.getLoginSDK().getCookie(), uid);
        AsyncExecutor.getInstance().post(task);
    }
    
     /**
      * Returns null before init or when the star table is absent.
      */
     public ArrayList<StarItem> getStarList() {
        if (!mDBReady.get() || DBService.getInstance().getStarTable() == null)
            return null;

        return DBService.getInstance().getStarTable().getStarList();
    }
  
    public void queryStarList() {
        // A call within 30 seconds of the last successful query is answered at once with
        // notifyQueryStarList(1, null). Example: after a success at 0 s, a call at 20 s gets code
        // 1 and a call at 31 s goes out.
        if (mQueryStarListStamp != 0 && System.currentTimeMillis() - mQueryStarListStamp <= 30 * 1000) {
            notifyQueryStarList(1, null);
            UInfoLog.log("UInfoMgr.queryConfig, ignore because just queried");
            return;
        }

        // The stored version is sent with the query, 0 when none is stored. Identity and cookie
        // come from LoginMyInfo here, not from mMyUid or the login SDK.
        int version = USharedPreference.getInstance().getInt("star_version", 0);
        QueryStarTask task = new QueryStarTask(this, LoginMyInfo.getInstance().getUid(),
                LoginMyInfo.getInstance().getAppId(), LoginMyInfo.getInstance().getCookie(), version);
        AsyncExecutor.getInstance().post(task);

    }
    
    
    
    /**
     * Runs the search on mWorker, not on the caller's thread. The result comes back through
     * notifyLocalSearchUInfo, with a null list when the search table is absent.
     */
    public void localSearchUInfo(final String searchKey) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                if (DBService.getInstance().getUInfoSearchTable() == null) {
                    notifyLocalSearchUInfo(searchKey, null);
                } else {
                    List<UInfoSDK.UInfoItem> list = DBService.getInstance().getUInfoSearchTable().search(searchKey);
                    notifyLocalSearchUInfo(searchKey, list);
                }
            }
        });
    }

    //EXTEND_INFO start
    public synchronized String getCompanyInfo(long peer) {
        // Reads the stored extend info for peer; returns null before init.
        if (!mDBReady.get()) {
            return null;
        }
        return DBService.getInstance().getUInfoTable().getExtendInfo(peer);
    }

    //EXTEND_INFO end
    public synchronized UInfoSDK.UInfoItem getUInfo(long peer) {
        // Reads the stored info only and starts no query; queryUInfo does that.
        if (!mDBReady.get()) {
            return null;
        }

        return DBService.getInstance().getUInfoTable().getUInfo(peer);
    }

    public synchronized RosterItem getRoster(long peer) {
        if (!mDBReady.get()) {
            return null;
        }

        return DBService.getInstance().getRosterTable().getRosterItem(peer);
    }

    /**
     * Queues peer for a batched query. Example: queryUInfo(5) at 0 ms finds the pending set empty
     * and schedules one UInfoQueryTask 500 ms out. queryUInfo(7) at 200 ms only adds 7 to the set
     * that getQueryUInfoRequests hands out.
     */
    public synchronized void queryUInfo(long peer) {
        if (!checkUInfoQueryNeed(peer)) {
            return;
        }

        if (mQueryUInfoRequests.isEmpty()) {
            mQueryUInfoRequests.add(peer);
            final UInfoQueryTask task = new UInfoQueryTask(this, getMyUid(), mSDK.getLoginSDK().getAppid(), mSDK
                    .getLoginSDK().getCookie());
            AsyncExecutor.getInstance().postDelay(task, QUERY_UINFO_REQUEST_INTERVAL);
        } else {
            mQueryUInfoRequests.add(peer);
        }
        // The stamp is taken after queuing, so a repeat for this peer within 10 s is dropped by
        // checkUInfoQueryNeed.
        mQueryUInfoInterval.put(peer, System.currentTimeMillis());
    }

    //EXTEND_INFO start
    private boolean checkCompanyUInfoQueryNeed(long peer) {
        // Same gate as checkUInfoQueryNeed without the cache step: uid 0 is refused, the own uid
        // passes, and any other peer queued within the last 10 s is refused.
        if (peer == 0) {
            UInfoLog.log("UInfoMgr.queryUInfo, invalid uid = 0.");
            return false;
        }
        if (peer == getMyUid()) {
            return true;
        }
        if (mQueryCompanyUInfoInterval.containsKey(peer)) {
            long lastTs = mQueryCompanyUInfoInterval.get(peer);
            if (lastTs != 0 && System.currentTimeMillis() - lastTs < MAX_SEND_INTERVAL * 20) {
                UInfoLog.log("UInfoMgr.queryUInfo, ignore because just queried, peer=" + peer);
                return false;
            }
        }
        return true;
    }

    /**
     * Same batching as queryUInfo, but on the company-info pending set with its own task.
     */
    public synchronized void queryCompanyUInfo(long peer) {
        if (!checkCompanyUInfoQueryNeed(peer)) {
            return;
        }
        if (mQueryCompanyUInfoRequests.isEmpty()) {
            mQueryCompanyUInfoRequests.add(peer);
            final CompanyUInfoQueryTask task = new CompanyUInfoQueryTask(this, getMyUid(), mSDK.getLoginSDK().getAppid(), mSDK
                                                    .getLoginSDK().getCookie());
            AsyncExecutor.getInstance().postDelay(task, QUERY_UINFO_REQUEST_INTERVAL);
        } else {
            mQueryCompanyUInfoRequests.add(peer);
        }
        mQueryCompanyUInfoInterval.put(peer, System.currentTimeMillis());
    }

    /**
     * Sends a batch request for the given uids at once, skipping the throttle, the pending set and
     * the 500 ms delay.
     */
    public void queryCompanyUinfoLists(List<Long> uids) {
        final CompanyUInfoQueryTask task = new CompanyUInfoQueryTask(this, getMyUid(), mSDK.getLoginSDK().getAppid(), mSDK
                                            .getLoginSDK().getCookie());
        task.setQueryBatchUinfos(uids);
        AsyncExecutor.getInstance().post(task);
    }
    //EXTEND_INFO end

    public void queryUinfoLists(List<Long> uids) {
        // Posts a batch query for the given uids at once. There is no throttle or cache check, and
        // mQueryUInfoInterval is not stamped.
        final UInfoQueryTask task = new UInfoQueryTask(this, getMyUid(), mSDK.getLoginSDK().getAppid(), mSDK
                .getLoginSDK().getCookie());
        task.setQueryBatchUinfos(uids);
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * Decides whether peer needs a server query. uid 0 is refused and the own uid passes. A peer
     * queued under 10 s ago is refused with no callback. A peer whose cached info is under 10
     * minutes old is answered from mQueryUInfos and refused. Example: queued at 0 s, reply cached
     * at 1 s: a call at 5 s gets nothing, a call at 15 s gets the cached item, and after 10
     * minutes a new query goes out.
     */
    private boolean checkUInfoQueryNeed(long peer) {
        if (peer == 0) {
            UInfoLog.log("UInfoMgr.queryUInfo, invalid uid = 0.");
            return false;
        }

        // The own uid skips both the throttle and the cache, so a query for it is queued on every
        // call.
        if (peer == getMyUid()) {
            return true;
        }

        if (mQueryUInfoInterval.containsKey(peer)) {
            long lastTs = mQueryUInfoInterval.get(peer);
            if (lastTs != 0 && System.currentTimeMillis() - lastTs < MAX_SEND_INTERVAL * 20) {
                UInfoLog.log("UInfoMgr.queryUInfo, ignore because just queried, peer=" + peer);
                return false;
            }
        }

        // A cached reply counts only when both the item and its stamp are present. It reaches
        // listeners through notifyQueryUInfo like a server result, in single (non-batch) mode.
        UInfoSDK.UInfoItem uinfo = mQueryUInfos.get(peer);
        if (mQueryUInfoStamps.containsKey(peer) && uinfo != null) {
            long old_stamp = mQueryUInfoStamps.get(peer);
            if (old_stamp != 0 && System.currentTimeMillis() - old_stamp < 10 * 60 * 1000) {
                final HashMap<Long, UInfoSDK.UInfoItem> arr = new HashMap<Long, UInfoSDK.UInfoItem>();
                arr.put(peer, uinfo);
                notifyQueryUInfo(0, arr, false);
                return false;
            }
        }
        return true;
    }

    /**
     * The key is sent as given, with no check and no throttle.
     */
    public synchronized void searchUInfo(String key) {
        UInfoSearchTask task = new UInfoSearchTask(this, mMyUid, key, mSDK.getLoginSDK().getAppid(), mSDK
                .getLoginSDK().getCookie());
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * A null json is dropped with no callback.
     */
    public synchronized void updateUInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            // Writes the own uid into the caller's object under "u" before sending. A failure to
            // set it is ignored, and the task is still posted.
            json.put("u", mMyUid);
        } catch (Exception e) {
        }
        UInfoUpdateTask task = new UInfoUpdateTask(this, mMyUid, json, mSDK.getLoginSDK().getAppid(), mSDK
                .getLoginSDK().getCookie());
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * Applies a buddy list response. Deletions, additions, a fresh read of the roster for
     * listeners and, on success, the new version are posted to mWorker in that order.
     */
    public synchronized void onQueryBuddyList(final int rescode, final String version,
                                              final ArrayList<RosterItem> buddylist, final ArrayList<Long> dels) {
        // Set for any code, so a failed query also holds off unforced queries for 10 minutes.
        mLastQueryBuddyList = System.currentTimeMillis();

        // dels and buddylist may each be null or empty, in which case their task is skipped.
        if (dels != null && !dels.isEmpty()) {
            DBBatchDeleteBuddyTask delTask = new DBBatchDeleteBuddyTask(this, dels);
            mWorker.post(delTask);
        }

        if (buddylist != null && !buddylist.isEmpty()) {
            DBAddBuddyListTask task = new DBAddBuddyListTask(this, buddylist);
            mWorker.post(task);
        }

        // Listeners get the roster as read back from the table, not the raw response. If the table
        // is gone, as after release, no listener is notified.
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                DBService.RosterTable table = DBService.getInstance().getRosterTable();
                if (table != null) {
                    final ArrayList<RosterItem> buddys = table.getRoster();
                    notifyQueryBuddyList(rescode, buddys);
                }
            }
        });

        // 成功时存储版本号
        if (rescode == 0) {
            // The version is stored only on success, so the next queryBuddyList sends the last
            // good version.
            final String fver = version;
            mWorker.post(new Runnable() {
                @Override
                public void run() {
                    if (DBService.getInstance().getKVTable() != null) {
                        DBService.getInstance().getKVTable().addKV("ulist_version", fver);
                    }
                }
            });
        }
    }

    /**
     * A uid of 0 is only logged, with no callback.
     */
    public synchronized void onAddBuddyRes(final int rescode, final long uid) {
        if (uid == 0) {
            UInfoLog.error("UInfoMgr.onAddBuddyRes, uid == 0 ");
            return;
        }

        // On success a roster row with no status is written, and a forced roster query follows
        // that bypasses the 10 minute hold. Listeners are told at once, without waiting for either
        // step.
        if (rescode == 0) { //保存缓存
            DBAddBuddyTask task = new DBAddBuddyTask(this, uid, null, null);
            mWorker.post(task);
            queryBuddyList(true);
        }

        notifyAddBuddy(rescode, uid);
    }

    /**
     * A uid of 0 is dropped silently. On success the row is removed on the worker and no
     * notification is sent from here; on failure listeners get the code.
     */
    public synchronized void onDeleteBuddyRes(final int rescode, final long uid) {
        if (uid == 0) {
            return;
        }

        if (rescode == 0) { //删除缓存
            DBDeleteBuddyTask task = new DBDeleteBuddyTask(this, uid, null);
            mWorker.post(task);
        } else {
            notifyDeleteBuddy(rescode, uid);
        }
    }

    /**
     * Applies a nickname change to the stored roster item. On success with a stored item, the
     * remark is set, flag is set to 2 and the row is updated on the worker, with no notification
     * sent from here. Otherwise listeners get the code and whatever getRoster returned, which may
     * be null.
     */
    public void onRemarkBuddyRes(final int rescode, final long uid, final String nickname) {
        final RosterItem item = getRoster(uid);
        if (rescode == 0) {
            if (item != null && item.uid > 0) {
                item.remark = nickname;
                item.flag = 2;

                DBUpdateRosterTask task = new DBUpdateRosterTask(this, item);
                mWorker.post(task);
            } else {
                notifyUpdateRoster(rescode, item);
            }
        } else {
            notifyUpdateRoster(rescode, item);
        }
    }

    /**
     * On success each peer found in the roster gets star 1 or 0 and flag 4 and is written back.
     * One DBStarSetTask then covers the whole list, including peers not in the roster. On failure,
     * or success with null uids, listeners get notifyStarSetRes with a null list.
     */
    public void onStarBuddyRes(final int rescode, final ArrayList<Long> uids, final boolean star) {
        if (rescode == 0 && uids != null) {
            for (long uid : uids) {
                final RosterItem item = getRoster(uid);
                if (item != null && item.uid > 0) {
                    item.star = star ? 1 : 0;
                    item.flag = 4;

                    DBUpdateRosterTask task = new DBUpdateRosterTask(this, item);
                    mWorker.post(task);
                }
            }

            DBStarSetTask task = new DBStarSetTask(this, star, uids);
            mWorker.post(task);
        } else {
            notifyStarSetRes(rescode, null, star);
        }
    }
    /**
     * The stamp is set only on success. When the server version differs, the new list replaces the
     * stored one on the worker and no notification is sent from here. When it matches, or on
     * failure, listeners get the code and the given stars as they are.
     */
    public void onStarQueryRes(int rescode, ArrayList<StarItem> stars, boolean equVer) {
        if (rescode == 0) {
            mQueryStarListStamp = System.currentTimeMillis();
            if (!equVer) {      
                DBReplaceStarsTask task = new DBReplaceStarsTask(this, stars);
                mWorker.post(task);
                return;
            }
        }
        notifyQueryStarList(rescode, stars);
    }
    

    /**
     * On success, merges into the stored own info only the fields updateMyInfo would accept:
     * non-empty address and mobile, positive age, gender 1 or 2. Example: address "", mobile "x",
     * age 0 and gender 1 change only mobile and sex. Listeners are told when the database write
     * runs; without stored own info they get the code with null.
     */
    public void onUploadMyInfoRes(final int resCode, final String address, final String mobile, final int age, final int gender) {
        if (resCode == 0) {
            final UInfoSDK.UInfoItem info = getUInfo(mMyUid);
            if (info != null && info.uid > 0) {
                if (!TextUtils.isEmpty(address)) {
                    info.address = address;
                }
                if (!TextUtils.isEmpty(mobile)) {
                    info.mobile = mobile;
                }
                if (age > 0) {
                    info.age = age;
                }
                if (gender == 2 || gender == 1) {
                    info.sex = gender;
                }
                DBUpdateMyInfoTask task = new DBUpdateMyInfoTask(this, info, new Runnable() {
                    @Override
                    public void run() {
                        notifyUpdateMyInfo(0, info);
                    }
                });

                mWorker.post(task);
            } else {
                notifyUpdateMyInfo(resCode, null);
            }
        } else {
            notifyUpdateMyInfo(resCode, null);
        }
    }

    /**
     * On success, sets the non-empty avatar URLs on the stored own info and notifies once it is
     * saved. Without stored info, or on failure, listeners get the code at once.
     */
    public void onUploadPortraitRes(final int resCode, final String avatarUrl, final String avatarBigUrl) {
        if (resCode == 0) {
            final UInfoSDK.UInfoItem info = getUInfo(mMyUid);
            if (info != null && info.uid > 0) {
                if (!TextUtils.isEmpty(avatarUrl)) {
                    info.avatar = avatarUrl;
                }
                if (!TextUtils.isEmpty(avatarBigUrl)) {
                    info.avatar_big = avatarBigUrl;
                }
                DBUpdateMyInfoTask task = new DBUpdateMyInfoTask(this, info, new Runnable() {
                    @Override
                    public void run() {
                        notifyUpdateMyPortraitRes(resCode);
                    }
                });

                mWorker.post(task);
            } else {
                notifyUpdateMyPortraitRes(resCode);
            }
        } else {
            notifyUpdateMyPortraitRes(resCode);
        }
    }

    /**
     * Also reached directly from updateMyExtendInfo with code 1. On success the map and the server
     * string go to the database task, and no notification is sent from here.
     */
    public void onUpdateMyExtendInfoRes(final int resCode, Map<String, Object> map, String myExtendInfo) {
        if (resCode == 0) {
            DBUpdateMyExtendInfoTask task = new DBUpdateMyExtendInfoTask(this, map, myExtendInfo);
            mWorker.post(task);
        } else {
            notifyUpdateMyExtendInfo(resCode, map);
        }

    }

    /**
     * Follows the same pattern as onUpdateMyExtendInfoRes, for removing one key.
     */
    public void onRemoveMyExtendInfoRes(final int resCode, String key, String myExtendInfo) {
        if (resCode == 0) {
            DBRemoveMyExtendInfoTask task = new DBRemoveMyExtendInfoTask(this, key, myExtendInfo);
            mWorker.post(task);
        } else {
            notifyRemoveMyExtendInfo(resCode, key);
        }
    }

    /**
     * Also reached from addToBlackList with code 1. On success an existing roster row only changes
     * status to BLACKLIST, with no notification from here. An unknown uid gets a new BLACKLIST
     * row, a notification after that write, and a forced roster refresh.
     */
    public void onAddToBlackListRes(final int resCode, final long uid) {
        if (resCode == 0) {
            RosterItem item = getRoster(uid);
            if (item != null) {
                DBUpdateRosterStatusTask task = new DBUpdateRosterStatusTask(this, uid, RosterItem.RosterStatus.BLACKLIST);
                mWorker.post(task);
            } else {
                DBAddBuddyTask task = new DBAddBuddyTask(this, uid, RosterItem.RosterStatus.BLACKLIST, new Runnable() {
                    @Override
                    public void run() {
                        notifyAddToBlackList(resCode, uid);
                    }
                });
                mWorker.post(task);
                queryBuddyList(true);
            }
        } else {
            notifyAddToBlackList(resCode, uid);
        }
    }

    /**
     * On success the roster row is deleted and listeners are told once that write runs. On failure
     * they are told at once.
     */
    public void onRemoveFromBlackListRes(final int resCode, final long uid) {
        if (resCode == 0) {
            DBDeleteBuddyTask task = new DBDeleteBuddyTask(this, uid, new Runnable() {
                @Override
                public void run() {
                    notifyRemoveFromBlackList(resCode, uid);
                }
            });
            mWorker.post(task);
        } else {
            notifyRemoveFromBlackList(resCode, uid);
        }
    }

    /**
     * Successful non-empty replies are written on the worker and cached with one shared stamp;
     * this path sends no notification from here. Anything else, including code 0 with an empty
     * map, goes to notifyQueryUInfo, which reports a null or empty map as code 1.
     */
    public synchronized void onQueryUInfoRes(final int rescode, HashMap<Long, UInfoSDK.UInfoItem> uinfos, boolean isBatchCallBack) {
        if (rescode == 0 && uinfos != null && !uinfos.isEmpty()) {
            DBQueryUInfoTask task = new DBQueryUInfoTask(this, uinfos, isBatchCallBack);
            mWorker.post(task);
            long stamp = System.currentTimeMillis();
            for (UInfoSDK.UInfoItem uinfo : uinfos.values()) {
                // Null items and uid 0 are not cached, because checkUInfoQueryNeed looks entries
                // up by uid.
                if (uinfo == null || uinfo.uid == 0) {
                    continue;
                }
                mQueryUInfos.put(uinfo.uid, uinfo);
                mQueryUInfoStamps.put(uinfo.uid, stamp);
            }
        } else {
            notifyQueryUInfo(rescode, uinfos, isBatchCallBack);
        }
    }

    /**
     * Array counterpart of onQueryUInfoRes. A failure or a null array produces no callback here.
     */
    public synchronized void onQueryUInfoBatchRes(final int rescode, UInfoSDK.UInfoItem[] uinfos) {
        if (rescode == 0 && uinfos != null) {
            DBQueryUInfoBatchTask task = new DBQueryUInfoBatchTask(this, uinfos);
            mWorker.post(task);
            long stamp = System.currentTimeMillis();
            for (int i = 0; i < uinfos.length; i++) {
                UInfoSDK.UInfoItem uinfo = uinfos[i];
                if (uinfo == null || uinfo.uid == 0) {
                    continue;
                }
                mQueryUInfos.put(uinfo.uid, uinfo);
                mQueryUInfoStamps.put(uinfo.uid, stamp);
            }
        }
    }

    /**
     * Calls the SDK's single listener directly on the calling thread, not mCallbacks through the
     * worker. Nothing happens when there is no such listener.
     */
    public synchronized void onSearchUInfoRes(final int rescode, UInfoSDK.UInfoItem[] uinfos) {
        if (mSDK.getListener() != null) {
            mSDK.getListener().onSearchUInfoRes(rescode, uinfos);
        }
    }

    /**
     * Takes the same direct path as onSearchUInfoRes, separate from the worker-based
     * notifyUpdateMyInfo.
     */
    public synchronized void onUpdateMyInfoRes(final int rescode, UInfoSDK.UInfoItem uinfo) {
        if (mSDK.getListener() != null) {
            mSDK.getListener().onUpdateMyInfoRes(rescode, uinfo);
        }
    }

    /**
     * To set several configs
     */
    public void setConfigs(ArrayList<UConfigItem> items) {
        // Sends all items in one request, with no checks on the list.
        UConfigBatchSetTask task = new UConfigBatchSetTask(this, mMyUid, mSDK.getLoginSDK().getAppid(),
                (byte) 1, mSDK.getLoginSDK().getCookie(), items);

        AsyncExecutor.getInstance().post(task);
    }

    /**
     * Single-key counterpart of setConfigs; onSetConfigRes stores the value when a success code
     * arrives.
     */
    public synchronized void setConfig(String key1, String key2, String value) {
        UConfigSetTask task = new UConfigSetTask(this, mMyUid, mSDK.getLoginSDK().getAppid(), (byte) 1,
                mSDK.getLoginSDK().getCookie(), key1, key2, value);

        AsyncExecutor.getInstance().post(task);
    }

    /**
     * The delete task receives only the two keys, while the set tasks here also get uid, appid and
     * cookie.
     */
    public synchronized void deleteConfig(String key1, String key2) {
        UConfigDeleteTask task = new UConfigDeleteTask(this, key1, key2);

        AsyncExecutor.getInstance().post(task);
    }

    /**
     * To get from config local configs
     */
    public synchronized String getConfig(String key1, String key2) {
        // Reads the local config table on the calling thread. Returns null when the table or the
        // key pair is absent.
        if (DBService.getInstance().getUConfigTable() != null) {
            UConfigItem config = DBService.getInstance().getUConfigTable().getConfig(key1, key2);
            if (config != null) {
                return config.value;
            }
        }
        return null;
    }

    public synchronized void queryConfig(long uid) {
        // Unlike the star list, the 30 second hold starts when the request is sent, so a failed
        // query is not retried for 30 seconds. A call held by this check is only logged.
        if (mQueryUConfigStamp != 0 && System.currentTimeMillis() - mQueryUConfigStamp <= 30 * 1000) {
            UInfoLog.log("UInfoMgr.queryConfig, ignore because just queried");
            return;
        }

        // The stored version is read from preferences; it is null when none is stored.
        String ver = USharedPreference.getInstance().getString("uconf_version", null);
        UConfigQueryTask task = new UConfigQueryTask(this, uid, mSDK.getLoginSDK().getAppid(),
                (byte) 1, mSDK.getLoginSDK().getCookie(), ver);
        AsyncExecutor.getInstance().post(task);

        mQueryUConfigStamp = System.currentTimeMillis();
    }

    /**
     * On success a config item is built from the three values and stored on the worker, with no
     * notification from here. On failure listeners get the values back with the code.
     */
    public synchronized void onSetConfigRes(final int res, final String key1, final String key2, final String value) {
        if (res != 0) {
            notifySetConfigRes(res, key1, key2, value);
            return;
        }

        UConfigItem item = new UConfigItem();
        item.key1 = key1;
        item.key2 = key2;
        item.value = value;

        DBSetConfigTask task = new DBSetConfigTask(this, item);
        mWorker.post(task);
    }

    /**
     * Same shape as onSetConfigRes, for deletion.
     */
    public synchronized void onDeleteConfigRes(final int res, final String key1, final String key2) {
        if (res != 0) {
            notifyDeleteConfigRes(res, key1, key2);
            return;
        }

        DBDeleteConfigTask task = new DBDeleteConfigTask(this, key1, key2);
        mWorker.post(task);
    }

    /**
     * On success listeners get code 0 and the same list once the batch write has run.
     */
    public void onSetConfigsRes(final int res, final ArrayList<UConfigItem> items) {
        if (res != 0) {
            notifySetConfigsRes(res, items);
            return;
        }
        final ArrayList<UConfigItem> fitems = items;
        DBBatchAddConfigTask task = new DBBatchAddConfigTask(items, new Runnable() {
            @Override
            public void run() {
                notifySetConfigsRes(0, fitems);
            }
        });
        mWorker.post(task);
    }

    /**
     * A successful reply replaces the stored configs together with its version on the worker. A
     * failure, or success with a null list, goes to listeners.
     */
    public synchronized void onQueryConfigRes(final int res, final String ver, final ArrayList<UConfigItem> ucfgs) {
        if (res == 0 && ucfgs != null) {
            DBReplaceConfigTask task = new DBReplaceConfigTask(this, ver, ucfgs);
            mWorker.post(task);
        } else {
            notifyQueryConfigRes(res, ucfgs);
        }
    }

    /**
     * As in every notify method, listeners are called from a runnable posted to mWorker, not on
     * the caller's thread.
     */
    public synchronized void notifySetConfigRes(final int res, final String key1, final String key2, final String value) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                // mCallbacks is read when the runnable runs, not when it was posted, so a listener
                // registered in between is included.
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onSetConfigRes(res, key1, key2, value);
                    }
                }
            }
        });
    }

    public synchronized void notifyDeleteConfigRes(final int res, final String key1, final String key2) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onDeleteConfigRes(res, key1, key2);
                    }
                }
            }
        });
    }

    public void notifySetConfigsRes(final int res, final ArrayList<UConfigItem> items) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onSetConfigsRes(res, items);
                    }
                }
            }
        });
    }

    /**
     * The log records the list size, with 0 for a null list.
     */
    public void notifyQueryConfigRes(final int res, final ArrayList<UConfigItem> ucfgs) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                UInfoLog.log("UInfoMgr.notifyQueryConfigRes, res=" + res + ", ucfgs.size=" + (ucfgs == null ? 0 : ucfgs.size()));
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onQueryConfigRes(res, ucfgs);
                    }
                }
            }
        });
    }

    /**
     * When called from onQueryBuddyList, buddylist is the roster read back from the table.
     */
    public synchronized void notifyQueryBuddyList(final int rescode, final ArrayList<RosterItem> buddylist) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onGetBuddyList(rescode, buddylist);
                    }
                }
            }
        });
    }

    /**
     * Also called directly from addBuddy with code 0 when peer is already a buddy.
     */
    public synchronized void notifyAddBuddy(final int rescode, final long uid) {
        final int fres = rescode;
        final long fuid = uid;
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onAddBuddyRes(fres, fuid);
                    }
                }
            }
        });
    }

    /**
     * Also called from deleteBuddy with code 0 when peer is not a buddy, and from onDeleteBuddyRes
     * on failure.
     */
    public synchronized void notifyDeleteBuddy(final int rescode, final long uid) {
        final int fres = rescode;
        final long fuid = uid;
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onDeleteBuddyRes(fres, fuid);
                    }
                }
            }
        });
    }

    //EXTEND_INFO start
    public synchronized void notifyQueryCompanyUInfo(final int rescode, final HashMap<Long, String> extendInfos , final boolean isBatchCallback) {
        // Batch mode makes one call per listener with the whole map: code 1 and null for a null or
        // empty map, else 0. Single mode makes one onQueryCompanyInfoRes per uid, and a null value
        // gives (1, 0, null) without the uid. Example: {5: "a", 7: null} yields (0, 5, "a") and
        // (1, 0, null) in HashMap order. The codes come only from the map contents; rescode is not
        // passed on.
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        if (isBatchCallback) {
                            if (extendInfos == null || extendInfos.isEmpty()) {
                                listener.onBatchQueryCompanyUInfoRes(1, null);
                            } else {
                                listener.onBatchQueryCompanyUInfoRes(0, extendInfos);
                            }
                        }  else {
                            if (extendInfos == null || extendInfos.isEmpty()) {
                                listener.onQueryCompanyInfoRes(1, 0, null);
                            } else {

                                Iterator<Long> it_u = extendInfos.keySet().iterator();
                                while (it_u.hasNext()) {
                                    long uid = it_u.next();

                                    if (extendInfos.get(uid) == null) {
                                        listener.onQueryCompanyInfoRes(1, 0, null);
                                    } else {
                                        listener.onQueryCompanyInfoRes(0, uid, extendInfos.get(uid));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }
    //EXTEND_INFO end

    public synchronized void notifyQueryUInfo(final int rescode, final HashMap<Long, UInfoSDK.UInfoItem> uinfos, final boolean isBatchCallback) {
        // In batch mode a non-empty map goes out with the given code, else code 1 with null. In
        // single mode each uid gets its own callback: the given code, or code 1 with that uid when
        // its value is null. A null or empty map gives (1, 0, null). Example: code 0 with {5:
        // item, 7: null} gives (0, 5, item) and (1, 7, null).
        final int fres = rescode;
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        if (isBatchCallback) {
                            if (uinfos == null || uinfos.isEmpty()) {
                                listener.onBatchQueryUInfoRes(1, null);
                            } else {
                                listener.onBatchQueryUInfoRes(fres, uinfos);
                            }
                        }  else {
                            if (uinfos == null || uinfos.isEmpty()) {
                                listener.onQueryUInfoRes(1, 0, null);
                            } else {

                                Iterator<Long> it_u = uinfos.keySet().iterator();
                                while (it_u.hasNext()) {
                                    long uid = it_u.next();

                                    if (uinfos.get(uid) == null) {
                                        listener.onQueryUInfoRes(1, uid, null);
                                    } else {
                                        listener.onQueryUInfoRes(fres, uid, uinfos.get(uid));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Broadcasts search results to every registered listener, whereas onSearchUInfoRes goes to the
     * SDK's single listener.
     */
    public synchronized void notifySearchBuddy(final int rescode, final UInfoSDK.UInfoItem[] uinfos) {
        final int fres = rescode;
        final UInfoSDK.UInfoItem[] fuinfos = uinfos;
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onSearchUInfoRes(fres, fuinfos);
                    }
                }
            }
        });
    }

    public synchronized void notifyUpdateUInfo(final int rescode, final UInfoSDK.UInfoItem[] uinfos) {
        final int fres = rescode;
        final UInfoSDK.UInfoItem[] fuinfos = uinfos;
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onUpdateUInfoRes(fres, fuinfos);
                    }
                }
            }
        });
    }

    /**
     * Called with the stored own info after a successful save, or with null when the upload failed
     * or no own info is stored.
     */
    public synchronized void notifyUpdateMyInfo(final int rescode, final UInfoSDK.UInfoItem uinfo) {
        final int fres = rescode;
        final UInfoSDK.UInfoItem fuinfo = uinfo;
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onUpdateMyInfoRes(fres, fuinfo);
                    }
                }
            }
        });
    }

    public synchronized void notifyUpdateMyPortraitRes(final int rescode) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onUpdateMyPortraitRes(rescode);
                    }
                }
            }
        });
    }

    /**
     * item may be null, as sent by remarkBuddy for a peer that is not a buddy.
     */
    public synchronized void notifyUpdateRoster(final int rescode, final RosterItem item) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onUpdateRosterInfoRes(rescode, item);
                    }
                }
            }
        });
    }

    public synchronized void notifyUpdateMyExtendInfo(final int rescode, final Map<String, Object> map) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onUpdateMyExtendInfo(rescode, map);
                    }
                }
            }
        });
    }

    public synchronized void notifyRemoveMyExtendInfo(final int rescode, final String key) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onRemoveMyExtendInfo(rescode, key);
                    }
                }
            }
        });
    }

    public synchronized void notifyAddToBlackList(final int resCode, final long uid) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onAddToBlackListRes(resCode, uid);
                    }
                }
            }
        });
    }

    public synchronized void notifyRemoveFromBlackList(final int resCode, final long uid) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onRemoveFromBlackListRes(resCode, uid);
                    }
                }
            }
        });
    }

    public synchronized void notifyLocalSearchUInfo(final String searchKey, final List<UInfoSDK.UInfoItem> list) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onLocalSearchUInfo(searchKey, list);
                    }
                }
            }
        });
    }

    /**
     * Code 1 with a null list also comes from a call held by the 30 second window in
     * queryStarList.
     */
    public synchronized void notifyQueryStarList(final int resCode, final List<StarItem> list) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onQueryStarListRes(resCode, list);
                    }
                }
            }
        });
    }
    /**
     * The listener takes its arguments in a different order: code, star flag, then list.
     */
    public synchronized void notifyStarSetRes(final int resCode, final List<Long> list, final boolean setStar) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                Iterator<UInfoSDK.IUInfoListener> it = mCallbacks.iterator();
                while (it.hasNext()) {
                    UInfoSDK.IUInfoListener listener = it.next();
                    if (listener != null) {
                        listener.onStarSetRes(resCode, setStar, list);
                    }
                }
            }
        });
    }

    /**
     * Takes effect at the next successful login.
     */
    public synchronized void setAutoQueryBuddyList(boolean autoQuery) {
        mAutoQueryBuddyList = autoQuery;
    }

    //SDK and Worker
    public UInfoSDK getSDK() {
        return mSDK;
    }

    public UInfoWorker getWorker() {
        return mWorker;
    }

    /**
     * The setters change the identity used by later requests without reopening the database; only
     * init ties the database to a uid and appid.
     */
    public void setMyUid(long uid) {
        mMyUid = uid;
    }

    public long getMyUid() {
        return mMyUid;
    }

    public void setAppid(short appid) {
        mAppid = appid;
    }

    public short getAppid() {
        return mAppid;
    }

    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    public String getCookie() {
        return mCookie;
    }

    /**
     * Sets the context and runs the database upgrade for the given pair. It does not depend on
     * init and does not touch mDBReady.
     */
    public void upgradeDB(long uid, short appid, DBUpgradeListener listener) {
        DBService.getInstance().setContext(mSDK.getContext());
        DBService.getInstance().upgradeDB(uid, appid, listener);
    }

    @Override
    public synchronized void onConnected() {
        UInfoLog.log("UInfoMgr.onConnected");
    }

    @Override
    public synchronized void onConnecting() {

    }

    @Override
    public synchronized void onDisconnected() {
        UInfoLog.log("UInfoMgr.onDisConnected");
    }

    @Override
    public synchronized void onLoginRes(int res, long uid, int cid, String cookie, String lastDeviceData) {
        UInfoLog.log("UInfoMgr.onLoginRes, res=" + res + ", uid=" + uid);
        // On success the SDK's init runs first. Then own info is queued, with the own uid skipping
        // the throttle; the buddy list is requested unforced when auto-query is on; and configs
        // are queried. A failed login does nothing. All of these calls lock this manager, and
        // Java's locks are reentrant, so nesting them here works.
        if (res == 0) {
            mSDK.init(uid);
            queryUInfo(uid);
            if (mAutoQueryBuddyList) {
                queryBuddyList(false);
            }
            queryConfig(uid);
        }
    }

    @Override
    public synchronized void onKickoff(long uid, int reason) {

    }

    @Override
    public synchronized void onLogoff(boolean send) {
        UInfoLog.log("UInfoMgr.onLogoff");
    }
    
    @Override
    public synchronized void onProto(int uri, byte[] buf) {

    }

    /**
     * Binding changes own info, so it is queried again; events for another uid are only logged.
     */
    @Override
    public void onBoundCorp(long uid, int newCorpCid, String cname) {
        if (uid == mMyUid) {
            queryUInfo(getMyUid());
        } else {
            UInfoLog.error("UinfoMgr.onBoundCorp, uid != current uid");
        }
    }

    /**
     * Same as onBoundCorp, for unbinding.
     */
    @Override
    public void onUnboundCorp(long uid, int lastCorpCid, String cname) {
        if (uid == mMyUid) {
            queryUInfo(getMyUid());
        } else {
            UInfoLog.error("UinfoMgr.onUnboundCorp, uid != current uid");
        }
    }

    @Override
    public void onSStampDelta(long delta) {

    }

    @Override
    public void onCidChange(long uid, int oldCid, int newCid) {

    }
}
