/*
 * Holds a set of location-related settings in one process-wide instance that callers reach through
 * getInstance. The settings cover reporting, collection intervals, alog writing and upload, BLE
 * scanning, wifi matching, assisted location and track upload. Each setting is a private field
 * with a default, read and written through a getter/setter pair that stores the value exactly as
 * given, with no checks or side effects. The instance is created lazily under double-checked
 * locking, and every caller then shares the same fields. Callers may read or overwrite settings in
 * any order. No code here loads, saves or validates values; the code that calls the setters
 * decides when and from where settings change.
 */
package com.meituan.android.common.locate.reporter;

import com.meituan.android.common.locate.log.ALogStrategy;
import com.meituan.android.paladin.b;

import java.io.Serializable;

/**
 * LocationConfig 位置信息上报等配置类.
 */
@Deprecated
public class LocationConfig implements Serializable {
    static {
        // Runs once, when the class is first initialized, so it always completes before
        // getInstance can hand out the instance.
        b.a("31e9bb6dc17e518ca64134bbf0d20046");
    }

    /**
     * Volatile, so a thread that sees a non-null reference through the unlocked first check in
     * getInstance also sees a fully constructed object with its field defaults in place.
     */
    private static volatile LocationConfig sInstance;

    /**
     * Private, so getInstance is the way to obtain an instance; the field initializers below run
     * as part of this constructor and give every setting its default.
     */
    private LocationConfig() {
    }

    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists. The
     * inner test, taken under the class lock, stops two threads that both saw null from each
     * building an object. Every later call returns that same object.
     */
    public static LocationConfig getInstance() {
        if (sInstance == null) {
            synchronized (LocationConfig.class) {
                if (sInstance == null) {
                    sInstance = new LocationConfig();
                }
            }
        }
        return sInstance;
    }

    /**
     * True by default, so reporting is on until setEnableReport(false) is called.
     */
    private boolean enableReport = true;  // 是否开启上报

    /**
     * 1000 * 60 * 10 = 600,000, which is ten minutes if read as milliseconds; the product is
     * formed in int arithmetic and then widened to long.
     */
    private long interval = 1000 * 60 * 10; // 上报间隔时间

    private long updateTime = 0; // 配置的更新时间

    /**
     * Null until setRepoUrl is called, so callers of getRepoUrl must handle null.
     */
    private String repoUrl = null; // 服务器端的url

    private long lastUpdateJar = 0;

    private long configUpdateTime = 0;

    private long lastConfigUpdateTime = 0;

    /**
     * This and the three interval and duration fields below start at 0 and keep that value until
     * their setters are called.
     */
    private long locateWifiScanInterval = 0;

    private long locateWifiCheckInterval = 0;

    private long collectWifiScanDurationTime = 0;

    private long collectInertDurationTime = 0;

    private long collectWifiScanInterval = 0;

    /**
     * 12 * 60 * 60 * 1000 = 43,200,000, twelve hours in milliseconds; the int product stays well
     * under Integer.MAX_VALUE (2,147,483,647), so it does not overflow before widening.
     */
    private long collIntervalUploadTime = 12 * 60 * 60 * 1000;

    private long collBlesInterval = 20;

    private int collBlesDist = 30;

    private int bleListMaxLimit = 25;

    private int bleUpdateTimeOut = 25;

    private int alogItemMinLength = 200;

    private int cInfoMinStoInterval = 3;

    private int alogUploadTimeGap = 10;

    private int alogLocalResutCount = 30;

    /**
     * This and the other alog sizing fields start at fixed defaults: 50 here and 100 items per
     * file below.
     */
    private long alogSingleFileMaxSize = 50;

    private int alogMaxItemInOneFile = 100;

    /**
     * The default holds ten names joined by '#'. setBleEnableName replaces the whole string, so
     * keeping these names means passing them again together with any new one.
     */
    private String bleEnableName = "mobike#mb_#QJB2#XTraB0#NLB15#HB#MB#ofo#iLock#NokeLock";

