/*
 * Sends a list of device locations to a map-matching service and turns the JSON reply into a
 * RoadMatchResult. getRoadMatchResult packs the valid points into three semicolon-joined strings
 * and picks the travel mode. It then sends them through the Retrofit API when the factory supplied
 * one, or else as query parameters of an OkHttp POST. Both paths call execute synchronously on the
 * caller's thread and pass the body text to handleJsonString. IO and parse errors are logged and
 * give null.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.meituan.android.common.locate.remote.IRoadMatchApi;
import com.meituan.android.common.locate.remote.MtRetrofitFactory;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoadMatchProvider {

    /**
     * Base address for the OkHttp fallback; the query string is appended directly after it,
     * starting with key=.
     */
    private final static String url = "https://mapmatch.example/mapmatch?";

    /**
     * Wire values for the mode parameter, matching the MODE constant names one to one.
     */
    public final static String RIDING = "RIDING";

    public final static String WALKING = "WALKING";

    public final static String DRIVING = "DRIVING";

    public enum MODE {
        RIDING,
        WALKING,
        DRIVING
    }

    private static final String TAG = "RoadMatchProvider ";

    /**
     * Kept unless the constructor receives a non-empty key.
     */
    private String key = "YOUR_ROAD_MATCH_KEY";

    private Context context;

    private OkHttpClient client;

    private Retrofit retrofit;

    private IRoadMatchApi roadMatchApi;

    static {
        b.a("96c6abcc8127b454b324ef858c76e608");
    }

    /**
     * The Retrofit API is created only if the factory returns an instance. Otherwise requests fall
     * back to the given OkHttpClient, and if that is null too, getRoadMatchResult returns null.
     */
    public RoadMatchProvider(Context context, OkHttpClient client, String key) {
        this.context = context;
        this.client = client;
        if (!TextUtils.isEmpty(key)) {
            this.key = key;
        }
        if ((retrofit = MtRetrofitFactory.getRoadMatchRetrofit()) != null) {
            roadMatchApi = retrofit.create(IRoadMatchApi.class);
        }
    }

    /**
     * Example: points (lon 116.1, lat 39.9, time 1000, accuracy 5.0) and (116.2, 39.8, 2000, 10.0)
     * give coordinates "116.1,39.9;116.2,39.8", timestamps "1000;2000" and radiuses "5.0;10.0". A
     * null or empty list still sends a request with empty strings.
     */
    public RoadMatchResult getRoadMatchResult(List<Location> locationList, MODE mode) {

        StringBuilder sb_coordinates = new StringBuilder();
        StringBuilder sb_timestamps = new StringBuilder();
        StringBuilder sb_radiuses = new StringBuilder();

        if (locationList != null && locationList.size() != 0) {
            int sizeLimit = locationList.size();
            for (int i = 0; i < sizeLimit; ++i) {
                Location location = locationList.get(i);
                if (location == null || !LocationUtils.isValidLatLon(location)) {
                    continue;
                }
                // The separator goes before every kept point but the first. It is checked on
                // coordinates, so skipped points leave no empty slot and the three strings stay
                // aligned index by index.
                if (sb_coordinates.length() != 0)
                {
                    sb_coordinates.append(";");
                    sb_timestamps.append(";");
                    sb_radiuses.append(";");
                }
                // Longitude comes before latitude in each pair.
                sb_coordinates.append(location.getLongitude()).append(",");
                sb_coordinates.append(location.getLatitude());
                sb_timestamps.append(location.getTime());
                sb_radiuses.append(location.getAccuracy());
            }
        }

        // WALKING is the fallback for any mode not matched below; a null mode throws
        // NullPointerException at the switch.
        String mode_str = WALKING;
        switch (mode) {
            case RIDING:
                mode_str = RIDING;
                break;
            case DRIVING:
                mode_str = DRIVING;
                break;
            default:
        }

        if (roadMatchApi != null) {
            Call<ResponseBody> call = roadMatchApi.sendWithPlain(key,sb_coordinates.toString(), sb_timestamps.toString(), sb_radiuses.toString(), mode_str);
            Response<ResponseBody> response = null;
            try {
                response  = call.execute();
            } catch (IOException e) {
                LogUtils.d(TAG + "retrofit uploadNaviInfo exception: " + e.getMessage());
            }
            // An IOException leaves response null, and the OkHttp path is not tried.
            if (response == null) {
                return null;
            }
            if (response.isSuccessful()) {
                LogUtils.d(TAG + "getRoadMatchResult success ");
                return onResponseGot(response);
            } else {
                LogUtils.d(TAG + "getRoadMatchResult failed " + response.message());
            }
        } else if (client != null) {

            // Values are appended unencoded, so the ';' and ',' separators go into the URL as they
            // are.
            StringBuilder sb = new StringBuilder();

            sb.append(url);
            sb.append("key=").append(key);
            sb.append("&coordinates=").append(sb_coordinates);
            sb.append("&timestamps=").append(sb_timestamps);
            sb.append("&radiuses=").append(sb_radiuses);
            sb.append("&mode=").append(mode_str);

            Request request = new Request.Builder()
                              .url(sb.toString())
                              .post(RequestBody.create(null, ""))
                              .build();
            try {
                okhttp3.Response response = client.newCall(request).execute();
                // The body is parsed without checking the HTTP status; a non-JSON error body makes
                // parsing fail and handleJsonString return null.
                String result = response.body().string();
                return handleJsonString(result);
            } catch (IOException e) {
                LogUtils.d(TAG + "getRoadMatchResult exception: " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Returns a result holding only msg when status is not "200" and a filled result when it is.
     * It returns null if the text is not JSON or a needed part is missing, since every parse error
     * lands in the catch.
     */
    private RoadMatchResult handleJsonString(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            RoadMatchResult roadMatchResult = new RoadMatchResult();
            String statucCode = jsonObject.optString("status", "");
            // optString turns a numeric status into text, so both 200 and "200" match.
            if ("200".equals(statucCode)) {
                roadMatchResult.msg = jsonObject.optString("msg", "");
                JSONObject jsonResult = jsonObject.getJSONObject("result");
                JSONArray tracepoints = jsonResult.optJSONArray("tracepoints");
                // A missing tracepoints or matchings array makes optJSONArray return null and the
                // length call throw, which the catch turns into a null result.
                int len = tracepoints.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject tracePoint = tracepoints.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (tracePoint != null) {
                        RoadMatchResult.TracePoint tp = new RoadMatchResult.TracePoint();
                        tp.coordinates_index = tracePoint.optInt("coordinates_index");
                        tp.matchings_index = tracePoint.optInt("matchings_index");
                        tp.name = tracePoint.optString("name");
                        JSONArray location = tracePoint.optJSONArray("location");
                        tp.lat = location.getDouble(0);
                        tp.lon = location.getDouble(1);
                        roadMatchResult.tracePoints.add(tp);
                    }
                }
                JSONArray matchings = jsonResult.optJSONArray("matchings");
                len = matchings.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject matching = matchings.optJSONObject(i);
                    RoadMatchResult.Matching m = new RoadMatchResult.Matching();
                    m.confidence = matching.optDouble("confidence");
                    m.distance = matching.optDouble("distance");
                    m.duration = matching.optDouble("duration");
                    m.coordinates = new ArrayList<>();
                    JSONArray coordinates = matching.optJSONArray("coordinates");
                    int clen = coordinates.length();
                    for (int j = 0; j < clen; ++j) {
                        JSONArray c = coordinates.optJSONArray(j);
                        // Each coordinate pair is stored as a two-element array in response order.
                        double[] coord = {c.getDouble(0), c.getDouble(1)};
                        m.coordinates.add(coord);
                    }
                    roadMatchResult.matchings.add(m);
                }
            } else {
                roadMatchResult.msg = jsonObject.optString("msg", "");
            }
            return roadMatchResult;
        } catch (Exception e) {
            LogUtils.d(TAG + "handleJsonString exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Reads the whole body as text and logs it before parsing; a read failure returns null.
     */
    private RoadMatchResult onResponseGot(Response<ResponseBody> response) {
        String result;
        try {
            result = response.body().string();
        } catch (IOException e) {
            LogUtils.d(TAG + "onResponseGot read failed: " + e.getMessage());
            return null;
        }
        LogUtils.d(TAG + "onResponseGot " + result);
        return handleJsonString(result);
    }

}
