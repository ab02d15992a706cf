/*
 * Holds the process-wide login state for the current user and device in one lazily created
 * singleton. LoginSDK writes the app and device details when it is constructed, and writes uid,
 * cookie, nick, cid or passport and password on login. LoginProtoHandler reads the uid for detect
 * acks and zeroes uid and password on logout. Fields are plain members, and no accessor here takes
 * a lock.
 */
package com.sankuai.xm.login;

import android.text.TextUtils;

import com.sankuai.xm.base.util.JSONObjectWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMyInfo {
    private long mUid = 0;
    private String mNick = null;
    private String mPassport = null;
    private int mSid = 0;
    private long mGid = 0;
    private int mCid = 0;
    private boolean mMicJoined = false;

    private String mPassword = null;
    private String mCookie = null;

    private String mToken = null;

    private String mDevice = null;
    private String mAddr = null;
    private double mLat = 0;
    private double mlot = 0;
    private String mDeviceModel = null;
    private String mAppVersion = null;
    private short mOS = 0;
    private short mAppId = 0;

    private String mLastDeviceData = null;


    /**
     * volatile so that a thread skipping the synchronized block in getInstance sees a fully
     * constructed instance rather than a partly initialised one.
     */
    private static volatile LoginMyInfo sInstance = null;
    private LoginMyInfo() {
    }

    /**
     * Double-checked locking: the outer null test avoids the lock once the instance exists, and
     * the inner test stops two racing threads from each creating an instance.
     */
    public static LoginMyInfo getInstance() {
        if (sInstance == null) {
            synchronized (LoginMyInfo.class) {
                if (sInstance == null) {
                    sInstance = new LoginMyInfo();
                }
            }
        }
        return sInstance;
    }

    /**
     * Resets the account, session, location, OS, app id and cid fields to their defaults. Device
     * model, app version and last device data keep their current values.
     */
    public void clear(){
        mUid = 0;
        mNick = null;
        mPassport = null;
        mSid = 0;
        mGid = 0;
        mMicJoined = false;
        mPassword = null;
        mCookie = null;
        mToken = null;
        mDevice = null;
        mAddr = null;
        mLat = 0;
        mlot = 0;
        mOS = 0;
        mAppId = 0;
        mCid = 0;
    }

    /**
     * Clears only identity and credential fields through their setters, keeping nick, sid, gid,
     * device, location and app data; clear by contrast wipes far more.
     */
    public void uInfoReset() {
        setUid(0);
        setCid(0);
        setCookie(null);
        setToken(null);
        setPassport(null);
        setPassword(null);
    }

    public void setUid(long uid) {
        mUid = uid;
    }

    public long getUid() {
        return mUid;
    }

    public void setNick(String nick) {
        mNick = nick;
    }

    public String getNick() {
        return mNick;
    }

    public void setPassport(String passport) {
        mPassport = passport;
    }

    public String getPassport() {
        return mPassport;
    }

    public void setSid(int sid) {
        mSid = sid;
    }

    public int getSid() {
        return mSid;
    }

    public void setGid(long gid) {
        mGid = gid;
    }

    public long getGid() {
        return mGid;
    }

    public int getCid() {
        return mCid;
    }

    public void setCid(int mCid) {
        this.mCid = mCid;
    }

    public void setMicJoined(boolean in) {
        mMicJoined = in;
    }

    public boolean getMicJoined() {
        return mMicJoined;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    public String getCookie() {
        return mCookie;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String t) {
        mToken = t;
    }

    public void setDevice(String device) {
        mDevice = device;
    }

    public String getDevice() {
        return mDevice;
    }

    public void setAddr(String addr) {
        mAddr = addr;
    }

    public String getAddr() {
        return mAddr;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    public double getLat() {
        return mLat;
    }

    public void setLot(double lot) {
        mlot = lot;
    }

    public double getLot() {
        return mlot;
    }

    public void setDeviceModel(String mode) {
        mDeviceModel = mode;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public void setAppVersion(String ver) {
        mAppVersion = ver;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setOS(short os) {
        mOS = os;
    }

    public short getOS() {
        return mOS;
    }

    public void setAppId(short appid) {
        mAppId = appid;
    }

    public short getAppId() {
        return mAppId;
    }

    /**
     * Builds a one-key JSON object from the device id, e.g. device "abc" gives {"deviceId":"abc"}.
     * Android's JSONObject.put removes the key when the value is null, so an unset device yields
     * {}. On JSONException the trace is printed and null is returned.
     */
    public String getCurrentDeviceData() {
        JSONObject devData = null;
        try {
            devData = new JSONObject();
            devData.put("deviceId", mDevice);
            return devData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getLastDeviceData() {
        return mLastDeviceData;
    }

    public void setLastDeviceData(String mLastDeviceData) {
        this.mLastDeviceData = mLastDeviceData;
    }

    /**
     * Reads the integer "cid" from a JSON string, e.g. {"cid":12} gives 12. Null or empty input
     * returns 0 without parsing, and a JSONException while parsing or reading the key is printed
     * and also leaves 0.
     */
    public int parseCid(String jsonStr) {
        int cid = 0;
        if (TextUtils.isEmpty(jsonStr)) {
            return cid;
        }
        try {
            JSONObjectWrapper json = new JSONObjectWrapper(jsonStr);
            cid = json.getInt("cid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cid;
    }
}
