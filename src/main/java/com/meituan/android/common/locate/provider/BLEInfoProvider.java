/*
 * Collects Bluetooth LE advertisements into two bounded, time-limited lists and writes them into
 * location request JSON. A single instance from getInstance chooses a scanner by API level in the
 * constructor. start and stop queue the scan's begin and end on a worker pool, and both scan
 * callbacks pass each advertisement to onReceiveBLEInfo on LocateThreadPool. That method sends
 * records carrying the beacon marker to beaconList and name-allowed ones to plainBLEList, each
 * capped at MAX_LIST_LIMIT and merged by key. Entries older than BLE_TIMEOUT are pruned by the
 * cleaner timer and by the getters, while closeBLEScan and startBLEScan toggle the shared
 * isStarted flag around stop and start.
 */
package com.meituan.android.common.locate.provider;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.common.locate.util.CrashReporter;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LocateSingleThreadPool;
import com.meituan.android.common.locate.util.LocateThreadPool;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.ScanRecordUtil;
import com.meituan.android.common.locate.util.TimerJob;
import com.meituan.android.paladin.b;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BLEInfoProvider {
    static {
        b.a("45539233b753f1ad0542d240a0d395f0");
    }

    private static final String TAG = "BLEInfoProvider ";
    private static volatile BLEInfoProvider mInstance;
    /**
     * Age limit in milliseconds for both lists: entries more than this old are pruned, and beacons
     * this old or older are left out of the JSON. It is public and volatile so it can change at
     * runtime, but the cleaner interval keeps the value read when the instance was built.
     */
    public static volatile int BLE_TIMEOUT = 25000;
    /**
     * Cap on each of beaconList and plainBLEList; once a list holds this many, new devices are
     * dropped until pruning frees room.
     */
    public static volatile int MAX_LIST_LIMIT = 25;
    /**
     * Static, so it is shared by all callers; start only begins a scan while this is true, and
     * closeBLEScan and startBLEScan flip it.
     */
    private static volatile boolean isStarted = true;
    /**
     * Report delay passed to ScanSettings, so the Lollipop path gets results in batches about this
     * many milliseconds apart rather than one per advertisement.
     */
    private static final int SCAN_BATCH_INTERVAL_TIME = 25000;
    /**
     * '#'-joined text searched by bleInfoIsEnable with a substring test, so any device name
     * occurring anywhere in it is accepted.
     */
    public static String bleEnableNameStr = "mobike#mb_#QJB2#XTraB0#NLB15#HB#MB#ofo#iLock#NokeLock";
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback mLegacyCallback;
    private LinkedList<BeaconInfo> beaconList = new LinkedList<BeaconInfo>();
    private LinkedList<BLEAdvInfo> plainBLEList = new LinkedList<BLEAdvInfo>();
    /**
     * Wall-clock time of the first advertisement processed; 0 means none yet, and it is set once,
     * only for logging.
     */
    private long firstGetTime = 0L;
    /**
     * Periodic job that prunes both lists. Its interval is BLE_TIMEOUT as read when this field is
     * initialised, so a later change to BLE_TIMEOUT does not retime it; start and stop run and
     * halt it.
     */
    TimerJob cleaner = new TimerJob().setRunnable(new Runnable() {
        @Override
        public void run() {
            updateBeaconList();
            updateBLEList();
        }
    }).setInterval(BLE_TIMEOUT);
    /**
     * Lock held by both scan callbacks while they hand work to the pool; it is the instance
     * itself, so it also serialises with any other code synchronising on this provider.
     */
    final Object mutex = this;
    private SharedPreferences sharedPreferences;

    /**
     * Reads the config preferences, then on API 18 and above fetches the adapter and builds the
     * legacy callback, and on API 21 and above also builds the batched scanner and its callback.
     * Below API 18 it returns early with mBluetoothAdapter null, which makes start and stop return
     * false.
     */
    private BLEInfoProvider(Context context) {
        sharedPreferences = ConfigCenter.getConfigSharePreference(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getSystemService can return null on devices without Bluetooth; the resulting exception
        // is caught here, leaving the adapter null.
        try {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        } catch (final Throwable e) {
            LogUtils.log(getClass(), e);
            // The crash report is posted 500 ms later instead of being sent inline from the
            // constructor.
            FakeMainThread.getInstance().postDelay(new Runnable() {
                @Override
                public void run() {
                    CrashReporter.report(e);
                }
            }, 500);
        }


        try {
            // Runs on the Bluetooth callback thread; parsing is moved to LocateThreadPool so the
            // callback returns quickly.
            mLegacyCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecord) {
                    synchronized (mutex) {
                        LocateThreadPool.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                onReceiveBLEInfo(bluetoothDevice,rssi,scanRecord);
                            }
                        });
                    }
                }

            };
        } catch (Throwable e) {
            LogUtils.log(e);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                mSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).setReportDelay(SCAN_BATCH_INTERVAL_TIME).build();
                // The scanner can be null here, for example when the adapter is missing; start
                // fetches it again before scanning.
                if (mBluetoothAdapter != null)
                    mScanner = mBluetoothAdapter.getBluetoothLeScanner();
                mLollipopCallback = new ScanCallback() {

                    // Counter that alternates 1, 0, 1, 0 across successive batches.
                    int time = 0;

                    @SuppressLint("NewApi")
                    @Override
                    public void onBatchScanResults(final List<ScanResult> results) {
                        // With the 25000 ms report delay, handling the first, third, fifth batch
                        // means roughly one batch every 50 s is parsed, and only while
                        // mLegacyCallback is non-null.
                        synchronized (mutex) {
                            time = (time + 1) % 2;
                            // only every other batch is handled
                            if (time != 0 && mLegacyCallback != null) {

                                // The results are copied because they are read later on a pool
                                // thread, after this callback has returned.
                                final CopyOnWriteArrayList<ScanResult> mCurrrentScanResults = new CopyOnWriteArrayList<ScanResult>();
                                for (ScanResult r : results) {
                                    mCurrrentScanResults.add(r);
                                }

                                if (mCurrrentScanResults.size() == 0) {
                                    return;
                                }

                                LocateThreadPool.getInstance().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        for(ScanResult r : mCurrrentScanResults){
                                            BluetoothDevice bluetoothDevice = r.getDevice();
                                            int rssi = r.getRssi();
                                            // Results without a scan record carry no advertisement
                                            // bytes to parse, so they are skipped.
                                            if (r.getScanRecord() == null) {
                                                continue;
                                            }
                                            byte[] scanRecord = r.getScanRecord().getBytes();
                                            onReceiveBLEInfo(bluetoothDevice, rssi, scanRecord);
                                        }
                                    }
                                });
                            }
                        }
                    }
                };
            } catch (Throwable e) {
                LogUtils.log(e);
            }

        }

    }

    private ScanCallback mLollipopCallback;
    private ScanSettings mSettings;
    private BluetoothLeScanner mScanner;

    public static BLEInfoProvider getInstance(Context context) {
        if (context == null) {
            LogUtils.d("init bleinfo provider failed, context is null");
            return null;
        }
        if (mInstance == null) {
            synchronized (BLEInfoProvider.class) {
                if (mInstance == null) {
                    mInstance = new BLEInfoProvider(context);
                    LogUtils.d("ble provider init");
                }
            }
        }
        return mInstance;

    }

    /**
     * Treats the record as a beacon if the byte pair 2, 21 sits at positions offset+2 and offset+3
     * for some offset from 2 to 5, and passes the matching offset to parseBeaconInfo; otherwise it
     * is handled as a plain advertisement. A null or short record throws or ends the search early,
     * and any exception is only logged.
     */
    private void onReceiveBLEInfo(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        if (firstGetTime == 0) {
            firstGetTime = System.currentTimeMillis();
            LogUtils.d("BLEInfoProvider firstGetTime : " + firstGetTime);
        }
        boolean isBeaconInfo = false;
        int offset = 2;
        try {
            for (offset = 2; offset <= 5; offset++) {
                // Stops before reading past the array: with a 6-byte record, offset 2 reads
                // indexes 4 and 5, and offset 3 breaks because 6 >= 6.
                if (offset + 3 >= scanRecord.length) {
                    break;
                }
                int advDataType = scanRecord[offset + 2] & 0xff;
                int allData = scanRecord[offset + 3] & 0xff;
                if (advDataType == 2 && allData == 21) {
                    isBeaconInfo = true;
                    break;
                }
            }
            if (!isBeaconInfo) {
                parsePlainBLEInfo(bluetoothDevice, rssi, scanRecord);
                return;
            } else {
                parseBeaconInfo(bluetoothDevice, rssi, scanRecord, offset);
            }
        } catch (Throwable e) {
            LogUtils.log(e);
        }
    }

    /**
     * Reads fixed fields relative to where the marker was found: 16 UUID bytes from start+4, major
     * from start+20..21, minor from start+22..23 and the tx power byte at start+24. Example: start
     * 5 reads UUID bytes 9..24, major 25..26, minor 27..28 and tx power 29, so the record needs at
     * least 30 bytes.
     */
    private void parseBeaconInfo(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord, int offset) {
        int start = offset;
        if (start + 24 >= scanRecord.length) {
            LogUtils.d("BLEInfoProvider beacon byte is too short," + "start" + start + "size" + scanRecord.length);
            return;
        }
        byte[] uuidBytes = new byte[16];
        System.arraycopy(scanRecord, start + 4, uuidBytes, 0, 16);
        String hexString = ScanRecordUtil.bytesToHex(uuidBytes);
        // Cuts the hex text at 8, 12, 16, 20 and 32 into five dash-joined groups.
        String uuidString = hexString.substring(0, 8) + "-" + hexString.substring(8, 12) + "-" + hexString.substring(12, 16) + "-" + hexString.substring(16, 20) + "-" + hexString.substring(20, 32);
        int major = ScanRecordUtil.buildUnit16(scanRecord[(start + 20)], scanRecord[(start + 21)]);
        int minor = ScanRecordUtil.buildUnit16(scanRecord[(start + 22)], scanRecord[(start + 23)]);

        // The tx power byte is a signed Java byte widened to int, so values above 127 arrive
        // negative.
        addOrUpdateBeacon(bluetoothDevice.getAddress(), uuidString, major, minor, scanRecord[(start + 24)], rssi);
    }

    /**
     * Only devices with a non-empty name that bleInfoIsEnable accepts are parsed by
     * BLEAdvInfo.fromScanData; a rejected name or a null result stores nothing. Accepted entries
     * are stamped with the current time, name and MAC before merging.
     */
    private void parsePlainBLEInfo(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        if (bluetoothDevice == null) {
            LogUtils.d("parse ble data return, device is null");
            return;
        }
        BLEAdvInfo info = null;
        String deviceMac = bluetoothDevice.getAddress();
        String deviceName = bluetoothDevice.getName();
        if (!TextUtils.isEmpty(deviceName) && bleInfoIsEnable(deviceName)) {
            info = BLEAdvInfo.fromScanData(scanRecord, rssi);
        }
        long now = System.currentTimeMillis();
        if (info != null) {
            info.updateTime = now;
            info.deviceName = deviceName;
            info.deviceMac = deviceMac;
        }
        if (info != null) {
            LogUtils.d("ble info: " + info.deviceName + ":" + info.deviceMac + ":" + info.bikeId);
            addOrUpdateBLE(info);
        }
    }

    /**
     * Reduces names starting with "HB" (after trimming) or "mb_" to that prefix, then accepts the
     * name if it occurs as a substring of bleEnableNameStr. For example, "HB1234" becomes "HB" and
     * passes, "mobike" passes, "bike" also passes because it lies inside "mobike", and "Foo"
     * fails.
     */
    private boolean bleInfoIsEnable(String deviceName) {
        boolean isEnable = false;
        String matchName = deviceName;
        if (deviceName.trim().startsWith("HB")) {
            matchName = "HB";
        } else if (deviceName.startsWith("mb_")) {
            matchName = "mb_";
        }
        if (bleEnableNameStr.contains(matchName)) {
            isEnable = true;
            LogUtils.d("allow collect this one : " + deviceName);
        }
        return isEnable;
    }

    /**
     * Returns false without scanning when there is no adapter or the "is_enable_ble_scan"
     * preference (default true) is off; if the preferences object is null the flag stays false and
     * start also fails. When isStarted is false it returns true without starting anything.
     * Otherwise the scan is queued and true is returned before it begins.
     */
    public boolean start() {
        if (mBluetoothAdapter == null) {
            return false;
        }
        boolean isEnable = false;
        try {
            if (sharedPreferences != null) {
                isEnable = sharedPreferences.getBoolean("is_enable_ble_scan", true);
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
        if (!isEnable) {
            LogUtils.d("allow open ble scan: " + isEnable);
            return false;
        }
        if (!isStarted) {
            LogUtils.d("ble is working ");
            return true;
        }
        LocateSingleThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        // The scanner may not have been available at construction, so it is
                        // fetched again here.
                        if (mScanner == null)
                            mScanner = mBluetoothAdapter.getBluetoothLeScanner();
                        if (mScanner != null) {
                            // A null filter list asks for every advertisement, delivered in
                            // batches per mSettings.
                            mScanner.startScan(null, mSettings, mLollipopCallback);
                            LogUtils.d("start ble scan");
                        }
                    } catch (final Throwable e) {
                        LogUtils.log(getClass(), e);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    try {
                        mBluetoothAdapter.startLeScan(mLegacyCallback);
                        LogUtils.d("start ble scan");
                    } catch (final Throwable e) {
                        LogUtils.log(getClass(), e);
                    }
                }
                // The cleaner starts even if starting the scan threw.
                cleaner.start();
            }
        });
        return true;
    }

    /**
     * Queues removal of the callback matching the API level and halts the cleaner. It returns true
     * once this is queued, whether or not the stop call later succeeds, and false only when there
     * is no adapter; the lists keep their entries.
     */
    public boolean stop() {
        if (mBluetoothAdapter == null) {
            return false;
        }
        LocateSingleThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        if (mScanner != null) {
                            mScanner.stopScan(mLollipopCallback);
                            LogUtils.d("stop ble scan");
                        }
                    } catch (final Throwable e) {
                        LogUtils.log(getClass(), e);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    try {
                        mBluetoothAdapter.stopLeScan(mLegacyCallback);
                        LogUtils.d("stop ble scan");
                    } catch (final Throwable e) {
                        LogUtils.log(getClass(), e);
                    }
                }
                cleaner.stop();
            }
        });
        return true;
    }

    /**
     * Prunes stale beacons first, then returns copies so callers cannot change the shared entries.
     */
    public List<BeaconInfo> getBeaconList() {
        updateBeaconList();
        synchronized (beaconList) {
            List<BeaconInfo> returnList = new CopyOnWriteArrayList<>();
            for (BeaconInfo info : beaconList) {
                returnList.add(new BeaconInfo(info));
            }
            return returnList;
        }
    }

    public List<BLEAdvInfo> getBleList() {
        updateBLEList();
        List<BLEAdvInfo> bleAdvInfoList = new CopyOnWriteArrayList<BLEAdvInfo>();
        synchronized (plainBLEList) {
            for (BLEAdvInfo bleAdvInfo : plainBLEList) {
                bleAdvInfoList.add(new BLEAdvInfo(bleAdvInfo));
            }
            return bleAdvInfoList;
        }
    }

    /**
     * Writes every stored advertisement into json under "bles", with no age filter or pruning.
     * Returns false only when the list is empty, and true even if the put fails.
     */
    public boolean addBlesInfoForLocate(JSONObject json) {
        if (plainBLEList.size() == 0) {
            return false;
        }
        JSONArray jsonArray = new JSONArray();
        synchronized (plainBLEList) {
            for (BLEAdvInfo info : plainBLEList) {
                JSONObject blesObj = info.getJsonObj();
                LogUtils.d(info.toString());
                jsonArray.put(blesObj);
            }
        }
        try {
            json.put("bles", jsonArray);
        } catch (JSONException e) {
            LogUtils.log(e);
        }
        return true;
    }

    /**
     * Each written beacon carries its "age" in milliseconds; for example, an entry updated 4000 ms
     * ago gets age 4000. Returns true whenever the list was non-empty, even if every entry was
     * filtered out and the array is empty.
     */
    public boolean addBeaconInfoForLocate(JSONObject json) {
        if (beaconList.size() == 0) {
            LogUtils.d("BLEInfoProvider beaconinfo is null");
            return false;
        }
        JSONArray beaconOjbArray = new JSONArray();
        JSONObject beaconJson;
        long currentTime = System.currentTimeMillis();
        synchronized (beaconList) {
            try {
                for (BeaconInfo info : beaconList) {
                    beaconJson = info.getJsonObj();
                    // Entries aged BLE_TIMEOUT ms or more are skipped. Pruning
                    // drops only entries strictly older, so one exactly 25000 ms old is kept but
                    // not sent.
                    if (currentTime - info.updateTime >= BLE_TIMEOUT) {
                        continue;
                    }
                    beaconJson.putOpt("age", (currentTime - info.updateTime));
                    beaconOjbArray.put(beaconJson);
                }
                json.put("beacons", beaconOjbArray);
            } catch (Exception e) {
                LogUtils.d("addBeaconInfoForLocate exception: " + e.getMessage());
            }
        }
        LogUtils.d("beconinfo holder string: " + beaconOjbArray.toString());
        return true;
    }

    /**
     * Because of the size check before locking, a full list accepts nothing until the cleaner or
     * getBleList prunes it. Inside the lock, stale entries met before a match are removed. The
     * loop stops at the first entry isSameObj reports equal and refreshes its time, rssi and
     * txPower instead of adding a duplicate; entries after that match are not examined.
     */
    private void addOrUpdateBLE(BLEAdvInfo info) {
        if (plainBLEList.size() >= MAX_LIST_LIMIT) {
            return;
        }
        long now = System.currentTimeMillis();
        boolean isUpdate = false;
        synchronized (plainBLEList) {
            Iterator<BLEAdvInfo> iterator = plainBLEList.iterator();
            while (iterator.hasNext()) {
                BLEAdvInfo tinfo = iterator.next();
                if (now - tinfo.updateTime > BLE_TIMEOUT) {
                    LogUtils.d("BLEInfoProvider remove plain bles");
                    iterator.remove();
                } else if (tinfo.isSameObj(info)) {
                    isUpdate = true;
                    LogUtils.d("BLEInfoProvider plain ble same,merge");
                    tinfo.updateTime = now;
                    tinfo.rssi = info.rssi;
                    tinfo.txPower = info.txPower;
                    break;
                }
            }

            if (!isUpdate && plainBLEList.size() < MAX_LIST_LIMIT) {
                plainBLEList.add(info);
            }
        }
        LogUtils.d("BLEInfoProvider addOrUpdateBles size: " + plainBLEList.size());
    }

    /**
     * Matches an existing beacon by uuid, major and minor only, so an update from a different MAC
     * keeps the stored mac, and it refreshes time, rssi and txPower. Unlike addOrUpdateBLE it
     * removes nothing, leaving age pruning to updateBeaconList.
     */
    private void addOrUpdateBeacon(String mac, String uuid, int major, int minor, int txpower, int rssi) {
        if (beaconList.size() >= MAX_LIST_LIMIT) {
            return;
        }
        long now = System.currentTimeMillis();
        boolean isUpdate = false;
        synchronized (beaconList) {
            for (BeaconInfo info : beaconList) {
                if (info.isSameBeacon(uuid, major, minor)) {
                    isUpdate = true;
                    info.updateTime = now;
                    info.rssi = rssi;
                    info.txPower = txpower;
                    break;
                }
            }
            if (!isUpdate && beaconList.size() < MAX_LIST_LIMIT) {
                beaconList.add(new BeaconInfo(now, mac, uuid, major, minor, txpower, rssi));
            }
        }
        LogUtils.d("BLEInfoProvider addOrUpdateBeacon size: " + beaconList.size());
    }

    /**
     * Removes each advertisement whose age exceeds BLE_TIMEOUT; an entry exactly BLE_TIMEOUT old
     * stays.
     */
    private void updateBLEList() {
        long now = System.currentTimeMillis();
        synchronized (plainBLEList) {
            Iterator<BLEAdvInfo> iterator = plainBLEList.iterator();
            while (iterator.hasNext()) {
                BLEAdvInfo info = iterator.next();
                if (now - info.updateTime > BLE_TIMEOUT) {
                    iterator.remove();
                    LogUtils.d("BLEInfoProvider remove plain bles" + info.updateTime);
                }
            }
            LogUtils.d("BLEInfoProvider updateBLEList size result: " + plainBLEList.size());
        }
    }

    /**
     * Same pruning rule as updateBLEList, applied to beaconList.
     */
    private void updateBeaconList() {
        long now = System.currentTimeMillis();
        synchronized (beaconList) {
            Iterator<BeaconInfo> iterator = beaconList.iterator();
            while (iterator.hasNext()) {
                BeaconInfo info = iterator.next();
                if (now - info.updateTime > BLE_TIMEOUT) {
                    iterator.remove();
                    LogUtils.d("BLEInfoProvider updateBeaconlist currTime: " + now + "updateTime: " + info.updateTime);
                }
            }
            LogUtils.d("BLEInfoProvider updateBeaconlist size result: " + beaconList.size());
        }
    }

    /**
     * Stops scanning only if isStarted is set, then clears it, so a later start() does not scan
     * until startBLEScan is called. Returns stop's result, or false when already closed.
     */
    public boolean closeBLEScan() {
        boolean isSuccess = false;
        try {
            if (isStarted) {
                isSuccess = stop();
                isStarted = false;
                LogUtils.d("close ble scan");
            }
        } catch (Throwable e) {
            LogUtils.log(e);
        }
        return isSuccess;
    }

    /**
     * Sets isStarted before calling start, because start only scans while the flag is true.
     * Returns false without calling start when the flag was already set.
     */
    public boolean startBLEScan() {
        boolean isSuccess = false;
        try {
            if (!isStarted) {
                isStarted = true;
                isSuccess = start();
                LogUtils.d("start ble scan");
            }
        } catch (Throwable e) {
            LogUtils.log(e);
        }
        return isSuccess;
    }

}
