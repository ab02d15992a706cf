/*
 * Runs the public-account operations for one PubMgr: profile pulls, menus, subscribe and
 * unsubscribe, keep/unkeep and star/unstar of system accounts, and the subscribe and system lists.
 * A request builds a network task that holds this helper and posts it to AsyncExecutor. The task
 * reports back through the matching on...Res method, which posts any database write to PubWorker
 * and, in most cases, the listener callback as well. List pulls and menu queries can answer from
 * the local database instead. The lists do so within 60 minutes of the last successful pull unless
 * forced, and a menu within 10 seconds of its last successful fetch. Those timestamps are the only
 * state kept across calls.
 */
package com.sankuai.xm.pub.helper;

import android.text.TextUtils;

import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.pub.PubInfoItem;
import com.sankuai.xm.pub.PubListItem;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMenu;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubSharedPreference;
import com.sankuai.xm.pub.PubWorker;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.db.task.DBAddPubInfoTask;
import com.sankuai.xm.pub.db.task.DBAddPubMenuTask;
import com.sankuai.xm.pub.db.task.DBQuerySubscribeListTask;
import com.sankuai.xm.pub.db.task.DBQuerySysPubListTask;
import com.sankuai.xm.pub.db.task.DBStarSysPubTask;
import com.sankuai.xm.pub.db.task.DBSubscribeTask;
import com.sankuai.xm.pub.db.task.DBUnsubscribeTask;
import com.sankuai.xm.pub.http.task.ClickPubMenuTask;
import com.sankuai.xm.pub.http.task.KeepSysPubTask;
import com.sankuai.xm.pub.http.task.PullPubInfoTask;
import com.sankuai.xm.pub.http.task.PullPubMenuTask;
import com.sankuai.xm.pub.http.task.PullSubscribeListTask;
import com.sankuai.xm.pub.http.task.PullSysPubListTask;
import com.sankuai.xm.pub.http.task.StarSysPubTask;
import com.sankuai.xm.pub.http.task.SubscribePubTask;
import com.sankuai.xm.pub.http.task.UnkeepSysPubTask;
import com.sankuai.xm.pub.http.task.UnstarSysPubTask;
import com.sankuai.xm.pub.http.task.UnsubscribePubTask;
import com.sankuai.xm.pub.task.CBOnQueryPubInfoResTask;

import java.util.ArrayList;

public class PubInfoHelper {

    /**
     * Supplies the current uid, the login appid and cookie sent with each request, and the
     * listener that receives every result.
     */
    private PubMgr mPubMgr = null;

    /**
     * Set only after a successful subscribe list pull. While it is 0, the subscribe list pull
     * always goes to the server.
     */
    private long mQuerySubscribeStamp = 0;
    /**
     * Set only after a successful sys-pub list pull. While it is 0, the sys-pub list pull always
     * goes to the server.
     */
    private long mQuerySysPubStamp = 0;
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000, shared by both list pulls.
     */
    private static final long QUERY_INTERVAL = 60*60*1000; //60 min


    public PubInfoHelper(PubMgr mgr) {
        mPubMgr = mgr;
    }

    public PubMgr getPubMgr() {
        return mPubMgr;
    }


