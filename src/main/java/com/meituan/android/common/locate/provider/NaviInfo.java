/*
 * Holds a list of recorded navigation fixes and turns them into JSON for reporting. Each
 * NaviGpsInfo snapshots a Location along with sensor data, a source type and a trace id. Callers
 * pass the list length and two record-id counters. The gap between the counters picks how many
 * entries at the tail of naviGpsInfoList are exported, either as JSON (getNaviInfoJson) or as the
 * objects themselves (getNaviNodeInRanges). getJsonFromObj serialises any list in the same shape,
 * and getObjFromJson parses such JSON back, keeping only entries young enough under a stored
 * setting.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.common.locate.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NaviInfo {

    private static final String TAG = "NaviInfo ";

    /**
     * Position fields are copied out of the Location as primitives at construction, so later
     * changes to that Location do not reach the record; sensorDataModel is kept by reference and
     * may be null.
     */
    public static class NaviGpsInfo {
        public long id;
        public double lat;
        public double lon;
        public float accuracy;
        public float speed;
        public float bearing;
        public double altitude;
        public long clientTime;
        public SensorInfoProvider.SensorDataModel sensorDataModel;
        public String sourceType;
        public long traceId;

        public NaviGpsInfo(Location location, SensorInfoProvider.SensorDataModel sensorDataModel, long id, String sourceType, long traceId) {
            this.id = id;
            lat = location.getLatitude();
            lon = location.getLongitude();
            accuracy = location.getAccuracy();
            speed = location.getSpeed();
            bearing = location.getBearing();
            altitude = location.getAltitude();
            clientTime = location.getTime();
            this.sourceType = sourceType;
            this.sensorDataModel = sensorDataModel;
            this.traceId = traceId;
        }
    }

    private int ver = 1;
    public List<NaviGpsInfo> naviGpsInfoList;
    public RadioInfoProvider radioInfoProvider;
    private Context context;
    /**
     * Static and assigned only in the constructor, so getObjFromJson reads the setting through
     * whichever instance was built last and needs at least one NaviInfo to have been constructed
     * first.
     */
    private static SharedPreferences sp;
    public NaviInfo() {
        naviGpsInfoList = new LinkedList<>();
        context = ContextProvider.getContext();
        radioInfoProvider = new RadioInfoProvider(context);
        sp = ConfigCenter.getConfigSharePreference(context);
    }

    /**
     * Exports the newest (nextCreate - nextReport) entries. With size 10, nextCreateRecordId 15
     * and nextReportRecordId 12, the start index is 10 - 3 = 7, so entries 7, 8 and 9 are written.
     * size is taken as the list's length, and neither counter is changed here.
     */
    public synchronized JSONArray getNaviInfoJson(int size, AtomicLong nextCreateRecordId, AtomicLong nextReportRecordId) {
        JSONArray jsonArray = new JSONArray();
        try {
            int i = size - (int) (nextCreateRecordId.longValue() - nextReportRecordId.longValue());
            LogUtils.d(TAG + "length " + size + " nextCreateId " + nextCreateRecordId.longValue() + " nextReportId " + nextReportRecordId.longValue());
            for (; i < size; ++i) {
                // Each entry is handled on its own: an entry that fails, including a negative
                // index when the gap exceeds size, is logged and skipped while later entries are
                // still added.
                try {
                    NaviGpsInfo naviGpsInfo = naviGpsInfoList.get(i);
                    JSONObject jsonObject = new JSONObject();
                    getNaviInfoJsonByType(naviGpsInfo, jsonObject);
                    jsonObject.put("clientTime", naviGpsInfo.clientTime);
                    jsonObject.put("traceId", naviGpsInfo.traceId);
                    jsonObject.put("sourceType", naviGpsInfo.sourceType);
                    if (naviGpsInfo.sensorDataModel != null) {
                        jsonObject.putOpt("sensorData", naviGpsInfo.sensorDataModel.getJsonObj());
                    }
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    LogUtils.d(TAG + "getNaviInfoJson add array failed " + e.getMessage());
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG + "getNaviInfoJson failed " + e.getMessage());
        }
        return jsonArray;
    }

    /**
     * Fills only the position fields the source type carries. Mars and MarsCache give lat, lon and
     * accuracy; GPS adds speed, bearing and altitude; any other type gets no position fields.
     * Errors from put are printed and swallowed, so a partly filled object still goes back to the
     * caller.
     */
    private void getNaviInfoJsonByType(NaviGpsInfo naviGpsInfo, JSONObject jsonObject) {
        if (naviGpsInfo == null) {
            LogUtils.d(TAG + "navi info is null");
            return;
        }
        switch (naviGpsInfo.sourceType) {
            case "MarsCache":
            case "Mars": {
                try {
                    jsonObject.put("lat", naviGpsInfo.lat);
                    jsonObject.put("lon", naviGpsInfo.lon);
                    jsonObject.put("accuracy", naviGpsInfo.accuracy);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            break;
            case "GPS": {
                try {
                    jsonObject.put("lat", naviGpsInfo.lat);
                    jsonObject.put("lon", naviGpsInfo.lon);
                    jsonObject.put("accuracy", naviGpsInfo.accuracy);
                    jsonObject.put("speed", naviGpsInfo.speed);
                    jsonObject.put("bearing", naviGpsInfo.bearing);
                    jsonObject.put("altitude", naviGpsInfo.altitude);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * Serialises a whole list with the same fields as getNaviInfoJson; entries that throw are
     * logged and left out of the array.
     */
    public JSONArray getJsonFromObj(List<NaviGpsInfo> originInfo) {
        JSONArray jsonArray = new JSONArray();
        for (NaviGpsInfo naviGpsInfo: originInfo) {
            try {
                JSONObject jsonObject = new JSONObject();
                getNaviInfoJsonByType(naviGpsInfo, jsonObject);
                jsonObject.put("clientTime", naviGpsInfo.clientTime);
                jsonObject.put("traceId", naviGpsInfo.traceId);
                jsonObject.put("sourceType", naviGpsInfo.sourceType);
                if (naviGpsInfo.sensorDataModel != null) {
                    jsonObject.putOpt("sensorData", naviGpsInfo.sensorDataModel.getJsonObj());
                }
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                LogUtils.d(TAG + "getNaviInfoJson add array failed " + e.getMessage());
            }
        }
        return jsonArray;
    }

    /**
     * Keeps only objects that have clientTime and are no older than track_failed_store_time hours
     * relative to now; the default 24 gives 24 * 60 * 60 * 1000 = 86,400,000 ms. Malformed text or
     * a non-object element throws JSONException to the caller.
     */
    public static JSONArray getObjFromJson(String jsonStr) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonStr);
        JSONArray result2 = new JSONArray();
        long currentTimeMills = System.currentTimeMillis();
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject.has("clientTime")) {
                // clientTime is read as a string and then parsed, which also accepts the numeric
                // value that getJsonFromObj writes.
                long jsonTimeMills = Long.parseLong(jsonObject.getString("clientTime"));
                long currentTimeGap = currentTimeMills - jsonTimeMills;
                if (currentTimeGap > sp.getLong("track_failed_store_time", 24) * 60 * 60 * 1000) {
                    //离当前时间超过最大缓存时间的丢弃
                    continue;
                }
                result2.put(jsonObject);
            }
        }
        return result2;
    }

    /**
     * Uses the same index window as getNaviInfoJson but returns the records themselves. Here the
     * first failing index ends the whole loop, so a negative start yields an empty list.
     */
    public synchronized ArrayList<NaviGpsInfo> getNaviNodeInRanges(int size, AtomicLong nextCreateRecordId, AtomicLong nextReportRecordId) {
        ArrayList<NaviGpsInfo> tempStrings = new ArrayList<>();
        try {
            int i = size - (int) (nextCreateRecordId.longValue() - nextReportRecordId.longValue());
            for (; i < size; ++i) {
                tempStrings.add(naviGpsInfoList.get(i));
            }
        } catch (Throwable e) {
            LogUtils.log(e);
        }
        return tempStrings;
    }
}
