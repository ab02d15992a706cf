/*
 * Routes page tracking calls to the Statistics library, naming each page by the key
 * AppUtil.generatePageInfoKey builds from its context. setPageParams stores a page's values in the
 * library's per-page ValLab, with the channel name under the channel key. trackPageStart and
 * trackPageEnd read that stored map back and pull out the channel to choose where to write. They
 * emit automatic page-view and page-disappear events only while those are enabled for the key, and
 * pageStartTimes links the two to report a stay duration. trackPageView and trackPageDisappear are
 * the manual pair and ignore the automatic flags.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsPageTracker extends PageTracker<PageParams> {
    /**
     * Volatile so that, with the double-checked locking in getInstance, other threads see a fully
     * built tracker.
     */
    private static volatile PageTracker instance;

    /**
     * Start time in milliseconds per page key; written by trackPageStart and removed by
     * trackPageEnd, so an end without a recorded start reports no duration.
     */
    private HashMap<String, Long> pageStartTimes = new HashMap<>();

    static {
        com.meituan.android.paladin.b.a("7369f553d65c4d235dfdd9735290a9c4");
    }

    /**
     * Lazily creates the single tracker; the second null check inside the lock keeps two racing
     * threads from each creating one.
     */
    public static PageTracker getInstance() {
        if (instance == null) {
            synchronized (PageTracker.class) {
                if (instance == null) {
                    instance = new StatisticsPageTracker();
                }
            }
        }
        return instance;
    }

    @Override
    public void trackPageStart(@NonNull Context context) {
        String trackKey = AppUtil.generatePageInfoKey(context);
        // Does nothing unless automatic page views are on for this key, which setPageTracking
        // switches.
        if (Statistics.isAutoPVEnabled(trackKey)) {
            //新建PageInfo
            PageInfoManager.getInstance().addPageInfo(trackKey,context.getClass().getName());
            PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(trackKey);
            HashMap<String, Object> standardValues = new HashMap<>();
            String localChannelName = "";
            if (pageInfo != null) {
                standardValues.putAll(pageInfo.getValLab());
                //类型校验：Map转为JSONObject，其他非JSONObject类型则丢弃
                if(standardValues.containsKey("custom")) {
                    Object val = standardValues.get("custom");
                    if (val instanceof Map) {
                        try{
                            JSONObject result = new JSONObject();
                            Map<String ,Object> map = (Map<String, Object>) val;
                            for(String key : map.keySet()) {
                                Object subVal = map.get(key);
                                if (subVal != null) {
                                    result.put(key, subVal.toString());
                                }
                            }
                            if (result.length() > 0) {
                                standardValues.put("custom", result);
                            } else {
                                standardValues.remove("custom");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    } else if(!(val instanceof JSONObject)){
                        standardValues.remove("custom");
                        pageInfo.getValLab().remove("custom");
                    }
                }
                // The channel is taken out so it is not reported as a value, set as the page
                // category, and then picks the channel to write to; if absent it becomes an empty
                // string and the default channel is used.
                Object channelName = standardValues.remove("channel");
                localChannelName = channelName != null ? channelName.toString() : "";
                pageInfo.setCategory(localChannelName);
            }
            if (context instanceof Activity) {
                // For an Activity, the host of the launching intent's data URI, or an empty string
                // when there is none, is added as scheme inside custom, reusing an existing custom
                // object if present.
                String scheme = ((Activity) context).getIntent().getData() != null ? ((Activity) context).getIntent().getData().getHost() : "";
                Object custom = standardValues.get("custom");
                JSONObject customJsonObject = custom == null ? new JSONObject() : (JSONObject) custom;
                try {
                    customJsonObject.put("scheme", scheme);
                    standardValues.put("custom", customJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(TextUtils.isEmpty(localChannelName)) {
                Statistics.getChannel().writeAutoPageView(trackKey, standardValues);
            }else{
                Statistics.getChannel(localChannelName).writeAutoPageView(trackKey, standardValues);
            }

            // Recorded after the view is written, so the duration in trackPageEnd counts from
            // here.
            pageStartTimes.put(trackKey, System.currentTimeMillis());
        }
    }


    @Override
    public void trackPageEnd(@NonNull Context context) {
        String trackKey = AppUtil.generatePageInfoKey(context);
        // Runs only while automatic page-disappear is on for this key.
        if (Statistics.isAutoPDEnabled(trackKey)) {
            //页面离开曝光
            PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(trackKey);
            HashMap<String, Object> standardValues = new HashMap<>();
            String localChannelName = "";
            if (pageInfo != null) {
                standardValues.putAll(pageInfo.getValLab());
                // Stored values are cleared once copied, so a later visit reports only values set
                // again.
                pageInfo.clearValLab(); //清空页面参数
                Object channelName = standardValues.remove("channel");
                localChannelName = channelName != null ? channelName.toString() : "";
            }

            //添加停留时长
            if (pageStartTimes.containsKey(trackKey)) {
                // Duration in milliseconds as a string: a start at 1000 and an end at 4500 gives
                // "3500"; the entry is removed so a second end without a new start adds none.
                long val = System.currentTimeMillis() - pageStartTimes.get(trackKey);
                standardValues.put("duration", String.valueOf(val));
                pageStartTimes.remove(trackKey);
            }

            Channel channel = TextUtils.isEmpty(localChannelName) ? Statistics.getChannel() : Statistics.getChannel(localChannelName);
            if (channel != null) {
                channel.writeAutoPageDisappear(trackKey, standardValues);
            }

            // Called on every automatic disappear, even when no channel was found.
            ReportStrategyController.saveCounterToCache(context.getApplicationContext());
        }
    }

    @Override
    public void setPageName(@NonNull Context context, String pageName) {
        String trackKey = AppUtil.generatePageInfoKey(context);
        // A null or empty name leaves the current page name as it is.
        if (!TextUtils.isEmpty(pageName)) {
            Statistics.resetPageName(trackKey, pageName);
        }
    }

    @Override
    public void setPageParams(@NonNull Context context, PageParams pageParams) {
        String trackKey = AppUtil.generatePageInfoKey(context);
        // Null params leave the stored values as they were; the channel is stored under channel so
        // the automatic and manual disappear events can find it and strip it out again.
        if (pageParams != null) {
            HashMap<String, Object> valLab = new HashMap<>();
            pageParams.fillMap(valLab);
            if (!TextUtils.isEmpty(pageParams.getChannel())) {
                valLab.put("channel", pageParams.getChannel());
            }
            Statistics.setValLab(trackKey, valLab);
        }
    }

    @Override
    public void setPageTracking(@NonNull Context context, boolean enabled) {
        String trackKey = AppUtil.generatePageInfoKey(context);
        if (enabled) {
            Statistics.enablePageIdentify(trackKey);
            Statistics.enableAutoPV(trackKey);
            Statistics.enableAutoPD(trackKey);
        } else {
            Statistics.disablePageIdentify(trackKey);
            Statistics.disableAutoPV(trackKey);
            Statistics.disableAutoPD(trackKey);
        }
    }

    @Override
    public void trackPageView(@NonNull Object context, @NonNull String pageName, PageParams pageParams) {
        // A manual view needs a non-empty name; it registers and names the page itself instead of
        // relying on trackPageStart.
        if(TextUtils.isEmpty(pageName)) return;
        String trackKey = AppUtil.generatePageInfoKey(context);
        //新建PageInfo
        Statistics.addPageInfo(trackKey, pageName);
        Statistics.resetPageName(trackKey, pageName);
        HashMap<String, Object> valLab = new HashMap<>();
        String localChannel = null;
        if (pageParams != null) {
            pageParams.fillMap(valLab);
            localChannel = pageParams.getChannel();
        }
        if(TextUtils.isEmpty(localChannel)) {
            Channel channel = Statistics.getChannel();
            if (channel != null) {
                channel.writePageView(trackKey, pageName, valLab);
            }
        }else {
            Channel channel = Statistics.getChannel(localChannel);
            if (channel != null) {
                channel.writePageView(trackKey, pageName, valLab);
                // The channel is added only after writing, so it is not reported in this view but
                // is stored for a later disappear; nothing is added when that channel is not found
                // or the default one is used.
                valLab.put("channel", localChannel);
            }
        }
        // Old stored values are cleared before this view's values are stored, so
        // trackPageDisappear called with null params picks these values up.
        PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(trackKey);
        if (pageInfo != null) {
            pageInfo.clearValLab();
        }
        Statistics.setValLab(trackKey, valLab);
    }

    @Override
    public void trackPageDisappear(@NonNull Object context, String pageName, PageParams pageParams) {
        String trackKey = AppUtil.generatePageInfoKey(context);

        PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(trackKey);
        HashMap<String, Object> valLab = new HashMap<>();
        String localChannel = null;
        // Explicit params take precedence and leave the stored values alone; otherwise the stored
        // values are used up and cleared, with their channel stripped out to choose where to
        // write.
        if (pageParams != null) {
            pageParams.fillMap(valLab);
            localChannel = pageParams.getChannel();
        } else if (pageInfo != null) {
            valLab.putAll(pageInfo.getValLab());
            pageInfo.clearValLab();
            Object channelName = valLab.remove("channel");
            localChannel = channelName != null ? channelName.toString() : null;
        }
        // An empty channel name selects the default channel; if the library returns no channel,
        // nothing is written.
        Channel channel = TextUtils.isEmpty(localChannel) ? Statistics.getChannel() : Statistics.getChannel(localChannel);
        if (channel != null) {
            channel.writePageDisappear(trackKey, pageName, valLab);
        }
    }
}
