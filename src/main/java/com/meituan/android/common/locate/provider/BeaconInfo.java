/*
 * Holds one beacon sighting in public mutable fields that BLEInfoProvider updates in place.
 * isSameBeacon defines identity by uuid, major and minor, and getJsonObj serialises the reported
 * fields.
 */
package com.meituan.android.common.locate.provider;

import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class BeaconInfo {
    public long updateTime;
    public int rssi;
    public String uuid;
    public int major;
    public int minor;
    public int txPower;
    public String mac;

    static {
        b.a("53014a42479ba991d287ff8985a70cad");
    }

    public BeaconInfo(long updateTime, String mac, String uuid, int major, int minor, int txpower, int rssi) {
        this.updateTime = updateTime;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txpower;
        this.rssi = rssi;
        this.mac = mac;
    }

    /**
     * Field-by-field copy used to hand out snapshots; the String fields are shared references,
     * which Strings' immutability makes harmless.
     */
    public BeaconInfo(BeaconInfo beaconInfo) {
        this.updateTime = beaconInfo.updateTime;
        this.uuid = beaconInfo.uuid;
        this.major = beaconInfo.major;
        this.minor = beaconInfo.minor;
        this.txPower = beaconInfo.txPower;
        this.rssi = beaconInfo.rssi;
        this.mac = beaconInfo.mac;
    }

    /**
     * Ignores mac, updateTime, rssi and txPower; the stored uuid must be non-null or equals
     * throws.
     */
    public boolean isSameBeacon(String uuid, int major, int minor) {
        return this.uuid.equals(uuid) && this.major == major && this.minor == minor;
    }

    /**
     * updateTime is not written, since the caller adds an age instead; putOpt skips null values,
     * so a null uuid or mac is omitted.
     */
    public JSONObject getJsonObj() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uuid", uuid);
            json.putOpt("minor", minor);
            json.putOpt("major", major);
            json.putOpt("rssi", rssi);
            json.putOpt("txpower", txPower);
            json.putOpt("mac", mac);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
        return json;
    }
}
