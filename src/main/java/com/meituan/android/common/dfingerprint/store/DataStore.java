/*
 * Keeps one process-wide set of string fields that callers fill and read through plain getters and
 * setters, each field starting as an empty string. The single instance is built lazily by a nested
 * holder class the first time getInstance runs. There is no persistence, validation or locking
 * here: each setter overwrites its field, null included, and the next getter returns exactly that
 * value until the process ends.
 */
package com.meituan.android.common.dfingerprint.store;

import com.meituan.android.paladin.b;

public class DataStore {
    /**
     * Starts as an empty string rather than null, so a read before any set gives "" and string
     * methods can be called on it without a null check; that stops holding once a setter has been
     * passed null.
     */
    private String DATA = "";
    /**
     * Like every field below, this is plain and unsynchronized, so when two callers set the same
     * field, whichever write lands last is the one kept.
     */
    private String nonSysteAppInfos = "";
    private String systeAppInfos = "";
    private String musicHash = "";
    private String photoHash = "";
    private String appCache = "";
    private String account = "";
    private String availableMemory = "";
    private String availableSD = "";
    private String availableSystem = "";
    private String baseStation = "";
    private String ip = "";
    private String coordinates = "";
    private String currentWifi = "";
    private String fingerprint = "";
    private String id = "";
    private String IMEI = "";
    private String dpi = "";
    private String IMSI = "";
    private String isVPN = "";
    private String nearbyBaseStation = "";
    private String networkCountryIso = "";
    private String networkOperator = "";
    private String phoneType = "";
    private String radio = "";
    private String resolution = "";
    private String rooted = "";
    private String runningList = "";
    private String sensorList = "";
    private String simCountryIso = "";
    private String simSerialNumber = "";
    private String startupTime = "";
    private String timeZone = "";
    private String totalMemory = "";
    private String totalSD = "";
    private String totalSystem = "";
    private String type = "";
    private String uevent = "";
    private String userAgent = "";
    private String version = "";
    private String voiceMailNumber = "";
    private String wifiList = "";
    private String wifiMacAddress = "";
    private String randomMacAddress = "";
    private String app_dection = "";
    private String cpu_core = "";
    private String installtime = "";
    private String prop = "";
    private String bluetooth = "";
    /**
     * Nothing in this class iterates over the fields, so adding one means adding its own getter
     * and setter; no list or loop picks it up.
     */
    private String telephony = "";

    static {
        b.a("97e355d7bd6811940595bd4d59a1cc08");
    }

    /**
     * The JVM initializes DataHolder only when getInstance first touches it, and runs that
     * initialization once under its own class-init lock, so exactly one DataStore is created even
     * when threads race on the first call.
     */
    private static class DataHolder {
        private static DataStore instance = new DataStore();
    }

    /**
     * Private so that the holder's instance is the only one ordinary code can obtain.
     */
    private DataStore() {
    }

    /**
     * Every call returns the same object, so a value set through one caller's reference is the
     * value every other caller reads.
     */
    public static DataStore getInstance() {
        return DataHolder.instance;
    }

    /**
     * Named data() rather than getData(), so code written against the getX and setX naming pattern
     * will not find a getter to pair with setData.
     */
    public String data() {
        return DATA;
    }

    /**
     * Replaces the whole DATA string; nothing here builds it from the individual fields or keeps
     * it in step with them, so it can disagree with them.
     */
    public void setData(String data) {
        DATA = data;
    }

    public String getMusicHash() {
        return musicHash;
    }

    /**
     * The argument is stored as given; an empty hash is kept too, so "never set" and "set to
     * empty" both read back as "".
     */
    public void setMusicHash(String mHash) {
        musicHash = mHash;
    }

    public String getPhotoHash() {
        return photoHash;
    }

    public void setPhotoHash(String pHash) {
        photoHash = pHash;
    }

    public String getNonSysteAppInfos() {
        return nonSysteAppInfos;
    }

    public void setNonSysteAppInfos(String infos) {
        nonSysteAppInfos = infos;
    }

    public String getSysteAppInfos() {
        return systeAppInfos;
    }

    public void setSysteAppInfos(String infos) {
        systeAppInfos = infos;
    }