    /**
     * Zero by default, unlike crashFileNum, which starts at 10.
     */
    private int crashDailyUploadLimit = 0;

    private boolean enableMegrezSensorModule = false;

    private boolean enableAlogWrite = true;

    private boolean enableAlogUpload = true;

    private boolean enableSubprocessMegrez = false;

    // default max number of app that is allowed to be collected
    private int maxAppsColl = 500;

    // default max number of different day alog files  that is allowed to be uploaded
    private int alogUploadLimit = ALogStrategy.defaultMaxUploadNumber;

    /**
     * An empty string rather than null until set. The setter is spelled setApplicationkey and the
     * getter getApplicationKey, so search for both spellings when tracing uses.
     */
    private String applicationkey = "";

    // default isReportAppInfo
    private boolean isReportAppInfo = true;

    // limit the interval of collecting and reporting appinfo
    private long appInfoReportInterval = 30;

    // 录制文件中的gps最小距离
    private int collectorGpsMinDistanceFilter = 3;

    // assitlocate from which channel
    private String assistLocChannel = "";

    // alog write limit by mobile data volumn
    private long AlogByMobileDataVolumn = 0;

    /**
     * True by default and read through getAllowOpenBLEScan, not an is-prefixed getter.
     */
    private boolean allowOpenBLEScan = true;

    /**
     * False by default. This flag is separate from uploadTrackList below; each has its own
     * accessor pair, and neither setter changes the other.
     */
    private boolean isEnableUploadTrack = false;

    //设置辅助定位的默认轮询间隔时间
    private int autoLocInterval = 15;
    //设置辅助定位缓存的超时时间
    private long cacheOverdueTime = 35;
    //wifi相似度的最小比例
    private float wifiSimilarityMinRatio = 0.78f;
    //是否使用离线包
    private boolean useOffline = false;
    //是否使用系统定位
    private boolean useSystemLocate = false;
    //控制是否上报轨迹
    private boolean uploadTrackList = false;

    /**
     * True by default; exposed as setUploadApplist/getUploadApplist, which is a separate flag from
     * isReportAppInfo above.
     */
    private boolean isUploadApplist = true;

    /**
     * This and the track fields below hold plain defaults (12, 120, 20, 30, 10); only
     * trackFilterTime and the two fields after it carry units in their notes.
     */
    private int dbCacheDurationLimit = 12;

    private long trackRecycleTime = 120;

    private int trackMaxReport = 20;

    private int trackMaxStore = 30;

    private int trackFilterDistance = 10;

    /**
     * The trailing note gives seconds, so the default means thirty seconds.
     */
    private long trackFilterTime = 30;//s

    // 轨迹上报限制流量大小
    private long trackByMobileDataVolumn = 2;

    // 最大内存存储多长时间，不然失效.
    private long trackFailedStoreTime = 24; //hour

    //是否允许传感器参与轨迹上报
    private boolean isPermitTrackReportSensor = true;

    /**
     * True by default; the accessors are setStartupPerf and isStartupPerf, without the Enabled
     * suffix.
     */
    private boolean startupPerfEnabled = true;
    // wifi年龄
    private long subWifiAge = 30 * 60;

    /**
     * False by default, so invalid-wifi filtering stays off until
     * setEnableFilterInvalidWifi(true).
     */
    private boolean enableFilterInvalidWifi = false;

    // 每次请求间隔，单位毫秒
    private long snifferReportInterval = 60 * 60 * 1000;
    // 是否开启内部wifi锁定功能
    private boolean enableWiFiLock = true;
    // 是否开启权限检测
    private boolean enablePermChkInLoad = true;

    /**
     * Ten by default; settable to any int, including zero or negative values.
     */
    private int  crashFileNum = 10;

    public int getCrashFileNum() {
        return crashFileNum;
    }

    /**
     * Like every setter in this class, it is a single assignment with no range check, so zero or
     * negative values reach whatever code reads them.
     */
    public void setCrashFileNum(int crashFileNum) {
        this.crashFileNum = crashFileNum;
    }

    public boolean isEnableUploadTrack() {
        return isEnableUploadTrack;
    }

