/*
 * Carries everything a PicMonitorTask needs to report one image: the view's context, id and size,
 * the image URL and download result, optional business and extra labels, and the warning bit mask,
 * which buildJson writes out as warningCode. PicMonitorTask's constructor copies each public
 * field.
 */
package com.dianping.imagemanager.utils.monitor;

import android.content.Context;

import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.meituan.android.paladin.b;

public class PicMonitorMetaData {
    static {
        b.a("a03c3eaf4b86efe3abdf489206c46fee");
    }

    public Context viewContext;
    public int viewId;
    public int viewWidth;
    public int viewHeight;
    public String url;
    public DownloadContent downloadContent;
    public String business;
    public String extra;
    public int reasonFlag;

    public PicMonitorMetaData(Context viewContext, int viewId, int viewWidth, int viewHeight,
                              String url, DownloadContent downloadContent, String business,
                              String extra, int reasonFlag) {
        this.viewContext = viewContext;
        this.viewId = viewId;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.url = url;
        this.downloadContent = downloadContent;
        this.business = business;
        this.extra = extra;
        this.reasonFlag = reasonFlag;
    }
}
