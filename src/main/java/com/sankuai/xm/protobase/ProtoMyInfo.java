/*
 * Holds one process-wide set of login and session values (uid, passport, sid, password, cookie,
 * device, address, coordinates and flags) behind getInstance. Callers set each value through plain
 * setters and read it back through matching getters; clear puts every field back to its initial
 * value. The instance is created on the first getInstance call and kept for the life of the
 * process.
 */
package com.sankuai.xm.protobase;

public class ProtoMyInfo {

    private static ProtoMyInfo sInstance = null;

    // login info
    private long mUid = 0;
    private String mPassport = null;
    private int mSid = 0;
    private boolean mMicJoined = false;
    private String mPassword = null;
    private String mCookie = null;
    private String mDevice = null;
    private String mAddr = null;
    private double mLat = 0.0d;
    private double mlot = 0.0d;
    private boolean mQueryUinfo = false;

    private ProtoMyInfo() {
    }

    /**
     * The null check outside the lock avoids locking once created; the second check inside stops a
     * thread that waited on the lock from replacing an instance another thread just made.
     */
    public static ProtoMyInfo getInstance() {
        if (sInstance == null) {
            synchronized (ProtoMyInfo.class) {
                if (sInstance == null) {
                    sInstance = new ProtoMyInfo();
                }
            }
        }
        return sInstance;
    }

    /**
     * Resets values only; the instance itself stays, so references held by callers remain usable.
     */
    public void clear() {
        mUid = 0;
        mPassport = null;
        mSid = 0;
        mMicJoined = false;
        mPassword = null;
        mCookie = null;
        mDevice = null;
        mAddr = null;
        mLat = 0.0d;
        mlot = 0.0d;
        mQueryUinfo = false;
    }

    public void setUid(long uid) {
        mUid = uid;
    }

    public long getUid() {
        return mUid;
    }

    /**
     * Setters store values exactly as given, with no checks, so null or empty strings are kept as
     * they are.
     */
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

    public void setMicJoined(boolean joined) {
        mMicJoined = joined;
    }

    public boolean getMicJoined() {
        return mMicJoined;
    }

    public void setPassword(String passwd) {
        mPassword = passwd;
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

    /**
     * Writes mlot, the field that getLot reads.
     */
    public void setLot(double lot) {
        mlot = lot;
    }

    public double getLot() {
        return mlot;
    }

    public void setQueryUinfo(boolean queryed) {
        mQueryUinfo = queryed;
    }

    public boolean getQueryUinfo() {
        return mQueryUinfo;
    }
}
