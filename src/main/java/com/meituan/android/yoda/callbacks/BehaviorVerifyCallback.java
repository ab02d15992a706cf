/*
 * Sends one user-behaviour check to the server, routes its outcome to a FragmentSwitchListener,
 * and builds the behaviour payload as JSON. sendBehavior posts the behaviour string through
 * YodaNetworkBase.verify, then on success calls the inherited sendRequest. Only after both calls
 * succeed does it read the verify result, either switching to a next check or reporting a final
 * response code. A failure in either call goes to the listener's onError. TrajectoryBuilder
 * gathers environment values and touch strokes into maps and serialises them with org.json.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.network.YodaNetworkBase;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

/**
 * 用户行为检测 Callback, 发送一次用户行为请求, 并按照返回结果决定后续操作
 */
public final class BehaviorVerifyCallback extends ActivityCallback {

    static {
        PaladinResources.register("7860d695482069f0ccff6dd3a75d26e0");
    }

    /**
     * Sent unchanged as the only entry of the params map, under the key "behavior", on every
     * sendBehavior call.
     */
    private String behavior;
    private String requestId;
    private static final String TAG = BehaviorVerifyCallback.class.getSimpleName();

    /**
     * @param activity    启动该Callback的Activity
     * @param listener    Fragment切换回调
     * @param behavior    用户行为收集信息
     * @param requestId   请求ID
     */
    public BehaviorVerifyCallback(FragmentActivity activity, FragmentSwitchListener listener, String behavior, String requestId) {
        super(activity);
        // listener is inherited from ActivityCallback and may be null, so each callback below
        // checks it before use.
        this.listener = listener;
        this.behavior = behavior;
        this.requestId = requestId;
    }

    /**
     * 发送用户行为收集检测信息
     * @param token 验证token
     */
    public void sendBehavior(String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("behavior", behavior);

        // 71 is one of the ids VerifyTypes registers as supported. When this verify call fails,
        // sendRequest is never reached and the error goes straight to the listener.
        YodaNetworkBase.getInstance().verify(TAG, 71, requestId, token, "0", params, new RequestCallback<YodaResult>() {
            @Override
            public void onSuccess(String token, @NonNull YodaResult info) {
                // The inner token shadows the outer one, so the listener gets the token that
                // sendRequest hands back. The decision below reads info from the verify result;
                // body is not inspected.
                sendRequest(token, new RequestCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(String token, @NonNull ResponseBody body) {
                        if (info.data != null) {
                            Object nextVerifyTypeObj = info.data.get("nextVerifyMethodId");
                            if (nextVerifyTypeObj != null) {
                                // 获取后续验证动作类型
                                int nextVerifyType = DisplayUtils.parseInt(nextVerifyTypeObj.toString(), -2147483647);
                                // -2147483647 is the fallback given to parseInt, so getting it
                                // back means the id was not a usable number, and the code falls
                                // through to response_code. For example, "4" switches to check 4,
                                // while "abc" falls through.
                                if (nextVerifyType != -2147483647) {
                                    if (listener != null) {
                                        listener.onFragmentSwitch(token, nextVerifyType,null);
                                    }
                                    return;
                                }
                            }
                            // 获取最终结果
                            Object challengeStatusObj = info.data.get("response_code");
                            // Reached when there is no usable next id. A response_code of 0 is
                            // passed on as the string "0".
                            if (challengeStatusObj != null) {
                                if (listener != null) {
                                    listener.onYodaResponse(token, challengeStatusObj.toString());
                                }
                                return;
                            }
                        }
                        // Null data, or data with neither key, still ends the flow with an empty
                        // response code instead of no callback at all.
                        if (listener != null) {
                            listener.onYodaResponse(token, "");
                        }
                    }

                    @Override
                    public void onError(String token, @NonNull Error error) {
                        if (listener != null) {
                            listener.onError(token, error);
                        }
                    }
                });
            }

            @Override
            public void onError(String token, @NonNull Error error) {
                if (listener != null) {
                    listener.onError(token, error);
                }
            }
        });
    }

    /**
     * 轨迹Builder
     */
    public static class TrajectoryBuilder {

        private Map<String, Object> envParams;
        private Map<String, Object> root;
        /**
         * One map per non-empty stroke. The array is sized to the whole queue, so slots for
         * skipped empty strokes stay null at its end.
         */
        private HashMap<String, Object>[] trajectory;
        private int trajectoryIndex;

        public TrajectoryBuilder() {
            envParams = new HashMap<>();
            root = new HashMap<>();
            trajectoryIndex = 0;
        }

        public TrajectoryBuilder setZone(float x, float y) {
            float[] values = {x, y};
            envParams.put("zone", values);
            return this;
        }

        public TrajectoryBuilder setClient(float x, float y) {
            float[] values = {x, y};
            envParams.put("client", values);
            return this;
        }

        public TrajectoryBuilder setTimestamp(long x, long y) {
            long[] values = {x, y};
            // The key is "Timestamp" with a capital T, unlike the other env keys.
            envParams.put("Timestamp", values);
            return this;
        }

        public TrajectoryBuilder setCount(int count) {
            envParams.put("count", count);
            return this;
        }

        public TrajectoryBuilder setTimeout(int timeout) {
            envParams.put("timeout", timeout);
            return this;
        }

        /**
         * Replaces any earlier trajectory array. A null or empty queue returns early and leaves
         * the previous state untouched.
         */
        public TrajectoryBuilder addTrajectory(Queue<List<float[]>> trajectory) {
            if (trajectory == null || trajectory.size() == 0) {
                return this;
            }
            final int loopCount = 3;
            final int paramCount = 4;
            this.trajectory = new HashMap[trajectory.size()];
            trajectoryIndex = 0;

            for (List<float[]> item : trajectory) {
                int pointCount = item.size();
                if (pointCount <= 0) {
                    continue;
                }
                // Each point keeps only its first four values, so every float[] in a stroke must
                // hold at least four, or the inner loop throws ArrayIndexOutOfBoundsException.
                float[][] points = new float[pointCount][paramCount];
                for (int i = 0; i < pointCount; i++) {
                    // 将float截取到小数点后3位
                    for (int j = 0; j < loopCount + 1; j++) {
                        // Truncates toward zero to three decimals: 12.34567 becomes 12345 and then
                        // 12.345, and -1.2345 becomes -1.234. A product beyond the int range
                        // clamps to Integer.MAX_VALUE or MIN_VALUE before the division.
                        points[i][j] = (int) (item.get(i)[j] * 1000) / 1000f;
                    }
                }
                this.trajectory[trajectoryIndex++] = new HashMap<>();

                Map<String, Object> m = this.trajectory[trajectoryIndex -1];

                m.put("point", points);
                // Every stroke gets the same fixed orientation value "v".
                m.put("orientation", "v");
            }
            return this;
        }

        public String toJson() {
            // The maps are put into root at call time, so setters called after one toJson show up
            // in the next. trajectory is still null if addTrajectory never stored strokes.
            root.put("env", envParams);
            root.put("trajectory", trajectory);

            //org.json是安卓原生库，用于生成Json
            return new JSONObject(root).toString();
        }
    }
}
