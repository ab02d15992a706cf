/*
 * Carries the context, view id and size, URL, image result, business tags and warning code from
 * the caller into a PhotoReport, whose constructor copies every field. A viewId of -1 makes the
 * report leave out the view's resource entry name.
 */
package com.dianping.imagemanager.utils.monitor;

import android.content.Context;

import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.meituan.android.paladin.PaladinRecorder;

public class MonitorParams {
    public Context context;
    public int viewId;
    public int viewWidth;
    public int viewHeight;
    public String url;
    public ImageResult image;
    public String business;
    public String extra;
    public int warningCode;

    static {
        PaladinRecorder.record("a03c3eaf4b86efe3abdf489206c46fee");
    }

    public MonitorParams(Context context, int viewId, int viewWidth, int viewHeight, String url, ImageResult image, String business, String extra, int warningCode) {
        this.context = context;
        this.viewId = viewId;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.url = url;
        this.image = image;
        this.business = business;
        this.extra = extra;
        this.warningCode = warningCode;
    }
}