    //pullPubInfo请求服务器拉取公众号资料
    public void pullPubInfo(long pubUid, long myUid, short appid, String token) {
        // Device type is fixed at 1, as in the other request methods except the two menu ones,
        // which take it as a parameter; the reply arrives through onPullPubInfoRes.
        final byte devicetype = 1;
        PullPubInfoTask task = new PullPubInfoTask(this, pubUid, myUid, appid, devicetype, token);
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * The profile is stored only when res is 0 and an item came back, but the callback task is
     * posted in every case, so callers also hear of failures, possibly with a null item.
     */
    public void onPullPubInfoRes(int res, long pubUid, PubInfoItem pubInfo) {
        if (res == 0 && pubInfo != null) {
            DBAddPubInfoTask dbtask = new DBAddPubInfoTask(pubInfo);
            PubWorker.getInstance().post(dbtask);
        }
        CBOnQueryPubInfoResTask cbTask = new CBOnQueryPubInfoResTask(mPubMgr, res, pubUid, pubInfo);
        PubWorker.getInstance().post(cbTask);
    }





    //查询公众号菜单先查询本地，查询失败，请求服务器
    public void queryPubMenu(long pubUid, long myUid, short appid, byte devicetype, String token) {
        // Unlike the list stamps, this one lives in shared preferences under a key per account,
        // and 0 means no successful fetch yet. Example: fetched at t and queried at t + 4000 ms,
        // the stored menu is returned; at t + 12000 ms the server is asked. The local read runs on
        // the calling thread, and a null list falls through to the server.
        long stamp = PubSharedPreference.getInstance().getLong("pub_menu_query_stamp_"+pubUid, 0);
        //先检查上次查询时间
        if(stamp != 0 && (System.currentTimeMillis() - stamp) < 10000){ //10 sec
            ArrayList<PubMenu> menuList = DBService.getInstance().getPubMenuTable().getPubMenu(pubUid);
            if (menuList != null) {
                PubLog.log("PubInfoHelper.queryPubMenu, queryStamp < 10 sec");
                notifyQueryPubMenuRes(0, pubUid, menuList);
                return;
            }
        }

        PullPubMenuTask task = new PullPubMenuTask(this, pubUid, myUid, appid, devicetype, token);
        AsyncExecutor.getInstance().post(task);
    }

    //上报公众号菜单点击，请求服务器完成
    public void clickPubMenu(long pubUid, String action, long myUid, short appid, byte devicetype, String token) {
        // The reply, possibly carrying a new action, is relayed unchanged by onClickPubMenuRes.
        ClickPubMenuTask task = new ClickPubMenuTask(this, pubUid, action, myUid, appid, devicetype, token);
        AsyncExecutor.getInstance().post(task);
    }

    /**
     * A failure code or an empty body notifies the listener with a null list. On success nothing
     * is notified from here: the JSON goes to DBAddPubMenuTask together with the manager, and then
     * the 10-second stamp is written for this account.
     */
    public void onQueryPubMenuRes(int res, long pubUid, String json) {
        if (res != 0) {
            notifyQueryPubMenuRes(res, pubUid, null);
            return;
        }
        if (json == null || TextUtils.isEmpty(json)) {
            notifyQueryPubMenuRes(res, pubUid, null);
            return;
        }

        DBAddPubMenuTask task = new DBAddPubMenuTask(mPubMgr, pubUid, json);
        PubWorker.getInstance().post(task);

        // The stamp is taken when the reply is handled, once the database task has been posted,
        // not once it has finished.
        long stamp = System.currentTimeMillis();
        android.content.SharedPreferences.Editor pref = PubSharedPreference.getInstance().putLong("pub_menu_query_stamp_"+pubUid, stamp);
        PubSharedPreference.apply(pref);
    }

    //上报公众号菜单反馈应答
    public void onClickPubMenuRes(int res, long pubUid, String newaction) {
        notifyClickPubMenuRes(res, pubUid, newaction);
    }


    //订阅公众号，请求服务器完成
    public void subscribe(long pubUid) {
        // Uid and credentials are read from the manager at call time, so they follow the current
        // login; unsubscribe, keepSysPub, unkeepSysPub and starSysPub gather them the same way.
        long myUid = mPubMgr.getMyUid();
        short appid = mPubMgr.getSDK().getLoginSDK().getAppid();
        String token = mPubMgr.getSDK().getLoginSDK().getCookie();
        final byte devicetype = 1;

        SubscribePubTask task = new SubscribePubTask(this, pubUid, myUid, appid, devicetype, token);
        AsyncExecutor.getInstance().post(task);
    }

    //取消订阅公众号，请求服务器完成
    public void unsubscribe(long pubUid) {
        long myUid = mPubMgr.getMyUid();
        short appid = mPubMgr.getSDK().getLoginSDK().getAppid();
        String token = mPubMgr.getSDK().getLoginSDK().getCookie();
        final byte devicetype = 1;

        UnsubscribePubTask task = new UnsubscribePubTask(this, pubUid, myUid, appid, devicetype, token);
        AsyncExecutor.getInstance().post(task);
    }


    //服务器同步订阅结果
    public void onSubscribeRes(int res, long pubUid) {
        // On success the account is stored with type 2, the value the subscribe list reads back,
        // and the list is pulled with force so the 60-minute window cannot serve the old list. The
        // listener gets res either way.
        if (res == 0) {
            DBSubscribeTask dbTask = new DBSubscribeTask(pubUid, 2);
            PubWorker.getInstance().post(dbTask);

            pullSubscribeList(mPubMgr.getMyUid(), true);
        }
        final int fres = res;
        final long fpubId = pubUid;

        PubWorker.getInstance().post(new Runnable() {
            public void run() {
                mPubMgr.getSDK().getListener().onSubscribeRes(fres, fpubId);
            }
        });
    }

    //服务器同步取消订阅结果
    public void onUnsubscribeRes(int res, long pubUid) {
        // The local row is removed only on success, while the listener gets res regardless; unlike
        // onSubscribeRes, no list pull follows.
        if (res == 0) {
            DBUnsubscribeTask dbTask = new DBUnsubscribeTask(pubUid);
            PubWorker.getInstance().post(dbTask);
        }
        final int fres = res;
        final long fpubId = pubUid;

        PubWorker.getInstance().post(new Runnable() {
            public void run() {
                mPubMgr.getSDK().getListener().onUnsubscribeRes(fres, fpubId);
            }
        });
    }







    //拉取公众号订阅列表，先从本地获取，获取失败再请求服务器
    public void pullSubscribeList(long uid, boolean force) {
        // A zero uid is answered with code 1 and a null list before any database or network work.
        if(uid == 0) {
            notifyQuerySubscribeList(1, null); //param error
            return;
        }

        // Example: a last successful pull 30 minutes ago gives delta 1,800,000 < 3,600,000, so
        // type-2 rows from the database answer the call. Passing force, or a stamp still at 0,
        // skips this.
        if (!force && mQuerySubscribeStamp != 0) {
            long now = System.currentTimeMillis();
            long delta = now - mQuerySubscribeStamp;
            if (delta < QUERY_INTERVAL) {
                ArrayList<PubListItem> sublist = DBService.getInstance().getPubSubscribeTable().getSubscribeList(2);
                notifyQuerySubscribeList(0, sublist);
                return;
            }
        }

        // The stored list version goes with the request and is null when none was saved; the
        // version in the reply is handed to the database task in onPullSubscribeListRes.
        String ver = PubSharedPreference.getInstance().getString("subscribe_list_version", null);
        short appid = mPubMgr.getSDK().getLoginSDK().getAppid();
        String token = mPubMgr.getSDK().getLoginSDK().getCookie();
        final byte devicetype = 1;

        PullSubscribeListTask task = new PullSubscribeListTask(this, uid, appid, devicetype, token, ver);
        AsyncExecutor.getInstance().post(task);

    }

    /**
     * Success needs res 0 and a non-null list; the stamp then restarts the 60-minute window, and
     * the listener gets the server list at once rather than after the database task. A res of 0
     * with a null list is passed on as res 0 with null. A failure leaves any earlier stamp in
     * place.
     */
    public void onPullSubscribeListRes(int res, String ver, ArrayList<PubListItem> sublist) {
        PubLog.log("PubInfoHelper.onPullSubscribeListRes, res=" + res + ", size=" + (sublist == null ? 0 : sublist.size()));
        if (res == 0 && sublist != null) {
            mQuerySubscribeStamp = System.currentTimeMillis();

            DBQuerySubscribeListTask task = new DBQuerySubscribeListTask(mPubMgr, ver, sublist);
            PubWorker.getInstance().post(task);

            notifyQuerySubscribeList(0, sublist);
        }
        else {
            notifyQuerySubscribeList(res, null);
        }

    }




    //拉取星标公众号列表，先从本地获取，获取失败再请求服务器
    public void pullSysPubList(long uid, boolean force) {
        if(uid == 0) {
            notifyQuerySysPubList(1, null); //param error
            return;
        }

        // This checks mQuerySysPubStamp, so only a successful sys pub list pull opens its
        // 60 min window.
        if (!force && mQuerySysPubStamp != 0) {
            long now = System.currentTimeMillis();
            long delta = now - mQuerySysPubStamp;
            if (delta < QUERY_INTERVAL) {
                // Type 1 rows form the system list, matching what onKeepSysPubRes writes.
                ArrayList<PubListItem> sublist = DBService.getInstance().getPubSubscribeTable().getSubscribeList(1);
                notifyQuerySysPubList(0, sublist);
                return;
            }
        }

        String ver = PubSharedPreference.getInstance().getString("sys_pub_list_version", null);
        short appid = mPubMgr.getSDK().getLoginSDK().getAppid();
        String token = mPubMgr.getSDK().getLoginSDK().getCookie();
        final byte devicetype = 1;

        PullSysPubListTask task = new PullSysPubListTask(this, uid, appid, devicetype, token, ver);
        AsyncExecutor.getInstance().post(task);

    }

    /**
     * Mirrors onPullSubscribeListRes, but sets mQuerySysPubStamp and hands the list to
     * DBQuerySysPubListTask.
     */
    public void onPullSysPubListRes(int res, String ver, ArrayList<PubListItem> sublist) {

        PubLog.log("PubInfoHelper.onPullSysPubListRes, res=" + res + ", size=" + (sublist == null ? 0 : sublist.size()));

        if (res == 0 && sublist != null) {
            mQuerySysPubStamp = System.currentTimeMillis();

            DBQuerySysPubListTask task = new DBQuerySysPubListTask(mPubMgr, ver, sublist);
            PubWorker.getInstance().post(task);
            notifyQuerySysPubList(0, sublist);
        }
        else {
            notifyQuerySysPubList(res, null);
        }

    }


    //加心星标公众号
    public void keepSysPub(long pubUid) {
        // The result comes back through onKeepSysPubRes.
        long myUid = mPubMgr.getMyUid();
        short appid = mPubMgr.getSDK().getLoginSDK().getAppid();
        String token = mPubMgr.getSDK().getLoginSDK().getCookie();
        final byte devicetype = 1;

        KeepSysPubTask task = new KeepSysPubTask(this, pubUid, myUid, appid, devicetype, token);
        AsyncExecutor.getInstance().post(task);
    }

    //取消加心星标公众号
    public void unkeepSysPub(long pubUid) {
        long myUid = mPubMgr.getMyUid();
        short appid = mPubMgr.getSDK().getLoginSDK().getAppid();
        String token = mPubMgr.getSDK().getLoginSDK().getCookie();
        final byte devicetype = 1;

        UnkeepSysPubTask task = new UnkeepSysPubTask(this, pubUid, myUid, appid, devicetype, token);
        AsyncExecutor.getInstance().post(task);
    }


    //服务器同步订阅结果
    public void onKeepSysPubRes(int res, long pubUid) {
        // Success stores the account with type 1 and pulls the system list with force, bypassing
        // its 60-minute window.
        if (res == 0) {
            DBSubscribeTask dbTask = new DBSubscribeTask(pubUid, 1);
            PubWorker.getInstance().post(dbTask);
            pullSysPubList(mPubMgr.getMyUid(), true);
        }
        final int fres = res;
        final long fpubId = pubUid;

        PubWorker.getInstance().post(new Runnable() {
            public void run() {
                mPubMgr.getSDK().getListener().onKeepSysPubRes(fres, fpubId);
            }
        });
    }

    //服务器同步取消订阅结果
    public void onUnkeepSysPubRes(int res, long pubUid) {
        // Uses the same DBUnsubscribeTask as onUnsubscribeRes, and no list pull follows.
        if (res == 0) {
            DBUnsubscribeTask dbTask = new DBUnsubscribeTask(pubUid);
            PubWorker.getInstance().post(dbTask);
        }
        final int fres = res;
        final long fpubId = pubUid;

        PubWorker.getInstance().post(new Runnable() {
            public void run() {
                mPubMgr.getSDK().getListener().onUnKeepSysPubRes(fres, fpubId);
            }
        });
    }



    /**
     * Each direct listener call in this class is posted to PubWorker, so the listener runs there
     * and not on the thread that produced the result; the arguments are captured as finals for the
     * runnable.
     */
    public void notifyQuerySubscribeList(final int res, final ArrayList<PubListItem> sublist) {
        PubWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PubInfoHelper.this.mPubMgr.getSDK().getListener().onQuerySubscribeListRes(res, sublist);
            }
        });
    }


    public void notifyQuerySysPubList(final int res, final ArrayList<PubListItem> sublist) {
        PubWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PubInfoHelper.this.mPubMgr.getSDK().getListener().onQuerySysPubListRes(res, sublist);
            }
        });
    }





    public void notifyQueryPubMenuRes(final int res, final long pubUid, final ArrayList<PubMenu> menuList) {
        PubWorker.getInstance().post(new Runnable() {
            public void run() {
                PubInfoHelper.this.mPubMgr.getSDK().getListener().onQueryPubMenuRes(res, pubUid, menuList);
            }
        });
    }

    public void notifyClickPubMenuRes(final int res, final long pubUid, final String newaction) {
        PubWorker.getInstance().post(new Runnable() {
            public void run() {
                PubInfoHelper.this.mPubMgr.getSDK().getListener().onClickPubMenuRes(res, pubUid, newaction);
            }
        });
    }


    //星标或取消星标系统公众号
    public void starSysPub(long pubUid, boolean star) {
        // These two tasks take their arguments in a different order from the other request tasks:
        // token before devicetype, and pubUid last.
        long myUid = mPubMgr.getMyUid();
        short appid = mPubMgr.getSDK().getLoginSDK().getAppid();
        String token = mPubMgr.getSDK().getLoginSDK().getCookie();
        final byte devicetype = 1;
        if (star) {
            StarSysPubTask task = new StarSysPubTask(this, myUid, appid, token, devicetype, pubUid);
            AsyncExecutor.getInstance().post(task);
        }
        else {
            UnstarSysPubTask task = new UnstarSysPubTask(this, myUid, appid, token, devicetype, pubUid);
            AsyncExecutor.getInstance().post(task);

        }
    }

    /**
     * The database row changes only when res is 0, but the item is read from the table at once on
     * the calling thread, before that posted task can run. Its star field is then set to the
     * requested value here, whatever res is, and this copy goes to the listener. Example: star
     * true gives the listener an item with star 1.
     */
    public void onStarSysPubRes(int res, final long pubUid, boolean star) {
        final int fres = res;
        if (res == 0) {
            DBStarSysPubTask dbTask = new DBStarSysPubTask(pubUid, star);
            PubWorker.getInstance().post(dbTask);
        }
        PubListItem listItem = DBService.getInstance().getPubSubscribeTable().getSubscribeItem(pubUid);
        listItem.star = star ? 1 : 0;

        final PubListItem finalItem = listItem;
        PubWorker.getInstance().post(new Runnable() {
            public void run() {
                PubInfoHelper.this.mPubMgr.getSDK().getListener().onStarSysPubRes(fres, finalItem);
            }
        });
    }
}
