/*
 * Reports location outcomes to a monitoring service under the "dplocate" command. Each call to
 * event passes a result code, a type and a message through one shared instance built from the
 * application context and the geo app id. The 10x codes name failure kinds and 200 marks success.
 */
package com.dianping.locationservice.impl286.monitor;

import android.content.Context;

import com.dianping.app.DPApplication;
import com.dianping.locationservice.impl286.constants.GeoKey;
import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.util.DeviceUtils;
import com.meituan.android.paladin.b;

public class LocationMonitorService extends BaseMonitorService
{
	public static final int CODE_PERMISSION_DENIED = 101;
	public static final int CODE_SDK_LOCATE_FAIL = 102;
	public static final int CODE_SDK_NULL_BUNDLE = 103;
	public static final int CODE_SDK_INVALID_COORD = 104;
	public static final int CODE_SDK_TIME_OUT = 105;
	public static final int CODE_SUCCESS = 200;
	/**
	 * Created on the first event call and reused for every later one.
	 */
	private static MonitorService monitorService;

	static
	{
		b.a("3333b3fe0b0fbab1f76aeca9967beb8f");
	}

	public LocationMonitorService(Context context) {
		super(context, GeoKey.getAppId());
	}

	@Override
	protected String getUnionid() {
		// Identifies the reporting device by its dpid.
		return DeviceUtils.dpid();
	}

	public static void event(int errorCode, int type, String message) {
		// lazily create the shared monitor instance
		if (monitorService == null) {
			monitorService = new LocationMonitorService(DPApplication.instance());
		}

		// Only errorCode, type and message vary between calls; every other argument is fixed.
		monitorService.pv4(0L, "dplocate", 0, 1, errorCode, 0, 0, type, null, message, 100);
	}
}
