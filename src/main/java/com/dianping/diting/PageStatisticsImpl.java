/*
 * Implements page-level analytics on top of the Statistics library, with one shared instance from
 * getInstance. Each page is identified by a key from AppUtil.generatePageInfoKey. setPageInfo and
 * forcePV store labels and an optional "channel" entry under that key; autoPV/autoPD and forcePD
 * later read those stored labels back, pull the channel out to choose which Statistics channel
 * receives the event, and send the rest as the event payload. autoPV records a start time per key
 * that autoPD turns into a duration, so each duration needs an enabled view followed by an enabled
 * disappear for the same key.
 */
package com.dianping.diting;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;
import com.meituan.android.common.statistics.report.ReportStrategyController;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageStatisticsImpl extends PageStatistics<DTUserInfo> {
    static {
        b.a("7369f553d65c4d235dfdd9735290a9c4");
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PageStatistics mInstance;

    /**
     * Page key to the wall-clock time of its last auto page view; autoPD reads and removes the
     * entry.
     */
    private HashMap<String, Long> mPageDurationMap = new HashMap<>();

    /**
     * Double-checked lazy creation: the unlocked check avoids locking once the instance exists,
     * and the locked check stops two threads from both creating one.
     */
    public static PageStatistics getInstance() {
        if (mInstance == null) {
            synchronized (PageStatistics.class) {
                if (mInstance == null) {
                    mInstance = new PageStatisticsImpl();
                }
            }
        }

        return mInstance;
    }

    @Override
    public void autoPV(@NonNull Context context) {
        String pageKey = AppUtil.generatePageInfoKey(context);

        if (Statistics.isAutoPVEnabled(pageKey)) {

            // Registers the page and its class name before the lookup below, so the lookup can
            // find an entry for a newly seen page.
            PageInfoManager.getInstance().addPageInfo(pageKey, context.getClass().getName());

            PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageKey);
            HashMap<String, Object> valLab = new HashMap<>();
            String channel = "";

            if (pageInfo != null) {
                // Works on a copy, so the edits below to "channel" and "custom" change the
                // outgoing payload, not the stored labels, unless stated.
                valLab.putAll(pageInfo.getValLab());

                if (valLab.containsKey("custom")) {
                    Object custom = valLab.get("custom");
                    // A plain Map under "custom" becomes a JSONObject with string values, and null
                    // values are skipped; e.g. {a=1, b=null} becomes {"a":"1"}. If nothing is
                    // left, the original Map stays in place.
                    if (custom instanceof Map) {
                        try {
                            JSONObject cus = new JSONObject();
                            Map inputMap = (Map) custom;
                            for (Object key : inputMap.keySet()) {
                                Object tag = inputMap.get(key);
                                if (tag != null) {
                                    cus.put((String)key, tag.toString());
                                }
                            }
                            if (cus.length() > 0) {
                                valLab.put("custom", cus);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (!(custom instanceof JSONObject)) {
                        valLab.remove("custom");
                        pageInfo.getValLab().remove("custom");
                    }
                }

                // The channel is removed only from the copy: it picks the channel, is not sent as
                // a label, and stays stored so autoPD can send to the same channel.
                Object channelVal = valLab.remove("channel");
                if (channelVal != null) {
                    channel = channelVal.toString();
                }

                pageInfo.setCategory(channel);
            }

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                String scheme = "";
                // The host of the launching Intent's data URI is added as "scheme" in "custom", or
                // an empty string when the Intent has no data; this replaces a leftover Map with a
                // new JSONObject.
                if (activity.getIntent().getData() != null) {
                    scheme = activity.getIntent().getData().getHost();
                }

                Object custom = valLab.get("custom");
                JSONObject customObj = custom instanceof JSONObject ? (JSONObject) custom : new JSONObject();
                try {
                    customObj.put("scheme", scheme);
                    valLab.put("custom", customObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (TextUtils.isEmpty(channel)) {
                Statistics.getChannel().writeAutoPageView(pageKey, valLab);
            } else {
                Statistics.getChannel(channel).writeAutoPageView(pageKey, valLab);
            }

            // Set only after a page view is written, so autoPD reports a duration only for pages
            // whose auto view was enabled.
            mPageDurationMap.put(pageKey, System.currentTimeMillis());
        }
    }

    @Override
    public void autoPD(@NonNull Context context) {
        String pageKey = AppUtil.generatePageInfoKey(context);

        if (Statistics.isAutoPDEnabled(pageKey)) {
            PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageKey);
            HashMap<String, Object> valLab = new HashMap<>();
            String channel = "";

            if (pageInfo != null) {
                // Labels are copied before clearValLab is called, so this disappear event still
                // carries them.
                valLab.putAll(pageInfo.getValLab());

                pageInfo.clearValLab();

                Object channelVal = valLab.remove("channel");
                if (channelVal != null) {
                    channel = channelVal.toString();
                }
            }

            // Example: a view recorded at 1000 ms and this call at 4500 ms gives duration "3500".
            // The entry is removed so a second disappear without a new view adds no duration.
            if (mPageDurationMap.containsKey(pageKey)) {
                valLab.put("duration", String.valueOf(System.currentTimeMillis() - mPageDurationMap.get(pageKey)));
                mPageDurationMap.remove(pageKey);
            }

            Channel statisticsChannel;
            if (TextUtils.isEmpty(channel)) {
                statisticsChannel = Statistics.getChannel();
            } else {
                statisticsChannel = Statistics.getChannel(channel);
            }

            if (statisticsChannel != null) {
                statisticsChannel.writeAutoPageDisappear(pageKey, valLab);
            }

            // Runs after every enabled disappear, even when no channel was found.
            ReportStrategyController.saveCounterToCache(context.getApplicationContext());
        }
    }

    @Override
    public void setCid(@NonNull Context context, String cid) {
        String pageKey = AppUtil.generatePageInfoKey(context);

        // A null or empty cid leaves the page name unchanged.
        if (!TextUtils.isEmpty(cid)) {
            Statistics.resetPageName(pageKey, cid);
        }
    }

    @Override
    public void setPageInfo(@NonNull Context context, DTUserInfo userInfo) {
        String pageKey = AppUtil.generatePageInfoKey(context);

        if (userInfo != null) {
            HashMap<String, Object> valLabMap = new HashMap<>();
            userInfo.writeToMap(valLabMap);
            // The channel is stored as a label under "channel", which autoPV, autoPD and forcePD
            // later remove and use to pick the channel.
            if (!TextUtils.isEmpty(userInfo.getChannel())) {
                valLabMap.put("channel", userInfo.getChannel());
            }
            Statistics.setValLab(pageKey, valLabMap);
        }
    }

    @Override
    public void setAutoModeEnable(@NonNull Context context, boolean enable) {
        String pageKey = AppUtil.generatePageInfoKey(context);

        // Page identification, auto view and auto disappear are always switched together for the
        // page.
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
    public void forcePV(@NonNull Object pageHost, @NonNull String cid, DTUserInfo userInfo) {
        // Without a cid nothing is registered or written.
        if (TextUtils.isEmpty(cid)) {
            return;
        }

        String pageId = AppUtil.generatePageInfoKey(pageHost);

        Statistics.addPageInfo(pageId, cid);
        Statistics.resetPageName(pageId, cid);

        HashMap<String, Object> valLabMap = new HashMap<>();

        String channel = null;
        if (userInfo != null) {
            userInfo.writeToMap(valLabMap);
            channel = userInfo.getChannel();
        }


        if (TextUtils.isEmpty(channel)) {
            Channel statisticsChannel = Statistics.getChannel();
            if (statisticsChannel != null) {
                statisticsChannel.writePageView(pageId, cid, valLabMap);
            }
        } else {
            Channel statisticsChannel = Statistics.getChannel(channel);
            if (statisticsChannel != null) {
                statisticsChannel.writePageView(pageId, cid, valLabMap);
                // Added only after the write, so the sent payload has no "channel" key, but the
                // stored labels do and a later disappear goes to the same channel. It is added
                // only when that named channel exists.
                valLabMap.put("channel", channel);
            }
        }

        PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageId);
        if (pageInfo != null) {
            // Stored labels are cleared before the new set is saved, so labels from an earlier
            // visit do not linger.
            pageInfo.clearValLab();
        }
        Statistics.setValLab(pageId, valLabMap);
    }

    @Override
    public void forcePD(@NonNull Object pageHost, String cid, DTUserInfo userInfo) {
        String pageId = AppUtil.generatePageInfoKey(pageHost);
        PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageId);

        String channel = null;
        HashMap<String, Object> valLabMap = new HashMap<>();

        // An explicit userInfo takes precedence, and then the stored labels are neither read nor
        // cleared; otherwise the stored labels, including any channel saved by forcePV or
        // setPageInfo, are used once and cleared.
        if (userInfo != null) {
            userInfo.writeToMap(valLabMap);
            channel = userInfo.getChannel();
        } else if (pageInfo != null) {
            valLabMap.putAll(pageInfo.getValLab());

            pageInfo.clearValLab();

            Object channelVal = valLabMap.remove("channel");
            if (channelVal != null) {
                channel = channelVal.toString();
            }
        }

        Channel statisticsChannel;
        if (TextUtils.isEmpty(channel)) {
            statisticsChannel = Statistics.getChannel();
        } else {
            statisticsChannel = Statistics.getChannel(channel);
        }

        if (statisticsChannel != null) {
            statisticsChannel.writePageDisappear(pageId, cid, valLabMap);
        }
    }
}
