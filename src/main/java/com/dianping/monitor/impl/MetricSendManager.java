/*
 * Buffers metric records in memory and uploads them in batches over HTTP POST, as a lazily created
 * singleton MetricSender. send appends to a locked list, then either flushes at once when more
 * than UPLOAD_NUMBER records are queued or re-arms a main-thread timer; flush forces an upload.
 * Each upload runs on a background executor, where it snapshots and clears the list, groups
 * records by appId and unionId, and posts one compressed JSON body per group through sendData.
 * Device tags built in the constructor go into every body, and the sampling configuration is
 * refreshed before each batch.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.logreportswitcher.LogReportSwitcher;
import com.dianping.monitor.UtilTools;
import com.dianping.monitor.metric.MetricData;
import com.dianping.monitor.metric.MetricSamplingConfig;
import com.dianping.monitor.metric.MetricSender;
import com.dianping.networklog.Logan;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public final class MetricSendManager implements MetricSender {

	private static final int VERSION = 2;

	/**
	 * metric 指标发送阈值
	 */
	private static final int UPLOAD_NUMBER = 15;

	/**
	 * Each send call restarts this delay, so a small batch is sent 15 s after the last call.
	 */
	private static final long UPLOAD_INTERVAL = 15 * 1000L;

	private static final String TAG = "CatMetric/Old";

	private static final int PLATFORM = 1;

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile MetricSendManager INSTANCE;

	/**
	 * Guards dataList, which send adds to on the caller's thread and doSend drains on the
	 * executor.
	 */
	private final Object dataLock = new Object();

	private final List<MetricData> dataList = new ArrayList<MetricData>();

	private Runnable mSendRunnable = new Runnable() {
		@Override
		public void run() {
			doSend();
		}
	};

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Filled once in the constructor and sent as commonTags in every request body.
	 */
	private final Map<String, String> commonTags = new HashMap<String, String>();

    static {
        b.a("9a627c3f99b9c57c4c02e3ca74125b47");
    }

    static boolean DEBUG = BaseMonitorService.DEBUG;

    private static final String[] LOGAN_TAGS = new String[]{"catmetrics"};

	private MetricSendManager(Context context) {
		commonTags.put("platform", String.valueOf(PLATFORM));
		commonTags.put("sysVersion", UtilTools.getSystemVersion());
		commonTags.put("appVersion", String.valueOf(UtilTools.getVersionCode(context)));
		commonTags.put("model", UtilTools.getPhoneModel());
	}

	/**
	 * Later calls ignore their context argument; only the first creation starts the background
	 * sampling-config load.
	 */
	public static MetricSendManager getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (MetricSendManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new MetricSendManager(context);
					INSTANCE.initSamplingConfig();
				}
			}
		}
		return INSTANCE;
	}

	private void initSamplingConfig() {
        THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                MetricSamplingConfig.getInstance().buildOrUpdateSamplingConfig();
            }
        });
	}
	
	@Override
	public int getConfigRateData(String name)	{
		return MetricSamplingConfig.getInstance().getConfigRateData(name);
	}

	@Override
	public void send(MetricData data) {
		// Both the base and metric switches must be on; otherwise the record is dropped rather
		// than queued.
		if (!LogReportSwitcher.instance().isLogReport("base") || !LogReportSwitcher.instance().isLogReport("metric")) {
			return;
		}
		// 保持批量发送的逻辑
		if (data == null) {
			return;
		}

		boolean shouldUpdate = false;
		synchronized (dataLock) {
			dataList.add(data);
			if (dataList.size() > UPLOAD_NUMBER) {
				shouldUpdate = true;
			}
		}

		// Cancelling first keeps at most one timed flush pending, so the timer restarts on each
		// call.
		handler.removeCallbacks(mSendRunnable);
		if (shouldUpdate) {
			doSend();
		} else {
			handler.postDelayed(mSendRunnable, UPLOAD_INTERVAL);
		}
	}

	/**
	 * A record whose fields fail to serialise still adds an entry with whatever was put before the
	 * failure. Empty maps yield null, and JSONObject.put with a null value leaves the key out, so
	 * kvs and tags are then omitted.
	 */
	private JSONObject getSendObj(List<MetricData> infos) {
		JSONObject object = new JSONObject();
		JSONArray dataArray = new JSONArray();
		for (MetricData metricData : infos) {
			JSONObject dataObject = new JSONObject();
			try {
				dataObject.put("kvs", getJsonObjectByMap(metricData.customKvs));
				dataObject.put("tags", getJsonObjectByMapString(metricData.customTags));
				dataObject.put("ts", metricData.ts);
				if (!TextUtils.isEmpty(metricData.extra)) {
					dataObject.put("extra", metricData.extra);
				}
			} catch (Exception e) {
				if (DEBUG) {
					e.printStackTrace();
				}
			}
			dataArray.put(dataObject);
		}
		try {
			object.put("commonTags", getJsonObjectByMapString(commonTags));
			object.put("data", dataArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Returns null, not an empty object, for a null or empty map.
	 */
	private JSONObject getJsonObjectByMapString(Map<String, String> map)
			throws JSONException {
		JSONObject object = null;
		if ((map != null) && (map.isEmpty() == false)) {
			object = new JSONObject();
			for (Map.Entry<String, String> item : map.entrySet()) {
				object.put(item.getKey(), item.getValue());
			}
		}
		return object;
	}

	private JSONObject getJsonObjectByMap(Map<String, List<Float>> map)
			throws JSONException {
		JSONObject object = null;
		if ((map != null) && (map.isEmpty() == false)) {
			object = new JSONObject();
			for (Map.Entry<String, List<Float>> item : map.entrySet()) {
				JSONArray array = getJsonArrayByIntegerList(item.getValue());
				object.put(item.getKey(), array);
			}
		}
		return object;
	}

	/**
	 * Each Float is widened to double before JSONArray.put; null or empty input returns null.
	 */
	private JSONArray getJsonArrayByIntegerList(List<Float> integerList) {
		JSONArray array = null;
		if ((integerList != null) && (integerList.isEmpty() == false)) {
			array = new JSONArray();
			for (Float item : integerList) {
				double value = item.floatValue();
				try {
					array.put(value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return array;
	}

    /**
     * With an unbounded queue, ThreadPoolExecutor never grows past its single core thread, so
     * config loads and uploads run one at a time in submission order.
     */
    private final static Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(1, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private void doSend() {
        THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                MetricSamplingConfig.getInstance().buildOrUpdateSamplingConfig();
                List<MetricData> infos = null;
                // Snapshot then clear under the lock, so records added during the upload go to the
                // next batch.
                synchronized (dataLock) {
                    infos = new ArrayList<MetricData>(dataList);
                    dataList.clear();
                }
                // Reached when nothing is queued, for example when the timer fires after flush has
                // already drained the list.
                if (infos.isEmpty()) {
                    return;
                }

                Map<String, List<MetricData>> groups = new HashMap<String, List<MetricData>>();
                for(MetricData info : infos) {
                    // Records that share appId and unionId go into one request; for example appId
                    // 10 with unionId null gives the key "10-null".
                    String key = info.appId + "-" + info.unionId;
                    List<MetricData> group = null;
                    if (groups.containsKey(key)) {
                        group = groups.get(key);
                    } else {
                        group = new ArrayList<MetricData>();
                        groups.put(key, group);
                    }
                    group.add(info);
                }

                for(List<MetricData> group : groups.values()) {
                    sendData(group);
                }
            }
        });
	}

    private void sendData(List<MetricData> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }

        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;

        // All records in the group share appId and unionId, so the first one supplies the query,
        // for example base?p=10&v=2&unionId=abc; unionId is left out when null.
        String urlString = CatConfig.getMetrixUrl();
        String appId = infos.get(0).appId;
        String unionId = infos.get(0).unionId;

        StringBuilder builder = new StringBuilder();
        builder.append(urlString);
        builder.append("?");
        builder.append("p=");
        builder.append(appId);
        builder.append("&v=");
        builder.append(VERSION);
        if (unionId != null) {
            builder.append("&unionId=");
            builder.append(unionId);
        }
        urlString = builder.toString();
        if (DEBUG) {
            Log.d(TAG, "url URL : " + urlString);
        }

        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(15 * 1000);
            conn.setConnectTimeout(15 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            JSONObject object = getSendObj(infos);
            if (DEBUG) {
                Log.d(TAG, "object json: " + object);
            }
            // The uncompressed JSON is also written to Logan under the catmetrics tag before
            // UtilTools.compress packs it.
            Logan.w(object.toString(), 5, LOGAN_TAGS);
            byte[] jsonByte = UtilTools.compress(object.toString().getBytes());

            out = conn.getOutputStream();
            out.write(jsonByte);

            in = conn.getInputStream();
            int responseCode = conn.getResponseCode();
            // Dividing by 100 accepts 200 to 299 (204 / 100 = 2); the outcome only selects a debug
            // log line, and the group is not requeued.
            boolean success = ((responseCode / 100) == 2);
            if (success) {
                if (DEBUG) {
                    Log.d("CatMetric/Old", "Metric report send success, code: " + responseCode);
                }
            } else {
                if (DEBUG) {
                    Log.e("CatMetric/Old", "Failed to send Metric report, code: " + responseCode);
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
                Log.e("CatMetric/Old", "Failed to send Metric report");
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
	public void flush() {
		// Queues an upload without cancelling the pending timer; when that timer fires it finds
		// the list empty unless new records have arrived.
		doSend();
	}
}
