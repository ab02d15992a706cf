/*
 * Builds a JSON description of one monitored image and logs it when run, typically on
 * PicMonitorHelper's executor. The constructor copies every field out of a PicMonitorMetaData.
 * buildJson turns those fields, plus details read from the view's Context, into a JSONObject. run
 * logs that object's text under the tag PhotoDetetive. Subclasses override buildJson to add keys.
 */
package com.dianping.imagemanager.utils.monitor;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class PicMonitorTask implements Runnable {
    static {
        b.a("5adc57560aac1a6271af787fed9e9b71");
    }

    /**
     * Caps the number of characters kept from each scheme string that subclasses add to the
     * report.
     */
    protected static final int SCHEMA_MAX_LENGTH = 250;

    protected Context viewContext;
    protected int viewId;
    protected int viewWidth;
    protected int viewHeight;
    protected String url;
    protected DownloadContent downloadContent;
    protected String business;
    protected String extra;
    protected int reasonFlag = 0;

    public PicMonitorTask(PicMonitorMetaData data) {
        viewContext = data.viewContext;
        viewId = data.viewId;
        viewWidth = data.viewWidth;
        viewHeight = data.viewHeight;
        url = data.url;
        downloadContent = data.downloadContent;
        business = data.business;
        extra = data.extra;
        reasonFlag = data.reasonFlag;
    }

    @Override
    public void run() {
        JSONObject json = buildJson();

        // Logs at error level through CodeLogUtils, passing the Context's class as the source.
        CodeLogUtils.e(viewContext.getClass(), "PhotoDetetive", json.toString());
    }

    protected JSONObject buildJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("warningCode", reasonFlag);
            json.put("activity", viewContext.getClass().getSimpleName());
            json.put("viewWidth", viewWidth);
            json.put("viewHeight", viewHeight);
            json.put("originalWidth", downloadContent.originalWidth);
            json.put("originalHeight", downloadContent.originalHeight);
            json.put("fileSize", downloadContent.getRawFileSize());
            json.put("downloadTime", downloadContent.getDownloadTimeCost());
            json.put("imageType", downloadContent.getImageType().toString());
            json.put("url", url);

            // Host-supplied values are put first so that non-empty business and extra from the
            // metadata overwrite them.
            if (viewContext instanceof PicMonitorHost) {
                json.put("business", ((PicMonitorHost)viewContext).getPicMonitorBusiness());
                json.put("extra", ((PicMonitorHost)viewContext).getPicMonitorExtraInfo());
            }

            if (!TextUtils.isEmpty(business)) {
                json.put("business", business);
            }

            if (!TextUtils.isEmpty(extra)) {
                json.put("extra", extra);
            }

            if (viewContext instanceof Activity) {
                try {
                    Uri uri = ((Activity)viewContext).getIntent().getData();
                    // In org.json, putting a null value removes the key, so an activity started
                    // without data gets no fullScheme entry. Errors here are caught locally, so
                    // the viewId step still runs.
                    json.put("fullScheme", uri != null ? uri.toString() : null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // -1 means there is no view id; otherwise the resource entry name is stored. A failed
            // lookup falls to the outer catch, and the keys already set stay in place.
            if (viewId != -1) {
                String shortCode = viewContext.getResources().getResourceEntryName(viewId);
                json.put("viewId", shortCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }
}
