/*
 * Builds location strings for the fingerprint. Every method returns "" instead of throwing when a
 * permission, service or value is missing. coordinate picks the most recent last-known fix among
 * the enabled providers. baseStation and nearly share cells(), which reads all cell info once per
 * call, and describe(), which formats LTE and GSM cells the same way and gives "" for other radio
 * types.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import com.meituan.android.common.dfingerprint.utils.Permissions;

import java.util.List;

/**
 * The device's place as the fingerprint records it: the last known position and the mobile cells
 * it sees. Each answers "" when the permission, the service or the value is missing.
 */
public class LocationUtils {

    /** "latitude,longitude" of the newest last-known fix of any provider. */
    @SuppressLint("MissingPermission")
    public static String coordinate(Context context) {
        try {
            // Either fine or coarse location permission is enough for a last-known fix.
            if (context == null || (!Permissions.isPermissionGranted("android.permission.ACCESS_FINE_LOCATION", context)
                    && !Permissions.isPermissionGranted("android.permission.ACCESS_COARSE_LOCATION", context))) {
                return "";
            }
            LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return "";
            }
            Location newest = null;
            // getProviders(true) lists only enabled providers. For example, a gps fix at time 1000
            // and a network fix at 2000 give the network fix.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest == null ? "" : newest.getLatitude() + "," + newest.getLongitude();
        } catch (Throwable e) {
            // Any exception from the location service ends here and yields "".
            return "";
        }
    }

    /** The registered (serving) cell: "mcc,mnc,lac/tac,cid". */
    public static String baseStation(Context context) {
        List<CellInfo> cells = cells(context);
        if (cells == null) {
            return "";
        }
        for (CellInfo cell : cells) {
            // Only the first registered cell in the list is returned; any later registered cells
            // are ignored.
            if (cell.isRegistered()) {
                return describe(cell);
            }
        }
        return "";
    }

    /** The cells seen but not registered to, "mcc,mnc,lac/tac,cid" each, joined by ';'. */
    public static String nearly(Context context) {
        List<CellInfo> cells = cells(context);
        if (cells == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (CellInfo cell : cells) {
            String one = describe(cell);
            // Cells of unsupported radio types describe as "" and are skipped, so no empty entry
            // appears between ';' separators.
            if (!cell.isRegistered() && !one.isEmpty()) {
                if (result.length() > 0) {
                    result.append(';');
                }
                result.append(one);
            }
        }
        return result.toString();
    }

    @SuppressLint("MissingPermission")
    private static List<CellInfo> cells(Context context) {
        try {
            // Cell info needs fine location. Coarse permission alone returns null, which both
            // callers turn into "".
            if (context == null || !Permissions.isPermissionGranted("android.permission.ACCESS_FINE_LOCATION", context)) {
                return null;
            }
            TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getAllCellInfo can itself return null, and callers treat that the same as a missing
            // permission.
            return manager == null ? null : manager.getAllCellInfo();
        } catch (Throwable e) {
            return null;
        }
    }

    private static String describe(CellInfo cell) {
        if (cell instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
            // LTE uses the tracking area code and cell identity. GSM below uses the location area
            // code and cell id, so both share one four-field shape.
            return id.getMcc() + "," + id.getMnc() + "," + id.getTac() + "," + id.getCi();
        }
        if (cell instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
            return id.getMcc() + "," + id.getMnc() + "," + id.getLac() + "," + id.getCid();
        }
        return "";
    }
}