    public void setEnableUploadTrack(boolean isEnableUploadTrack) {
        this.isEnableUploadTrack = isEnableUploadTrack;
    }

    /**
     * Accepts null as well, and getApplicationKey would then return null instead of the empty
     * default.
     */
    public void setApplicationkey(String applicationkey) {
        this.applicationkey = applicationkey;
    }

    public String getApplicationKey() {
        return this.applicationkey;
    }

    public int getAlogUploadTimeGap() {
        return alogUploadTimeGap;
    }

    public long getConfigUpdateTime() {
        return configUpdateTime;
    }

    /**
     * Stored independently of lastConfigUpdateTime; nothing here keeps the two in any order, so
     * callers that compare them must update both.
     */
    public void setConfigUpdateTime(long configUpdateTime) {
        this.configUpdateTime = configUpdateTime;
    }

    public long getLastConfigUpdateTime() {
        return lastConfigUpdateTime;
    }

    public void setLastConfigUpdateTime(long lastConfigUpdateTime) {
        this.lastConfigUpdateTime = lastConfigUpdateTime;
    }

    /**
     * Overwrites the default of 10; the unit is not fixed by this class.
     */
    public void setAlogUploadTimeGap(int alogUploadTimeGap) {
        this.alogUploadTimeGap = alogUploadTimeGap;
    }

    public int getAlogLocalResutCount() {
        return alogLocalResutCount;
    }

    public void setAlogLocalResutCount(int alogLocalResutCount) {
        this.alogLocalResutCount = alogLocalResutCount;
    }

    public long getAlogSingleFileMaxSize() {
        return alogSingleFileMaxSize;
    }

    public void setAlogSingleFileMaxSize(long alogSingleFileMaxSize) {
        this.alogSingleFileMaxSize = alogSingleFileMaxSize;
    }

    public int getAlogMaxItemInOneFile() {
        return alogMaxItemInOneFile;
    }

    public void setAlogMaxItemInOneFile(int alogMaxItemInOneFile) {
        this.alogMaxItemInOneFile = alogMaxItemInOneFile;
    }

    public long getSubWifiAge() {
        return subWifiAge;
    }

    public void setSubWifiAge(long subWifiAge) {
        this.subWifiAge = subWifiAge;
    }

    public boolean isEnableFilterInvalidWifi() {
        return enableFilterInvalidWifi;
    }

    public void setEnableFilterInvalidWifi(boolean enableFilterInvalidWifi) {
        this.enableFilterInvalidWifi = enableFilterInvalidWifi;
    }

    public long getSnifferReportInterval() {
        return snifferReportInterval;
    }

    /**
     * The field's note gives milliseconds, so the default one hour is 60 * 60 * 1000 = 3,600,000.
     */
    public void setSnifferReportInterval(long snifferReportInterval) {
        this.snifferReportInterval = snifferReportInterval;
    }

    public boolean isEnableWiFiLock() {
        return enableWiFiLock;
    }

    public void setEnableWiFiLock(boolean enableWiFiLock) {
        this.enableWiFiLock = enableWiFiLock;
    }

    public boolean isEnablePermChkInLoad() {
        return enablePermChkInLoad;
    }

    public void setEnablePermChkInLoad(boolean enablePermChkInLoad) {
        this.enablePermChkInLoad = enablePermChkInLoad;
    }
    public long getCollBlesInterval() {
        return collBlesInterval;
    }

    public void setCollBlesInterval(long collBlesInterval) {
        this.collBlesInterval = collBlesInterval;
    }

    public int getCollBlesDist() {
        return collBlesDist;
    }

    public void setCollBlesDist(int collBlesDist) {
        this.collBlesDist = collBlesDist;
    }

    public int getBleListMaxLimit() {
        return bleListMaxLimit;
    }

    public void setBleListMaxLimit(int bleListMaxLimit) {
        this.bleListMaxLimit = bleListMaxLimit;
    }

    public int getBleUpdateTimeOut() {
        return bleUpdateTimeOut;
    }

