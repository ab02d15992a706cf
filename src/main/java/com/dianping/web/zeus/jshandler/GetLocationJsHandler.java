/*
 * Reads the current location from the application's location service and decodes it into a
 * Location. It then replies with latitude and longitude as fixed-decimal strings plus a type of
 * "0". When there is no location or decoding fails, it replies with an empty object.
 */
package com.dianping.web.zeus.jshandler;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.entity.Location;
import com.dianping.util.Log;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLocationJsHandler extends BaseJsHandler {

    /**
     * English symbols force a '.' decimal separator whatever the device locale. Latitude gets 12
     * decimals and longitude 11, so a latitude of 31.2 becomes "31.200000000000".
     */
    public static final DecimalFormat LAT_FMT = new DecimalFormat("#.000000000000", new DecimalFormatSymbols(Locale.ENGLISH));
    public static final DecimalFormat LNG_FMT = new DecimalFormat("#.00000000000", new DecimalFormatSymbols(Locale.ENGLISH));

    @Override
    public void exec() {
        JSONObject jsonObject = new JSONObject();
        Location location = getCurrentLocation();
        if (location != null) {
            try {
                jsonObject.put("lat", LAT_FMT.format(location.latitude()));
                jsonObject.put("lng", LNG_FMT.format(location.longitude()));
                jsonObject.put("type", String.valueOf(0));
            } catch (JSONException e) {
                Log.e(e.toString());
            }
        }
        jsCallback(jsonObject);
    }

    private Location getCurrentLocation() {
        DPObject locObj = MerApplication.instance().locationService().location();
        Location location = null;
        if (locObj == null) {
            return null;
        }
        try {
            // A decoding failure is logged and leaves location null, which exec handles by sending
            // an empty object.
            location = locObj.decodeToObject(Location.DECODER);
        } catch (ArchiveException e) {
            Log.e(e.toString());
        }

        return location;
    }
}
