package com.sankuai.xm.uinfo;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.login.LoginSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user-info SDK: user cards, buddies, stars and user settings of the signed-in uid, kept in
 * a local database and queried from the server through UInfoMgr; results reach the registered
 * listeners.
 */
public class UInfoSDK {
    private static UInfoSDK sInstance;

    private final LoginSDK mLoginSDK;
    private final UInfoMgr mMgr;
    private volatile IUInfoListener mListener;

    /** One user's card. */
    public static class UInfoItem {
        public long uid;
        public String nick;
        public String passport;
        public String mobile;
        public String address;
        public String avatar;
        public String avatar_big;
        public String sign;
        public String json_ext;
        public int age;
        public int sex;
        public int cid;
        public int source;
        public short status;
        public short user_type;
        public long stamp;

        /** Whether the searchable text (nick or passport) differs from old's. */
        public boolean isNickChange(UInfoItem old) {
            return old == null || !TextUtils.equals(nick, old.nick) || !TextUtils.equals(passport, old.passport);
        }
    }

    /** Results of the SDK's requests; rescode 0 is success. */
    public interface IUInfoListener {
        void onGetBuddyList(int rescode, ArrayList<RosterItem> buddylist);

        void onAddBuddyRes(int rescode, long uid);

        void onDeleteBuddyRes(int rescode, long uid);

        void onQueryUInfoRes(int rescode, long uid, UInfoItem uinfo);

        void onQueryCompanyInfoRes(int rescode, long nonce, String companyPortraitList);

        void onBatchQueryCompanyUInfoRes(int rescode, HashMap<Long, String> companyInfoList);

        void onBatchQueryUInfoRes(int rescode, HashMap<Long, UInfoItem> uInfoItemList);

        void onSearchUInfoRes(int rescode, UInfoItem[] uinfo);

        void onUpdateUInfoRes(int rescode, UInfoItem[] info);

        void onUpdateMyInfoRes(int resCode, UInfoItem item);

        void onUpdateMyPortraitRes(int resCode);

        void onUpdateRosterInfoRes(int resCode, RosterItem item);

        void onStarSetRes(int resCode, boolean setStar, List<Long> list);

        void onSetConfigRes(int rescode, String reqId, String domainName, String configValue);

        void onDeleteConfigRes(int rescode, String reqId, String domainName);

        void onSetConfigsRes(int rescode, ArrayList<UConfigItem> cfgs);

        void onQueryConfigRes(int rescode, ArrayList<UConfigItem> ucfgs);

        void onUpdateMyExtendInfo(int rescode, Map<String, Object> extendInfos);

        void onRemoveMyExtendInfo(int rescode, String key);

        void onAddToBlackListRes(int rescode, long uid);

        void onRemoveFromBlackListRes(int rescode, long uid);

        void onLocalSearchUInfo(String key, List<UInfoItem> uidList);

        void onQueryStarListRes(int rescode, List<StarItem> starItems);
    }

    /** The SDK over the given login SDK; made once, later calls return it. */
    public static synchronized UInfoSDK getsInstance(LoginSDK loginSDK) {
        if (sInstance == null) {
            sInstance = new UInfoSDK(loginSDK);
        }
        return sInstance;
    }

    private UInfoSDK(LoginSDK loginSDK) {
        mLoginSDK = loginSDK;
        mMgr = new UInfoMgr(this);
    }

    public LoginSDK getLoginSDK() {
        return mLoginSDK;
    }

    public Context getContext() {
        return mLoginSDK.getContext();
    }

    /** Opens the uid's data (database, settings); again for another uid. */
    public void init(long uid) {
        mMgr.init(uid, mLoginSDK.getAppid());
    }

    /** The first listener registered also gets the direct answers (search, my info). */
    public void register(IUInfoListener listener) {
        if (mListener == null) {
            mListener = listener;
        }
        mMgr.register(listener);
    }

    public IUInfoListener getListener() {
        return mListener;
    }

    public ArrayList<RosterItem> getBuddyList() {
        return mMgr.getBuddyList();
    }

    public UInfoItem getUInfo(long uid) {
        return mMgr.getUInfo(uid);
    }

    public void queryUInfo(long uid) {
        mMgr.queryUInfo(uid);
    }

    public String getConfig(String key1, String key2) {
        return mMgr.getConfig(key1, key2);
    }
}