    public void setBleUpdateTimeOut(int bleUpdateTimeOut) {
        this.bleUpdateTimeOut = bleUpdateTimeOut;
    }

    /**
     * @return the bleEnableName
     */
    public String getBleEnableName() {
        return bleEnableName;
    }

    /**
     * @param bleEnableName the bleEnableName to set
     */
    public void setBleEnableName(String bleEnableName) {
        // Replaces the full '#'-joined list; null is stored as given.
        this.bleEnableName = bleEnableName;
    }


    /**
     * @param allowOpenBLEScan whether BLE scanning may be opened
     */
    public void setAllowOpenBLEScan(boolean allowOpenBLEScan) {
        this.allowOpenBLEScan = allowOpenBLEScan;
    }

    /**
     * @return whether BLE scanning may be opened
     */
    public boolean getAllowOpenBLEScan() {
        return allowOpenBLEScan;
    }

    /**
     * @return the alog AlogByMobileDataVolumn
     */
    public long getAlogByMobileDataVolumn() {
        return AlogByMobileDataVolumn;
    }

    /**
     * @param l the alog AlogByMobileDataVolumn to set
     */
    public void setAlogByMobileDataVolumn(long l) {
        // Writes the capitalized AlogByMobileDataVolumn field, whose default is 0.
        this.AlogByMobileDataVolumn = l;
    }

    /**
     * @param collectorGpsMinDistanceFilter the collector Gps Min Distance Filter to set
     */
    public void setCollectorGpsMinDistanceFilter(int collectorGpsMinDistanceFilter) {
        this.collectorGpsMinDistanceFilter = collectorGpsMinDistanceFilter;
    }

    /**
     * @return the collector Gps Min Distance Filter
     */
    public int getCollectorGpsMinDistanceFilter() {
        return collectorGpsMinDistanceFilter;
    }

    /**
     * @return the exp of reporting applist
     */
    public boolean isReportAppInfo() {
        return isReportAppInfo;
    }

    /**
     * @param isReportAppInfo the exp of reporting applist
     */
    public void setReportAppInfo(boolean isReportAppInfo) {
        // Independent of isUploadApplist; setting one leaves the other unchanged.
        this.isReportAppInfo = isReportAppInfo;
    }

    /**
     * @return the interval of collecting and reporting the appInfo
     */
    public long getAppInfoReportInterval() {
        return appInfoReportInterval;
    }

    /**
     * @param appInfoReportInterval the interval of collecting and reporting the appInfo
     */
    public void setAppInfoReportInterval(long appInfoReportInterval) {
        this.appInfoReportInterval = appInfoReportInterval;
    }

    /**
     * @return the exp of megrez in subprocess
     */
    public boolean isEnableSubprocessMegrez() {
        return enableSubprocessMegrez;
    }

    /**
     * @param enableSubprocessMegrez the exp of megrez in subprocess
     */
    public void setEnableSubprocessMegrez(boolean enableSubprocessMegrez) {
        this.enableSubprocessMegrez = enableSubprocessMegrez;
    }

    /**
     * @return the number of the different alog data files which are allowed to be uploaded
     */
    public int getAlogUploadLimit() {
        return alogUploadLimit;
    }

    /**
     * @param alogUploadLimit, the number of the different alog data files which are allowed to be
     * uploaded
     */
    public void setAlogUploadLimit(int alogUploadLimit) {
        // Overrides the default taken from ALogStrategy.defaultMaxUploadNumber, which was read
        // when this instance was constructed.
        this.alogUploadLimit = alogUploadLimit;
    }

    public boolean isEnableMegrezSensorModule() {
        return enableMegrezSensorModule;
    }

    public void setEnableMegrezSensorModule(boolean enableMegrezSensorModule) {
        this.enableMegrezSensorModule = enableMegrezSensorModule;
    }

    public long getCollectWifiScanDurationTime() {
        return collectWifiScanDurationTime;
    }

    public void setCollectWifiScanDurationTime(long collectWifiScanDurationTime) {
        this.collectWifiScanDurationTime = collectWifiScanDurationTime;
    }