    public String getDpi() {
        return dpi;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public String getIMSI() {
        return IMSI;
    }

    /**
     * Example: setIMSI(null) stores null, after which getIMSI returns null instead of the initial
     * "".
     */
    public void setIMSI(String IMSI) {
        this.IMSI = IMSI;
    }

    public String getAvailableMemory() {
        return availableMemory;
    }

    public void setAvailableMemory(String availableMemory) {
        this.availableMemory = availableMemory;
    }

    public String getAvailableSD() {
        return availableSD;
    }

    public void setAvailableSD(String availableSD) {
        this.availableSD = availableSD;
    }

    public String getAvailableSystem() {
        return availableSystem;
    }

    public void setAvailableSystem(String availableSystem) {
        this.availableSystem = availableSystem;
    }

    public String getBaseStation() {
        return baseStation;
    }

    public void setBaseStation(String baseStation) {
        this.baseStation = baseStation;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getCurrentWifi() {
        return currentWifi;
    }

    public void setCurrentWifi(String currentWifi) {
        this.currentWifi = currentWifi;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getIsVPN() {
        return isVPN;
    }

    public void setIsVPN(String isVPN) {
        this.isVPN = isVPN;
    }

    public String getNearbyBaseStation() {
        return nearbyBaseStation;
    }

    public void setNearbyBaseStation(String nearbyBaseStation) {
        this.nearbyBaseStation = nearbyBaseStation;
    }

    public String getNetworkCountryIso() {
        return networkCountryIso;
    }

    public void setNetworkCountryIso(String networkCountryIso) {
        this.networkCountryIso = networkCountryIso;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getRadio() {
        return radio;
    }

    public void setRadio(String radio) {
        this.radio = radio;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getRooted() {
        return rooted;
    }

    public void setRooted(String rooted) {
        this.rooted = rooted;
    }

    public String getRunningList() {
        return runningList;
    }

    public void setRunningList(String runningList) {
        this.runningList = runningList;
    }

    public String getSensorList() {
        return sensorList;
    }

    public void setSensorList(String sensorList) {
        this.sensorList = sensorList;
    }

    public String getSimCountryIso() {
        return simCountryIso;
    }

    public void setSimCountryIso(String simCountryIso) {
        this.simCountryIso = simCountryIso;
    }

    public String getSimSerialNumber() {
        return simSerialNumber;
    }

    public void setSimSerialNumber(String simSerialNumber) {
        this.simSerialNumber = simSerialNumber;
    }

    public String getStartupTime() {
        return startupTime;
    }

    public void setStartupTime(String startupTime) {
        this.startupTime = startupTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(String totalMemory) {
        this.totalMemory = totalMemory;
    }

    public String getTotalSD() {
        return totalSD;
    }

    public void setTotalSD(String totalSD) {
        this.totalSD = totalSD;
    }

    public String getTotalSystem() {
        return totalSystem;
    }

    public void setTotalSystem(String totalSystem) {
        this.totalSystem = totalSystem;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUevent() {
        return uevent;
    }

    public void setUevent(String uevent) {
        this.uevent = uevent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVoiceMailNumber() {
        return voiceMailNumber;
    }

    public void setVoiceMailNumber(String voiceMailNumber) {
        this.voiceMailNumber = voiceMailNumber;
    }

    public String getWifiList() {
        return wifiList;
    }

    public void setWifiList(String wifiList) {
        this.wifiList = wifiList;
    }

    /**
     * The wifi and random MAC fields are independent: setting one leaves the other unchanged,
     * whatever order their accessors appear in.
     */
    public String getWifiMacAddress() {
        return wifiMacAddress;
    }

    public String getRandomMacAddress() {
        return randomMacAddress;
    }

    public void setWifiMacAddress(String wifiMacAddress) {
        this.wifiMacAddress = wifiMacAddress;
    }


    public void setRandomMacAddress(String randomMacAddress) {
        this.randomMacAddress = randomMacAddress;
    }

    /**
     * The underscore-style accessor names follow their field names exactly.
     */
    public String getApp_dection() {
        return app_dection;
    }

    public void setApp_dection(String app_dection) {
        this.app_dection = app_dection;
    }

    public String getCpu_core() {
        return cpu_core;
    }

    public void setCpu_core(String cpu_core) {
        this.cpu_core = cpu_core;
    }

    public String getInstalltime() {
        return installtime;
    }

    public void setInstalltime(String installtime) {
        this.installtime = installtime;
    }

    public String getProp() {
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    public String getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public String getTelephony() {
        return telephony;
    }

    public void setTelephony(String telephony) {
        this.telephony = telephony;
    }


    /**
     * Like every getter here, this returns the field reference directly, and strings are
     * immutable, so callers cannot alter the stored value through it.
     */
    public String getAppCache() {
        return appCache;
    }

    public void setAppCache(String appCache) {
        this.appCache = appCache;
    }

    public String getAccount() {
        return account;
    }

    /**
     * No format is checked or normalized; whatever string is passed is what getAccount returns.
     */
    public void setAccount(String account) {
        this.account = account;
    }
}
