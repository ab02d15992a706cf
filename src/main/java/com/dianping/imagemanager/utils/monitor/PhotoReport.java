/*
 * A Runnable that turns one monitored image load into a JSON object and writes it to CodeLogUtils
 * at error level under the tag "PhotoDetetive". The constructor copies every field from
 * MonitorParams. run builds the JSON through buildJson, which subclasses override to add keys.
 * PicMonitor.report runs these objects on its single-thread executor, so building the JSON stays
 * off the caller's thread.
 */
package com.dianping.imagemanager.utils.monitor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.meituan.android.paladin.PaladinRecorder;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoReport implements Runnable {
    protected Context context;
    protected int viewId;
    protected int viewWidth;
    protected int viewHeight;
    protected String url;
    protected ImageResult image;
    protected String business;
    protected String extra;
    protected int warningCode;

    static {
        PaladinRecorder.record("5adc57560aac1a6271af787fed9e9b71");
    }

    public PhotoReport(MonitorParams params) {
        this.warningCode = 0;

        this.context = params.context;
        this.viewId = params.viewId;
        this.viewWidth = params.viewWidth;
        this.viewHeight = params.viewHeight;
        this.url = params.url;
        this.image = params.image;
        this.business = params.business;
        this.extra = params.extra;
        this.warningCode = params.warningCode;
    }

    @Override
    public void run() {
        // 拼接json，上报
        JSONObject body = buildJson();

        // The context must be non-null, because both the log class and the JSON activity name come
        // from it.
        CodeLogUtils.e(context.getClass(), "PhotoDetetive", body.toString());
    }
    /**
     * Any exception from a put, such as a null image or a viewId the resources cannot resolve,
     * stops the keys that follow. Both catch blocks only print the stack trace, so the partly
     * filled object is still returned.
     */
    protected JSONObject buildJson() {
        JSONObject res = new JSONObject();
        try {
            res.put("warningCode", warningCode);
            res.put("activity", context.getClass().getSimpleName());
            res.put("viewWidth", viewWidth);
            res.put("viewHeight", viewHeight);
            res.put("originalWidth", image.originalWidth);
            res.put("originalHeight", image.originalHeight);
            res.put("fileSize", image.getFileSize());
            res.put("downloadTime", image.getCacheTime());
            res.put("imageType", image.getImageType().toString());
            res.put("url", url);
            // The provider values are written first, and the non-empty business and extra below
            // replace them. If the provider returns "food", an empty business keeps "food" and a
            // business of "hotel" gives "hotel".
            if (context instanceof BusinessInfoProvider) {
                res.put("business", ((BusinessInfoProvider) context).getBusiness());
                res.put("extra", ((BusinessInfoProvider) context).getExtra());
            }

            // 业务上传手动赋值优先
            if (!TextUtils.isEmpty(business)) {
                res.put("business", business);
            }
            if (!TextUtils.isEmpty(extra)) {
                res.put("extra", extra);
            }
            // 全路径伪Url
            if (context instanceof Activity) {
                // The inner catch covers an activity whose intent carries no data: only fullScheme
                // is lost, and the viewId key is still written.
                try {
                    res.put("fullScheme",((Activity)context).getIntent().getData().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // -1 means there is no view id, so no resource lookup is attempted.
            if (viewId != -1) {
                res.put("viewId", context.getResources().getResourceEntryName(viewId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