    public long getCollectInertDurationTime() {
        return collectInertDurationTime;
    }

    public void setCollectInertDurationTime(long collectInertDurationTime) {
        this.collectInertDurationTime = collectInertDurationTime;
    }

    public int getCrashDailyUploadLimit() {
        return crashDailyUploadLimit;
    }

    public void setCrashDailyUploadLimit(int crashDailyUploadLimit) {
        // Replaces the default of 0; crashFileNum is a separate limit with its own setter.
        this.crashDailyUploadLimit = crashDailyUploadLimit;
    }

    public long getLocateWifiScanInterval() {
        return locateWifiScanInterval;
    }

    public void setLocateWifiScanInterval(long locateWifiScanInterval) {
        this.locateWifiScanInterval = locateWifiScanInterval;
    }

    public long getLocateWifiCheckInterval() {
        return locateWifiCheckInterval;
    }

    public void setLocateWifiCheckInterval(long locateWifiCheckInterval) {
        this.locateWifiCheckInterval = locateWifiCheckInterval;
    }

    public long getCollectWifiScanInterval() {
        return collectWifiScanInterval;
    }

    public void setCollectWifiScanInterval(long collectWifiScanInterval) {
        this.collectWifiScanInterval = collectWifiScanInterval;
    }

    public long getLastUpdateJar() {
        return lastUpdateJar;
    }

