/*
 * Callback pair for a geo lookup: a location object on success, or a failure with no detail.
 */
package com.dianping.serviceimpl.location.impl284.dpgeo;

import com.dianping.archive.DPObject;

public interface DPGeoListener {
	void onLocateFinish(DPObject locObj);

	void onLocateFail();
}
