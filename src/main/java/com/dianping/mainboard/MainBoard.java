/*
 * Holds the app-wide user, city, location and network state in one lazily created instance. Each
 * setter, under the instance lock, first writes the value into the shared MainBoardBundle, which
 * may emit it to subscribers. It then mirrors the value into the public field, so callers can read
 * either the field or getData. The eight Observable signals are the bundle's per-key subjects,
 * created in the constructor; keys without a signal are stored but notify nobody unless other
 * package code asks the bundle for their observable.
 */
package com.dianping.mainboard;

import android.location.Location;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

import rx.Observable;

public class MainBoard {

    /**
     * These subjects publish only values set after subscription; read the field or getData for the
     * current value first.
     */
    public Observable<Long> cityIdSignal;//城市改变信号
    public Observable<Long> userIdSignal;//用户改变信号
    public Observable<String> userIdentifierSignal;//用户改变信号
    public Observable<Integer> networkStatusSignal;//网络改变信号
    public Observable<Location> locationSignal;
    public Observable<String> tokenSignal;//用户token
    public Observable<String> dpIDSignal;
    public Observable<String> pushTokenSignal;

    /**
     * Values meant for platformType; setPlatformType stores any int without checking it against
     * them.
     */
    public static final int PLATFORMTYPEMTTRAVEL = 88;

    public static final int PLATFORMTYPEDP = 0;

    public static final int PLATFORMTYPEMT = 1;

    public double lat;// 纬度

    public double lng;// 经度

    public double offsetLat;// 偏移后纬度

    public double offsetLng;// 偏移后经度

    public double lat84;//纬度 wgs84

    public double lng84;//经度 wgs84

    public long cityId;

    public long locatedCityId;

    public String cityName;

    /**
     * Kept private with synchronized getters, unlike the public fields, so reads take the same
     * lock as the setter.
     */
    private String citySpellName;

    public String locatedCityName;

    private String locatedCitySpellName;

    public long userId;

    public String userIdentifier = "0";// 用户身份信息

    public String userName;

    public String userAvatar;

    public boolean isLogin;

    public int networkStatus;

    public String token;

    public int magicNumber;

    public String pushToken;

    public Location location;

    public int platformType;

    public String dpID;

    public String phoneNumber;

    /**
     * Bundle keys. They are private, so outside code calling getData must pass the same literal
     * strings.
     */
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    private static final String OFFSETLAT = "offsetLat";
    private static final String OFFSETLNG = "offsetLng";
    private static final String LAT84 = "lat84";
    private static final String LNG84 = "lng84";
    private static final String CITYID = "cityId";
    private static final String LOCATEDCITYID = "locatedCityId";
    private static final String CITYNAME = "cityName";
    private static final String CITYSPELLNAME = "citySpellName";
    private static final String LOCATEDCITYNAME = "locatedCityName";
    private static final String LOCATEDCITYSPELLNAME = "locatedCitySpellName";
    private static final String USERIDENTIFIER = "userIdentifier";
    private static final String USERNAME = "userName";
    private static final String USERAVATER = "userAvatar";
    private static final String ISLOGIN = "isLogin";
    private static final String NETWORKSTATUS = "networkStatus";
    private static final String TOKEN = "token";
    private static final String MAGICNUMBER = "magicNumber";
    private static final String PUSHTOKEN = "pushToken";
    private static final String LOCATION = "location";
    private static final String PLATFORMTYPE = "platformType";
    private static final String DPID = "dpID";
    private static final String PHONENUMBER = "phoneNumber";


    private static MainBoard instance;

    /**
     * Values meant for networkStatus; setNetworkStatus stores any int unchecked.
     */
    public static final int NETWORKSTATUSUNAVAILABLE = 0;

    public static final int NETWORKSTATUSWIFI = 1;

    public static final int NETWORKSTATUSCELLULAR = 2;

    public static final int NETWORKREACHABILITYMOBILE2G = 3;

    public static final int NETWORKREACHABILITYMOBILE3G = 4;

    public static final int NETWORKREACHABILITYMOBILE4G = 5;

    private MainBoardBundle bundle;

    private UnionIDInterface unionIDInterface;

    static {
        b.a("a7623f14f4d800d6ecca72d822692429");
    }

    /**
     * Obtaining each signal here creates the subject for its key, and that subject is what lets
     * the matching setter emit. userId uses the literal key that setUserId writes.
     */
    private MainBoard(){
        bundle = MainBoardBundle.getInstance();
        cityIdSignal = bundle.getObservable(CITYID);
        userIdSignal = bundle.getObservable("userId");
        userIdentifierSignal = bundle.getObservable(USERIDENTIFIER);
        networkStatusSignal = bundle.getObservable(NETWORKSTATUS);
        locationSignal = bundle.getObservable(LOCATION);
        tokenSignal = bundle.getObservable(TOKEN);
        dpIDSignal = bundle.getObservable(DPID);
        pushTokenSignal = bundle.getObservable(PUSHTOKEN);
    }

    /**
     * Asks the registered interface on every call, without caching, and returns null until
     * setUnionIDInterface has supplied one.
     */
    public String getUnionID() {
        String unionID = null;
        if (unionIDInterface != null) {
            unionID = unionIDInterface.getUnionID();
        }
        return unionID;
    }

    public static final MainBoard getInstance(){
        return MainBoardHolder.INSTANCE;
    }

