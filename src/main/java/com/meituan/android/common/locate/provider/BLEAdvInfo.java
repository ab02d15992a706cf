package com.meituan.android.common.locate.provider;

import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.ScanRecordUtil;

import org.json.JSONObject;

/**
 * One plain Bluetooth LE device (a bike's lock) seen in a scan: its name and MAC, the id its
 * advertisement carries (the manufacturer data, as hex), its signal and its stated transmit power.
 * Identity is the MAC and the id; rssi, txPower and updateTime change on each sighting.
 */
public class BLEAdvInfo {
    public long updateTime;
    public String deviceName;
    public String deviceMac;
    public String bikeId;
    public int rssi;
    public int txPower;

    private BLEAdvInfo() {
    }

    public BLEAdvInfo(BLEAdvInfo other) {
        this.updateTime = other.updateTime;
        this.deviceName = other.deviceName;
        this.deviceMac = other.deviceMac;
        this.bikeId = other.bikeId;
        this.rssi = other.rssi;
        this.txPower = other.txPower;
    }

    /**
     * Reads an advertisement's structures (length, type, data): the manufacturer data (0xFF) is
     * the id, the TX power level (0x0A) the power. Null when there is no manufacturer data or the
     * record is malformed.
     */
    public static BLEAdvInfo fromScanData(byte[] scanRecord, int rssi) {
        if (scanRecord == null) {
            return null;
        }
        BLEAdvInfo info = new BLEAdvInfo();
        info.rssi = rssi;
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            if (length == 0) {
                break;
            }
            if (i + length >= scanRecord.length) {
                return null;
            }
            int type = scanRecord[i + 1] & 0xff;
            if (type == 0xff && length > 1) {
                byte[] data = new byte[length - 1];
                System.arraycopy(scanRecord, i + 2, data, 0, length - 1);
                info.bikeId = ScanRecordUtil.bytesToHex(data);
            } else if (type == 0x0a && length == 2) {
                info.txPower = scanRecord[i + 2];
            }
            i += length + 1;
        }
        return info.bikeId == null ? null : info;
    }

    /** Whether both are the same device with the same id. */
    public boolean isSameObj(BLEAdvInfo other) {
        return other != null && equal(deviceMac, other.deviceMac) && equal(bikeId, other.bikeId);
    }

    /** The device as the location request carries it (putOpt leaves out what is missing). */
    public JSONObject getJsonObj() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("name", deviceName);
            json.putOpt("mac", deviceMac);
            json.putOpt("id", bikeId);
            json.putOpt("rssi", rssi);
            json.putOpt("txpower", txPower);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return "BLEAdvInfo{" + deviceName + ", " + deviceMac + ", " + bikeId + ", rssi=" + rssi + ", txPower=" + txPower + "}";
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
