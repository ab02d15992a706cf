/*
 * Two click callbacks: one receives a DPObject item, the other a string.
 */
package com.dianping.merchant.home.hinterface;

import com.dianping.archive.DPObject;

public interface SeizeActResourecesOnClickListener {
    public void onItemClickListener(DPObject object);
    public void onMoreListener(String data);
}
