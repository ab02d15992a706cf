/*
 * Bridges statistics calls from Picasso script to the Statistics channel API. Each exported method
 * reads fields from its JSON argument using opt* defaults, copies a nested JSON object into a
 * HashMap of labels, and sends the result to the channel named by "channel", or to the default
 * channel when that field is empty or absent. Event writes are keyed by the page-info key that
 * AppUtil derives from the host's context. trackBatchMV loops over a "data" array and calls
 * trackMV for each entry, while addTag only updates a tag on the default channel.
 */
package com.dianping.picasso.commonbridge;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.channel.EventName;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据上报模块
 */
@Keep
@PCSBModule(name = "statistics",isExported = true)
public class StasticsModule {
    static {
        PaladinResources.register("be38a70deba9f6f0f491e8b4140ce9d1");
    }

    /**
     * 上报 MGE 事件
     */
    @Keep
    @PCSBMethod(name = "trackMGE")
    public void trackMGE(PicassoHost pcsHost, JSONObject obj) {
        // optString returns an empty string, not null, for an absent key, so a missing elementId
        // skips the val_bid step below.
        String elementId = obj.optString("elementId");
        String eventType = obj.optString("eventType");

        EventInfo eventInfo = new EventInfo();
        eventInfo.element_id = elementId;
        String channelName = obj.optString("channel");
        // An absent index defaults to Integer.MAX_VALUE, which the event then carries as the
        // string "2147483647".
        int index = obj.optInt("index", Integer.MAX_VALUE);

        String cid = obj.optString("cid");
        JSONObject lab = obj.optJSONObject("userInfo");
        // Copies userInfo into a map key by key; when userInfo is missing, the event still gets an
        // empty, non-null label map.
        Map<String, Object> userInfo = new HashMap<>();
        if(lab != null){
            Iterator<String> it = lab.keys();
            while(it.hasNext()){
                String key = it.next();
                userInfo.put(key, lab.opt(key));
            }
        }

        eventInfo.nm = EventName.MGE;
        eventInfo.isAuto = 4;

        if (!TextUtils.isEmpty(eventInfo.element_id)) {
            // Joins page name, element id and event type with underscores, mapping "click" to
            // "tap": page "home", element "btn" and type "click" give "home_btn_tap". Any other
            // type, including an empty one, is used as is.
            eventInfo.val_bid = Statistics.getPageName() + "_" + eventInfo.element_id + "_" + ("click".equals(eventType) ? "tap" : eventType);
        }
        eventInfo.event_type = eventType;
        eventInfo.index = String.valueOf(index);
        eventInfo.val_cid = cid;
        eventInfo.val_lab = userInfo;
        final Context context = pcsHost.getContext();
        // An empty or absent channel name routes to the default channel; otherwise the named
        // channel receives the event.
        if(TextUtils.isEmpty(channelName)){
            Statistics.getChannel().writeEvent(AppUtil.generatePageInfoKey(context), eventInfo);
        } else {
            Statistics.getChannel(channelName).writeEvent(AppUtil.generatePageInfoKey(context), eventInfo);
        }
    }

    /**
     * 对应 Android Lion 接口：Channel.writeModelView
     */
    @Keep
    @PCSBMethod(name = "trackMV")
    public void trackMV(PicassoHost pcsHost, JSONObject obj) {
        // The bid is passed through unchecked, so an absent one reaches writeModelView as an empty
        // string.
        String data = obj.optString("bid");
        String channelName = obj.optString("channel");
        String cid = obj.optString("cid");
        JSONObject lab = obj.optJSONObject("val_lab");
        Map<String, Object> valLab = new HashMap<>();
        if(lab != null){
            Iterator<String> it = lab.keys();
            while(it.hasNext()){
                String key = it.next();
                valLab.put(key, lab.opt(key));
            }
        }

        final Context context = pcsHost.getContext();
        if(TextUtils.isEmpty(channelName)){
            Statistics.getChannel().writeModelView(AppUtil.generatePageInfoKey(context), data, valLab, cid);
        } else {
            Statistics.getChannel(channelName).writeModelView(AppUtil.generatePageInfoKey(context), data, valLab, cid);
        }
    }

    /**
     * 批量上传 element 数据
     */
    @Keep
    @PCSBMethod(name = "trackBatchMV")
    public void trackBatchMV(PicassoHost pcsHost, JSONObject obj) {
        // A missing or non-array data field is ignored, and entries that are not JSON objects are
        // skipped. Each object is reported as a separate model view, in array order.
        JSONArray array = obj.optJSONArray("data");
        if(array != null){
            for(int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    trackMV(pcsHost, object);
                }
            }
        }
    }

    /**
     * 对应 Android Lion 接口：Channel.writeModelClick
     */
    @Keep
    @PCSBMethod(name = "trackMC")
    public void trackMC(PicassoHost pcsHost, JSONObject obj) {
        // Argument parsing matches trackMV field for field; only the final call to writeModelClick
        // differs.
        String data = obj.optString("bid");
        String channelName = obj.optString("channel");
        String cid = obj.optString("cid");
        JSONObject lab = obj.optJSONObject("val_lab");
        Map<String, Object> valLab = new HashMap<>();
        if(lab != null){
            Iterator<String> it = lab.keys();
            while(it.hasNext()){
                String key = it.next();
                valLab.put(key, lab.opt(key));
            }
        }
        final Context context = pcsHost.getContext();
        if(TextUtils.isEmpty(channelName)){
            Statistics.getChannel().writeModelClick(AppUtil.generatePageInfoKey(context), data, valLab, cid);
        } else {
            Statistics.getChannel(channelName).writeModelClick(AppUtil.generatePageInfoKey(context), data, valLab, cid);
        }
    }

    /**
     * 对应 Android Lion 接口：Channel.writePageView
     */
    @Keep
    @PCSBMethod(name = "trackPV")
    public void trackPV(PicassoHost pcsHost, JSONObject obj) {
        String channelName = obj.optString("channel");
        String cid = obj.optString("cid");
        JSONObject lab = obj.optJSONObject("val_lab");
        Map<String, Object> valLab = new HashMap<>();
        if(lab != null){
            Iterator<String> it = lab.keys();
            while(it.hasNext()){
                String key = it.next();
                valLab.put(key, lab.opt(key));
            }
        }

        // Resets the page name to cid and stores the labels for this page key before the page view
        // is written with the same cid and labels.
        Statistics.resetPageName(AppUtil.generatePageInfoKey(pcsHost.getContext()), cid);
        Statistics.setValLab(AppUtil.generatePageInfoKey(pcsHost.getContext()), valLab);
        final Context context = pcsHost.getContext();
        if(TextUtils.isEmpty(channelName)){
            Statistics.getChannel().writePageView(AppUtil.generatePageInfoKey(context), cid, valLab);
        } else {
            Statistics.getChannel(channelName).writePageView(AppUtil.generatePageInfoKey(context), cid, valLab);
        }
    }

    /**
     * 对应 Android Lion 接口：Channel.updateTag
     */
    @Keep
    @PCSBMethod(name = "addTag")
    public void addTag(PicassoHost pcsHost, JSONObject obj) {
        // An absent key becomes an empty string. The tag always goes to the default channel,
        // because no channel field is read here.
        String key = obj.optString("key");
        JSONObject value = obj.optJSONObject("value");
        Map<String, Object> userInfo = new HashMap<>();
        if(value != null){
            Iterator<String> it = value.keys();
            while(it.hasNext()){
                String ketItem = it.next();
                userInfo.put(ketItem, value.opt(ketItem));
            }
        }
        Statistics.getChannel().updateTag(key, userInfo);
    }
}
