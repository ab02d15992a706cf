/*
 * Listener called after each GAHelperDp.contextStatisticsEvent with its bid, element, info and
 * action.
 */
package com.dianping.widget.view;

public interface GAProcessor {
	public void onUploadGA(String valBid, String elementId, GAUserInfo gaUserInfo, String action);
}
