/*
 * Callback that receives each real-time Location update together with its accuracy and speed.
 */
package com.dianping.locationservice;

import android.location.Location;

public interface RTLocationListener {
	void onRTLocationChanged(Location location, double accuracy, double speed);
}
