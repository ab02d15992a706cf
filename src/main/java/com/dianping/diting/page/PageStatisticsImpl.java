/*
 * Implements page statistics on the Statistics library, keyed by a page key generated from a
 * Context or page object. autoPV and autoPD work as a pair: autoPV reports a view and stores its
 * start time, and autoPD reports the disappearance with the elapsed duration. setPageInfo and
 * forcePV store user info in the page's val-lab map, which autoPV, autoPD and forcePD later read.
 * A non-empty "channel" entry selects a named channel; otherwise the default channel is used.
 */
package com.dianping.diting.page;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.diting.DTUserInfo;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;
import com.meituan.android.common.statistics.report.ReportStrategyController;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class PageStatisticsImpl extends PageStatistics {

    /**
     * Maps a page key to the time autoPV recorded for it. autoPD consumes and removes the entry,
     * so a disappearance without an earlier view reports no duration.
     */
    private HashMap<String, Long> mPageDurationMap = new HashMap<>();

    @Override
    public void autoPV(@NonNull Context context) {
        String pageKey = AppUtil.generatePageInfoKey(context);

        if(Statistics.isAutoPVEnabled(pageKey)){
            PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageKey);
            HashMap<String,Object> pageInfoMap = new HashMap<String, Object>();
            String channel = "";
            if(pageInfo != null){
                pageInfoMap.putAll(pageInfo.getValLab());
                // A "custom" value that is not a JSONObject is dropped from both the copy and the
                // stored page info, so the cast below cannot fail on it.
                if (pageInfoMap.containsKey("custom")) {
                    if (!(pageInfoMap.get("custom") instanceof JSONObject)) {
                        pageInfoMap.remove("custom");
                        pageInfo.getValLab().remove("custom");
                    }
                }
                // The channel is taken out of the reported map and kept on the page info as its
                // category; a missing channel sets an empty category.
                Object channelValue = pageInfoMap.remove("channel");
                channel = channelValue != null ? channelValue.toString():"";
                pageInfo.setCategory(channel);
            }

            if (context instanceof Activity) {
                // The host of the intent's data URI is added as "scheme" to the custom JSON, or an
                // empty string when there is no data URI. The JSONObject may be the one held by
                // the page info, so the stored object changes too.
                String scheme = ((Activity) context).getIntent().getData() == null ? "" : ((Activity) context).getIntent().getData().getHost();
                JSONObject obj = pageInfoMap.get("custom") == null ? new JSONObject() : (JSONObject) pageInfoMap.get("custom");
                try {

                    obj.put("scheme", scheme);
                    pageInfoMap.put("custom", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (TextUtils.isEmpty(channel)) {
                Statistics.getChannel().writeAutoPageView(pageKey, pageInfoMap);
            } else {
                Statistics.getChannel(channel).writeAutoPageView(pageKey, pageInfoMap);
            }

            // Stored after reporting so autoPD can compute the duration for this page key.
            mPageDurationMap.put(pageKey, System.currentTimeMillis());

        }
    }

    @Override
    public void autoPD(@NonNull Context context) {
        String pageKey = AppUtil.generatePageInfoKey(context);

        if(Statistics.isAutoPDEnabled(pageKey)){
            PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageKey);
            HashMap<String,Object> pageInfoMap = new HashMap<String, Object>();
            String channel = "";
            if(pageInfo != null){
                pageInfoMap.putAll(pageInfo.getValLab());
                // Unlike autoPV, this clears the stored val-lab, so info set by setPageInfo is
                // reported only until the next auto disappearance.
                pageInfo.clearValLab();
                Object channelValue = pageInfoMap.remove("channel");
                channel = channelValue != null ? channelValue.toString():"";
            }

            if (mPageDurationMap.containsKey(pageKey)) {
                // Example: a view stored at 1000 ms and a disappearance at 4500 ms give the
                // duration "3500", sent as a string.
                long t = System.currentTimeMillis() - mPageDurationMap.get(pageKey);
                pageInfoMap.put("duration", String.valueOf(t));
                mPageDurationMap.remove(pageKey);
            }
            if (TextUtils.isEmpty(channel)) {
                Statistics.getChannel().writeAutoPageDisappear(pageKey, pageInfoMap);
            } else {
                Statistics.getChannel(channel).writeAutoPageDisappear(pageKey, pageInfoMap);
            }

            // Runs after each reported auto disappearance, using the application context.
            ReportStrategyController.saveCounterToCache(context.getApplicationContext());

        }
    }

    @Override
    public void setCid(@NonNull Context context, String cid) {
        String pageKey = AppUtil.generatePageInfoKey(context);
        // A null or empty cid leaves the page name unchanged.
        if(!TextUtils.isEmpty(cid)){
            Statistics.resetPageName(pageKey, cid);
        }
    }

    @Override
    public void setPageInfo(@NonNull Context context, DTUserInfo dtUserInfo) {
        String pageKey = AppUtil.generatePageInfoKey(context);
        if(dtUserInfo != null){
            HashMap<String, Object> infoMap = new HashMap<String, Object>();
            dtUserInfo.writeToMap(infoMap);
            // The channel is stored as a "channel" entry so later reports can select it. autoPV,
            // autoPD and forcePD remove it from the map before sending.
            if(!TextUtils.isEmpty(dtUserInfo.getChannel())){
                infoMap.put("channel", dtUserInfo.getChannel());
            }
            Statistics.setValLab(pageKey, infoMap);
        }
    }

    @Override
    public void setAutoModeEnable(@NonNull Context context, boolean enable) {
        String pageKey = AppUtil.generatePageInfoKey(context);
        // Page identification, auto view and auto disappearance are switched together. autoPV and
        // autoPD check the last two flags before reporting.
        if (enable) {
            Statistics.enablePageIdentify(pageKey);
            Statistics.enableAutoPV(pageKey);
            Statistics.enableAutoPD(pageKey);
        } else {
            Statistics.disablePageIdentify(pageKey);
            Statistics.disableAutoPV(pageKey);
            Statistics.disableAutoPD(pageKey);
        }
    }

    @Override
    public void forcePV(@NonNull Object object, @NonNull String cid, DTUserInfo dtUserInfo) {
        String pageKey = AppUtil.generatePageInfoKey(object);
        Statistics.addPageInfo(pageKey, cid);
        Statistics.resetPageName(pageKey, cid);

        HashMap<String,Object> dtUserInfoMap = new HashMap<String, Object>();

        String channel = null;

        if(dtUserInfo != null){
            dtUserInfo.writeToMap(dtUserInfoMap);
            channel = dtUserInfo.getChannel();
        }

        if(TextUtils.isEmpty(channel)){
            Statistics.getChannel().writePageView(pageKey, cid, dtUserInfoMap);
        }else{
            Statistics.getChannel(channel).writePageView(pageKey, cid, dtUserInfoMap);
            // The channel is added only after the report, so it is not sent with the view but is
            // stored for later disappearance reports.
            dtUserInfoMap.put("channel", channel);
        }

        // Clears the earlier val-lab before storing this call's map, so later reports see only the
        // new user info.
        PageInfoManager.getInstance().getPageInfo(pageKey).clearValLab();
        Statistics.setValLab(pageKey, dtUserInfoMap);
    }

    @Override
    public void forcePD(@NonNull Object object, String cid, DTUserInfo dtUserInfo) {
        String pageKey = AppUtil.generatePageInfoKey(object);
        PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageKey);
        HashMap<String,Object> dtUserInfoMap = new HashMap<String, Object>();
        String channel = null;
        // User info passed in takes precedence. Only without it is the stored val-lab reused and
        // cleared, with its channel entry removed from the reported map.
        if(dtUserInfo != null){
            dtUserInfo.writeToMap(dtUserInfoMap);
            channel = dtUserInfo.getChannel();
        }else if(pageInfo != null){
            dtUserInfoMap.putAll(pageInfo.getValLab());
            pageInfo.clearValLab();
            Object channelValue = dtUserInfoMap.remove("channel");
            channel = channelValue != null ? channelValue.toString():null;
        }

        if(TextUtils.isEmpty(channel)){
            Statistics.getChannel().writePageDisappear(pageKey,cid, dtUserInfoMap);
        }else{
            Statistics.getChannel(channel).writePageDisappear(pageKey,cid, dtUserInfoMap);
        }

    }
}
