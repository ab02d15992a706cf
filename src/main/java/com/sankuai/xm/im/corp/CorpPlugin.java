/*
 * Keeps the logged-in user's corporation (cid and name) in preferences keyed by uid and reacts to
 * corp changes from two sources. updateCorp compares the cid parsed from user info with the stored
 * one, while handlePacket dispatches bind and unbind packets. On a change, the code leaves the
 * current corp, saves the new corporation and notifies every registered CorpChangeListener. The
 * isLogInfoChange flag is true only for user-info changes. The packet paths also relogin before
 * saving.
 */
package com.sankuai.xm.im.corp;

import android.content.SharedPreferences;

import com.sankuai.xm.base.Prefs;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.login.LoginManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CorpPlugin {


    /**
     * Guarded by this object's monitor when copied in notifyListeners; created empty by the
     * constructor.
     */
    private Set<CorpChangeListener> listeners = null;

    static {
        com.meituan.android.paladin.b.a("478b9f079e322f4f1c42c998ea08b0fa");
    }

    public CorpPlugin() {
        listeners = new HashSet<>();
    }


    /**
     * Example: stored cid 5 and uinfo {"cid":7} make isCorpChanged true, so user data is cleared,
     * the old corp is left, listeners get 5→7 with isLogInfoChange true, and 7 is saved.
     */
    public void updateCorp(long uid, String uinfo) {
        int newCid = CorpUtils.parseCid(uinfo);
        boolean isChanged = CorpUtils.isCorpChanged(uid, newCid);

        if (isChanged) {
            DBProxy.getInstance().clearUserData(uid, true, null);
            IMClient.getInstance().leaveCorp(CorpIdStore.getCurrentCorpId());
            //通知外部监听事件
            Corporation oldCorp = getCorporation(uid);
            Corporation newCorp = Corporation.create(newCid, "");
            notifyListeners(uid, oldCorp, newCorp, true);

            setCorporation(uid, newCorp); //保存cid,cname
        } else {
            // With no stored cid, isCorpChanged is false, so this records the first cid seen for
            // the uid, even -1 when uinfo had none.
            if (Prefs.getPreferences().getInt(CORP_ID_KEY + "_" + uid, -1) == -1) {
                setCorporation(uid, Corporation.create(newCid, ""));
            }
        }
    }


    /**
     * Returns true only for the two uri codes handled below; any other uri returns false to report
     * the packet was not consumed.
     */
    public boolean handlePacket(int uri, byte[] body) {
        switch (uri) {
            case 52494436: {
                onBindCorp(body);
                break;
            }
            case 52494437: {
                onUnbindCorp(body);
                break;
            }
            default:
                return false;
        }
        return true;
    }


    private void onBindCorp(byte[] body) {
        com.sankuai.xm.base.proto.protosingal.CorpBindFinish coreBindFinish = new com.sankuai.xm.base.proto.protosingal.CorpBindFinish();
        coreBindFinish.unmarshall(body);

        long uid = coreBindFinish.getUid();
        int newCorpCid = coreBindFinish.getCid();
        String cname = coreBindFinish.getCname();

        IMLog.warn("CorpPlugin::onBindCorp => uid: " + uid + "  newCorpCid: " + newCorpCid + " cname: " + cname);

        // A packet for another uid is logged and dropped without touching stored state or the
        // connection.
        if (uid != LoginManager.getInstance().getUid()) {
            IMLog.error("CorpPlugin::onBindCorp => bind corp, uid is not current uid");
            return;
        }

        Corporation oldCorp = getCorporation(uid);
        Corporation newCorp = Corporation.create(newCorpCid, cname);

        // Corporation equality compares cid only, so a packet that changes just the name is
        // ignored here.
        if (newCorp.equals(oldCorp)) {
            IMLog.verbose("CorpPlugin::onBindCorp => same corp bind packet,uid: " + uid
                    + "  newCorpCid: " + newCorpCid);
            return;
        }

        IMClient.getInstance().leaveCorp(CorpIdStore.getCurrentCorpId());

        // The bind path passes -1 as the second argument, whereas unbind passes 0.
        IMClient.getInstance().relogin(0, (short) -1);

        // Saved before notifying, so listeners that read preferences see the new corp.
        setCorporation(uid, newCorp);
        notifyListeners(uid, oldCorp, newCorp, false);
    }


    private void onUnbindCorp(byte[] body) {
        com.sankuai.xm.base.proto.protosingal.CorpUnbindFinish decoreBindFinish = new com.sankuai.xm.base.proto.protosingal.CorpUnbindFinish();
        decoreBindFinish.unmarshall(body);

        long uid = decoreBindFinish.getUid();
        int oldCid = decoreBindFinish.getCid();
        String cname = decoreBindFinish.getCname();

        IMLog.warn("CorpPlugin::onUnbindCorp => uid: " + uid + " lastCorpCid: " + oldCid + " cname: " + cname);

        if (uid != LoginManager.getInstance().getUid()) {
            IMLog.error("CorpPlugin::onUnbindCorp => bind corp, uid is not current uid");
            return;
        }

        // The old corporation comes from the packet fields rather than from preferences; the new
        // one is cid 0 with an empty name.
        Corporation oldCorp = Corporation.create(oldCid, cname);
        Corporation newCorp = Corporation.create(0, "");

        IMClient.getInstance().leaveCorp(CorpIdStore.getCurrentCorpId());

        //解绑企业, cid为0
        IMClient.getInstance().relogin(0, (short) 0);

        setCorporation(uid, newCorp);
        notifyListeners(uid, oldCorp, newCorp, false);
    }


    /**
     * Preferences are always written under uid-suffixed keys. LoginManager's corp id is updated
     * only when uid is the logged-in user; otherwise an error is logged but the values are still
     * persisted.
     */
    private void setCorporation(long uid, Corporation corporation) {
        IMLog.warn("CorpPlugin::setCorporation => uid: " + uid + " cid: " + corporation.getCid());
        if (uid == LoginManager.getInstance().getUid()) {
            LoginManager.getInstance().setCorpId(corporation.getCid());
        } else {
            IMLog.error("CorpPlugin::setCorporation => current SDK uid and uid is not equal.");
        }
        SharedPreferences.Editor editor = Prefs.getPreferences().edit();
        editor.putInt(CORP_ID_KEY + "_" + uid, corporation.getCid());
        editor.putString(CORP_NAME_KEY + "_" + uid, corporation.getName());
        Prefs.save(editor);
    }

    /**
     * A missing entry gives cid 0 and an empty name.
     */
    private Corporation getCorporation(long uid) {
        return Corporation.create(Prefs.getPreferences().getInt(CORP_ID_KEY + "_" + uid, 0),
                Prefs.getPreferences().getString(CORP_NAME_KEY + "_" + uid, ""));
    }

    private static final String CORP_ID_KEY = "CORP_ID_KEY";

    private static final String CORP_NAME_KEY = "CORP_NAME_KEY";

    public interface CorpChangeListener {
        /**
         * 企业变化监听
         */
        void onCorporationChanged(long uid, Corporation oldCorp, Corporation newCorp, boolean isLogInfoChange);
    }


    /**
     * Copying under the lock lets callbacks run on the caller's thread without holding the monitor
     * while iterating a stable snapshot.
     */
    private void notifyListeners(final long uid, final Corporation oldCorp, final Corporation newCorp, final boolean isLogInfoChange) {
        final List<CorpChangeListener> list = new ArrayList<>();
        synchronized (CorpPlugin.this) {
            list.addAll(listeners);
        }

        for (final CorpChangeListener listener : list) {
            listener.onCorporationChanged(uid, oldCorp, newCorp, isLogInfoChange);
        }
    }


}
