/*
 * Reports a push page view at most once per order code per calendar day. The day and the order
 * codes already reported are kept as one comma-joined string in PreferenceStore under
 * "cat_pv_logging". logPv reads it and compares its day stamp with getTodayMillis. It returns
 * early on a repeat, and otherwise appends the code, saves the string and reports it.
 */
package com.dianping.base.push.pushservice.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.PreferenceStore;
import com.dianping.base.push.pushservice.PushConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushPvMonitor extends PushMonitorBase {

	private Context context;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	static {
		com.meituan.android.paladin.b.a("38f3ba463bf35ecc03f690227cb31403");
	}

	public PushPvMonitor(Context context, int typecode, String typeName) {
		super(context, typecode, typeName);
		this.context = context;
	}

	@Override
	protected String getUnionid() {
		// The device id from the global push config serves as the union id for this monitor.
		return PushConfig.config.getDeviceId();
	}

	@Override
	public void logPv(long time, String ordercode, int abtest_strategycode,
			int abtest_samplecode, int abtest_layercode,
			int abtest_strategyID, int abtest_code, int abtest_aabcode,
			String defineID, String businessCode) {
		// An empty or null order code is neither stored nor reported.
		if (TextUtils.isEmpty(ordercode)) {
			return;
		}

		String cat_pv_logging = "";
		try {
			// If the read fails, the string stays empty, so no deduplication happens and the list
			// restarts with today's stamp.
			cat_pv_logging = PreferenceStore.getInstance(context).getString(
					"cat_pv_logging", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stored as "<today millis>,<ordercode>,<ordercode>..."; report each ordercode once per day
		String[] split = cat_pv_logging.split(",");
		if (split.length > 0 && !TextUtils.isEmpty(split[0])) {
			long tmpts = -1;
			try {
				tmpts = Long.parseLong(split[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An unparsable stamp leaves -1, which never equals a real midnight value, so it is
			// handled like a stamp from an earlier day.
			if (tmpts == getTodayMillis()) {
				for (int i = 1; i < split.length; i++) {
					if (split[i].equals(ordercode)) {
						return;
					}
				}
			} else {
				// The stamp is from another day, so the old codes are dropped and the builder
				// below starts fresh with today's stamp.
				cat_pv_logging = "";
			}
		}

		StringBuilder sb = new StringBuilder(cat_pv_logging);
		if (sb.length() <= 0) {
			sb.append(getTodayMillis());
		}

		sb.append(",").append(ordercode);
		try {
			PreferenceStore.getInstance(context).putString("cat_pv_logging",
					sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The page view is still reported even if saving the list failed, so a later call the same
		// day may report it again.
		super.pv4(time, ordercode, abtest_strategycode, abtest_samplecode,
				abtest_layercode, abtest_strategyID, abtest_code,
				abtest_aabcode, defineID, businessCode, 100);
	}

	/**
	 * Formats the current time as a yyyy-MM-dd string in the default time zone and parses it back.
	 * Any moment in a day therefore maps to that day's local midnight in epoch millis. It returns
	 * 0 if parsing fails.
	 */
	public long getTodayMillis() {
		String dateStr = dateFormat.format(new Date(System.currentTimeMillis()));
		long time = 0;
		try {
			time = dateFormat.parse(dateStr).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return time;
	}

}
