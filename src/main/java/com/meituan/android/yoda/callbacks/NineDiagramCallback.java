/*
 * Submits a nine-grid check and builds its trajectory payload. verify sends the behavior string,
 * the fixed id 103 and the request code to the verify endpoint, then posts the returned token
 * through sendRequest. Once that post succeeds it switches the listener to the next verify method,
 * reports the server's response_code, or reports an empty response. TrajectoryBuilder collects
 * screen geometry, timing and touch point sets into maps and a JSON array, and build serializes
 * them into one JSON string.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.network.YodaNetworkBase;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NineDiagramCallback extends ActivityCallback {

    private String behavior;
    /**
     * Token given at construction; the verify call sends it ahead of the request code.
     */
    private String requestToken;

    static {
        com.meituan.android.paladin.b.a("0d71d3f3c43f92bbfeafe03ca876fe89");
    }

    public NineDiagramCallback(FragmentActivity activity, FragmentSwitchListener listener, String behavior, String requestToken) {
        super(activity);
        this.listener = listener;
        this.behavior = behavior;
        this.requestToken = requestToken;
    }

    public void verify(String requestCode) {
        final HashMap<String, String> actionExtra = new HashMap<>();
        actionExtra.put("behavior", behavior);
        // 103 + "" turns the number into the string "103".
        actionExtra.put("id", 103 + "");
        actionExtra.put("request_code", requestCode);

        YodaNetworkBase.getInstance().verify("NineDiagramVerifyCallback",
                103,
                requestToken,
                requestCode,
                "0",
                actionExtra,
                new RequestCallback<YodaResult>() {
                    @Override
                    public void onSuccess(String requestToken, @NonNull final YodaResult result) {
                        // requestToken here is the onSuccess parameter, which hides the field; the
                        // token returned by verify is the one posted.
                        sendRequest(requestToken, new RequestCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(String code, @NonNull ResponseBody body) {
                                // Reported as is, empty, when there is no data or neither key
                                // yields a value.
                                String responseCode = "";
                                if (result.data != null) {
                                    // jump to another fragment directly
                                    Object nextVerifyMethodId = result.data.get("nextVerifyMethodId");
                                    if (nextVerifyMethodId != null) {
                                        // Same fallback as in the captcha flow: a value that does
                                        // not parse gives -2147483647 and falls through to the
                                        // response_code check.
                                        int method = DisplayUtils.parseInt(nextVerifyMethodId.toString(),
                                                -2147483647);
                                        if (method != -2147483647) {
                                            listener.onFragmentSwitch(code, method, null);
                                            return;
                                        }
                                    }

                                    Object responseCode1 = result.data.get("response_code");
                                    if (responseCode1 != null) {
                                        listener.onYodaResponse(code, responseCode1.toString());
                                        return;
                                    }
                                }

                                listener.onYodaResponse(code, responseCode);
                            }

                            @Override
                            public void onError(String requestCode, @NonNull Error error) {
                                if (listener != null) {
                                    listener.onError(requestCode, error);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String requestToken, @NonNull Error error) {
                        listener.onError(requestToken, error);
                    }
                });
    }

    /**
     * Fluent builder for the trajectory JSON. Each setter returns this so calls can chain, and
     * build can follow any of them.
     */
    public static class TrajectoryBuilder {

        /**
         * Environment values keyed zone, client, dialogZone, dialogClient, Timestamp and count;
         * calling a setter again replaces its entry.
         */
        private Map<String, Object> env;

        private JSONArray trajectory;

        private Map<String, Object> pointMap;

        private Map<String, Object> payload;

        private int count;

        public TrajectoryBuilder() {
            env = new HashMap<>();
            trajectory = new JSONArray();
            pointMap = new HashMap<>();
            payload = new HashMap<>();
            count = 0;
        }

        public TrajectoryBuilder zone(float x, float y) {
            env.put("zone", new float[]{x, y});
            return this;
        }

        public TrajectoryBuilder client(float x, float y) {
            env.put("client", new float[]{x, y});
            return this;
        }

        public TrajectoryBuilder dialogZone(float x, float y) {
            env.put("dialogZone", new float[]{x, y});
            return this;
        }

        public TrajectoryBuilder dialogClient(float x, float y) {
            env.put("dialogClient", new float[]{x, y});
            return this;
        }

        public TrajectoryBuilder timestamp(long start, long end) {
            env.put("Timestamp", new long[]{start, end});
            return this;
        }

        public TrajectoryBuilder count(int count) {
            env.put("count", count);
            return this;
        }

        /**
         * Each call appends one {"point": ...} object. Reusing pointMap works because the
         * JSONObject constructor copies the map's entries at the moment of the call.
         */
        public TrajectoryBuilder point(float[][] trajectorySet) {
            pointMap.put("point", trajectorySet);
            trajectory.put(new JSONObject(pointMap));

            return this;
        }

        /**
         * Puts env and trajectory into payload and serializes it; after two point calls the result
         * has the form {"env":{...},"trajectory":[{"point":[...]},{"point":[...]}]}.
         */
        public String build() {
            payload.put("env", env);
            payload.put("trajectory", trajectory);

            return new JSONObject(payload).toString();
        }
    }
}