    /**
     * Doubles are re-emitted by the bundle on every call even when unchanged, but no subject is
     * created for this key here, so nobody is notified unless package code creates one.
     */
    public synchronized void setLat(double lat) {
        bundle.putDouble(LAT, lat);
        this.lat = lat;
    }

    public synchronized void setLng(double lng) {
        bundle.putDouble(LNG, lng);
        this.lng = lng;
    }

    public synchronized void setOffsetLat(double offsetLat) {
        bundle.putDouble(OFFSETLAT, offsetLat);
        this.offsetLat = offsetLat;
    }

    public synchronized void setOffsetLng(double offsetLng) {
        bundle.putDouble(OFFSETLNG, offsetLng);
        this.offsetLng = offsetLng;
    }

    public synchronized void setLat84(double lat84) {
        bundle.putDouble(LAT84, lat84);
        this.lat84 = lat84;
    }

    public synchronized void setLng84(double lng84) {
        bundle.putDouble(LNG84, lng84);
        this.lng84 = lng84;
    }

    public synchronized void setCityId(long cityId) {
        // The bundle emits only when the id differs from the stored one, and the first call always
        // emits. The emission happens inside this line, before the field below is assigned, so a
        // synchronous subscriber that reads cityId still sees the previous value and should use
        // the emitted one.
        bundle.putLong(CITYID, cityId);
        this.cityId = cityId;
    }

    public synchronized void setLocatedCityId(long locatedCityId) {
        bundle.putLong(LOCATEDCITYID, locatedCityId);
        this.locatedCityId = locatedCityId;
    }

    public synchronized void setCityName(String cityName) {
        bundle.putString(CITYNAME, cityName);
        this.cityName = cityName;
    }

    public synchronized void setCityspellName(String citySpellName) {
        bundle.putString(CITYSPELLNAME, citySpellName);
        this.citySpellName = citySpellName;
    }

    public synchronized void setLocatedCityName(String locatedCityName) {
        bundle.putString(LOCATEDCITYNAME, locatedCityName);
        this.locatedCityName = locatedCityName;
    }

    public synchronized void setLocatedCitySpellName(String locatedCitySpellName) {
        bundle.putString(LOCATEDCITYSPELLNAME, locatedCitySpellName);
        this.locatedCitySpellName = locatedCitySpellName;
    }

    @Deprecated
    public synchronized void setUserId(long userId) {
        bundle.putLong("userId", userId);
        this.userId = userId;
    }

    public synchronized void setUserIdentifier(String userIdentifier) {
        // Empty or null becomes "0", matching the field's default. Example: the first
        // setUserIdentifier("") stores "0" and emits it because the key is new; a later
        // setUserIdentifier(null) resolves to "0" again and emits nothing, since putString skips
        // unchanged strings.
        if(TextUtils.isEmpty(userIdentifier)) {
            userIdentifier = "0";
        }
        bundle.putString(USERIDENTIFIER, userIdentifier);
        this.userIdentifier = userIdentifier;
    }

    public synchronized void setUserName(String userName) {
        bundle.putString(USERNAME, userName);
        this.userName = userName;
    }

    public synchronized void setUserAvatar(String userAvatar) {
        bundle.putString(USERAVATER, userAvatar);
        this.userAvatar = userAvatar;
    }

    /**
     * Booleans and ints are emitted on each call; only longs and strings are deduplicated by the
     * bundle.
     */
    public synchronized void setIsLogin(boolean isLogin) {
        bundle.putBoolean(ISLOGIN, isLogin);
        this.isLogin = isLogin;
    }

    public synchronized void setNetworkStatus(int networkStatus) {
        bundle.putInt(NETWORKSTATUS, networkStatus);
        this.networkStatus = networkStatus;
    }

    public synchronized void setMagicNumber(int magicNumber) {
        bundle.putInt(MAGICNUMBER, magicNumber);
        this.magicNumber = magicNumber;
    }

    public synchronized void setToken(String token) {
        bundle.putString(TOKEN, token);
        this.token = token;
    }

    public synchronized void setPushToken(String pushToken) {
        bundle.putString(PUSHTOKEN, pushToken);
        this.pushToken = pushToken;
    }

    public synchronized void setLocation(Location location) {
        // Emits on every call, even for the same Location, because putParcelable does not compare
        // values.
        bundle.putParcelable(LOCATION, location);
        this.location = location;
    }

    public synchronized void setPlatformType(int platformType) {
        bundle.putInt(PLATFORMTYPE, platformType);
        this.platformType = platformType;
    }

    public synchronized void setDpID(String dpID) {
        bundle.putString(DPID, dpID);
        this.dpID = dpID;
    }

    public synchronized void setPhoneNumber(String phoneNumber) {
        bundle.putString(PHONENUMBER, phoneNumber);
        this.phoneNumber = phoneNumber;
    }

    public void setUnionIDInterface(UnionIDInterface unionIDInterface) {
        this.unionIDInterface = unionIDInterface;
    }

    public interface UnionIDInterface {

        public String getUnionID();
    }

    /**
     * Returns the boxed value last written by a setter, or null for a key never set; a setter's
     * value shows here as soon as its bundle write returns.
     */
    public synchronized Object getData(String key){
        return bundle.getData(key);
    }

    /**
     * Initialised on the first getInstance, so construction happens once, lazily, under the JVM's
     * class-initialisation lock.
     */
    private static class MainBoardHolder{
        private static final MainBoard INSTANCE = new MainBoard();
    }

    public synchronized String getCitySpellName() {
        return citySpellName;
    }

    public synchronized String getLocatedCitySpellName() {
        return locatedCitySpellName;
    }
}