    public void setLastUpdateJar(long lastUpdateJar) {
        // Stored as given; unrelated to updateTime and configUpdateTime, which have their own
        // setters.
        this.lastUpdateJar = lastUpdateJar;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getRepoUrl() {
        return repoUrl;
    }

    /**
     * Passing null returns the field to its initial unset state.
     */
    public void setRepoUrl(String repoUrl) {
        this.repoUrl = repoUrl;
    }


    public boolean isEnableReport() {
        return enableReport;
    }

    public void setEnableReport(boolean enableReport) {
        // Takes effect only for code that reads isEnableReport after this call; nothing here
        // notifies other parts of the program.
        this.enableReport = enableReport;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public boolean isEnableAlogWrite() {
        return enableAlogWrite;
    }

    public void setEnableAlogWrite(boolean enableAlogWrite) {
        this.enableAlogWrite = enableAlogWrite;
    }

    /**
     * The setter is setMaxAppColl (singular "App") while the getter is getMaxAppsColl; the default
     * is 500.
     */
    public void setMaxAppColl(int i) {
        maxAppsColl = i;
    }

    public int getMaxAppsColl() {
        return maxAppsColl;
    }

    public boolean isEnableAlogUpload() {
        return enableAlogUpload;
    }

    public void setEnableAlogUpload(boolean enableAlogUpload) {
        this.enableAlogUpload = enableAlogUpload;
    }

    public String getAssistLocChannel() {
        return assistLocChannel;
    }

    public void setAssistLocChannel(String assistLocChannel) {
        this.assistLocChannel = assistLocChannel;
    }

    /**
     * Default 15, stored as int; the unit is not fixed by this class.
     */
    public void setAutoLocInterval(int i){
        autoLocInterval = i;
    }
    public int getAutoLocInterval(){
        return autoLocInterval;
    }

    /**
     * The parameter name gives minutes as the unit, so the default 35 means thirty-five minutes.
     */
    public void setCacheOverdueTime(long timeMinute){
        cacheOverdueTime = timeMinute;
    }

    public long getCacheOverdueTime(){
        return cacheOverdueTime;
    }

    /**
     * Plain flag, false by default, and independent of useSystemLocate.
     */
    public void setUseOffline(boolean b){
        useOffline = b;
    }
    public boolean getUseOffline(){
        return useOffline;
    }

    public void setUseSystemLocate(boolean b){
        useSystemLocate = b;
    }
    public boolean getUseSystemLocate(){
        return useSystemLocate;
    }

    public void setUploadTrackList(boolean b){
        uploadTrackList = b;
    }

    public boolean getUploadTrackList(){
        return uploadTrackList;
    }

    public void setUploadApplist(boolean b){
        isUploadApplist = b;
    }

    public boolean getUploadApplist(){
        return isUploadApplist;
    }

    /**
     * Default 12; stored as int with no lower bound.
     */
    public void setDbCacheDurationLimit(int i){
        dbCacheDurationLimit = i;
    }

    public int getDbCacheDurationLimit(){
        return dbCacheDurationLimit;
    }

    public long getTrackRecycleTime() {
        return trackRecycleTime;
    }

    public void setTrackRecycleTime(long trackRecycleTime) {
        this.trackRecycleTime = trackRecycleTime;
    }

    public int getTrackMaxReport() {
        return trackMaxReport;
    }

    /**
     * The parameter is named trackUploadNum but sets trackMaxReport. Its default of 20 sits below
     * trackMaxStore's default of 30, and nothing here keeps the two in that order.
     */
    public void setTrackMaxReport(int trackUploadNum) {
        this.trackMaxReport = trackUploadNum;
    }

    public int getTrackMaxStore() {
        return trackMaxStore;
    }

    public void setTrackMaxStore(int trackMaxStore) {
        this.trackMaxStore = trackMaxStore;
    }

    public int getTrackFilterDistance() {
        return trackFilterDistance;
    }

    public void setTrackFilterDistance(int filterDistance) {
        this.trackFilterDistance = filterDistance;
    }

    public long getTrackFilterTime() {
        return trackFilterTime;
    }

    /**
     * The unit is seconds, per the field note.
     */
    public void setTrackFilterTime(long trackFilterTime) {
        this.trackFilterTime = trackFilterTime;
    }

    public long getTrackByMobileDataVolumn() {
        return trackByMobileDataVolumn;
    }

    /**
     * Default 2; the matching alog limit, AlogByMobileDataVolumn, defaults to 0.
     */
    public void setTrackByMobileDataVolumn(long trackByMobileDataVolumn) {
        this.trackByMobileDataVolumn = trackByMobileDataVolumn;
    }

    public long getTrackFailedStoreTime() {
        return trackFailedStoreTime;
    }

    /**
     * The field note gives hours, so the default 24 is one day.
     */
    public void setTrackFailedStoreTime(long trackFailedStoreTime) {
        this.trackFailedStoreTime = trackFailedStoreTime;
    }

    public boolean isPermitTrackReportSensor() {
        return isPermitTrackReportSensor;
    }

    public void setPermitTrackReportSensor(boolean permitTrackReportSensor) {
        isPermitTrackReportSensor = permitTrackReportSensor;
    }

    /**
     * Writes startupPerfEnabled, true by default.
     */
    public void setStartupPerf(boolean b){
        startupPerfEnabled = b;
    }
    public boolean isStartupPerf(){
        return startupPerfEnabled;
    }

    public long getCollIntervalUploadTime() {
        return collIntervalUploadTime;
    }

    public void setCollIntervalUploadTime(long collIntervalUploadTime) {
        // Expected in milliseconds to match the 43,200,000 default; any long is accepted.
        this.collIntervalUploadTime = collIntervalUploadTime;
    }

    public float getWifiSimilarityMinRatio() {
        return wifiSimilarityMinRatio;
    }

    /**
     * Default 0.78f. As a float it holds an approximation of the decimal, so exact equality tests
     * against 0.78 may not match.
     */
    public void setWifiSimilarityMinRatio(float wifiSimilarityMinRatio) {
        this.wifiSimilarityMinRatio = wifiSimilarityMinRatio;
    }

    /**
     * Default 200; stored as given.
     */
    public void setAlogItemMinLength(int n){
        alogItemMinLength = n;
    }

    public int getAlogItemMinLength(){
        return alogItemMinLength;
    }

    /**
     * Default 3; the accessor names use CInfo with a capital C, unlike the field.
     */
    public void setCInfoMinStoInterval(int n){
        cInfoMinStoInterval = n;
    }

    public int getCInfoMinStoInterval(){
        return cInfoMinStoInterval;
    }
}
