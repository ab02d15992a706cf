/*
 * Tracking model that GACompatAnalytics.registerModuleEvent fills and registers for a view with
 * the click or exposure manager. getId returns the bid, and getSignature builds a string from
 * elementId, index and the userInfo hash. The single shared ADAPTER turns a model into an
 * EventInfo when a click or view is reported. It writes that EventInfo to the default statistics
 * channel, or to the channel named by the userInfo's lx_channel.
 */
package com.dianping.gacompat;

import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.ditingcore.model.BasicStatisticModel;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.channel.EventName;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class GACompatStatisticModel extends BasicStatisticModel {
    static {
        b.a("5225fe4c721ab33ae10a8d26973ac953");
    }

    /**
     * Public fields are set directly by GACompatAnalytics; an index of Integer.MAX_VALUE means no
     * index.
     */
    public String pageKey = null;
    public String elementId = null;
    public String bid = null;
    public int index = Integer.MAX_VALUE;
    public GAUserInfo userInfo = null;

    @Override
    public String getId() {
        // Returns the derived bid, not the raw elementId.
        return bid;
    }

    @Override
    public String getSignature() {
        // The signature joins elementId, "#" and index, and "@" and the userInfo hash. For example,
        // "e1", index 2 and hash "h" give "e1#2@h". Registrations that differ in any of these get
        // different signatures.
        String signature = elementId;
        // With index Integer.MAX_VALUE the "#" part is left out, so "e1" and hash "h" give "e1@h",
        // and with a null userInfo as well just "e1".
        if (index != Integer.MAX_VALUE) {
            signature += "#" + index;
        }
        if (userInfo != null) {
            signature += "@" + userInfo.getHash();
        }
        return signature;
    }

    @Override
    public BasicStatisticModel.Adapter getAdapter() {
        return ADAPTER;
    }

    /**
     * One stateless adapter shared by all models; each call works only on the model it is given.
     */
    private static final Adapter ADAPTER = new Adapter() {
        @Override
        public void writeClickEvent(BasicStatisticModel model) {
            write(model, "click");
        }

        @Override
        public void writeViewEvent(BasicStatisticModel model) {
            write(model, "view");
        }

        private void write(BasicStatisticModel model, String eventKey) {
            GACompatStatisticModel statisticModel = null;
            // A model of another type is logged and no event is written.
            if (model instanceof GACompatStatisticModel) {
                statisticModel = (GACompatStatisticModel) model;
            } else {
                NovaCodeLog.i(GACompatStatisticModel.class, "note ,The View already bind other model");
            }

            if (statisticModel == null) {
                return;
            }

            EventInfo eventInfo = new EventInfo();
            // val_lab is filled with the user parameters below, so it must exist first.
            if (eventInfo.val_lab == null) {
                eventInfo.val_lab = new HashMap<>();
            }
            eventInfo.nm = EventName.MGE;
            eventInfo.event_type = eventKey;
            eventInfo.isAuto = 4;
            eventInfo.element_id = statisticModel.elementId;
            eventInfo.val_bid = statisticModel.bid;
            // The index is written as a string only when one was set.
            if (statisticModel.index != Integer.MAX_VALUE) {
                eventInfo.index = String.valueOf(statisticModel.index);
            }

            String lxChannel = null;
            if (statisticModel.userInfo != null) {
                // lx_channel is read here because it is removed from the parameters below and only
                // selects the channel.
                lxChannel = statisticModel.userInfo.lx_channel;

                Map<String, String> userParams = new HashMap<>();
                statisticModel.userInfo.updateGAUserInfo(userParams, null);
                // index is removed because it already went to eventInfo.index.
                userParams.remove("index");
                userParams.remove("lx_channel");
                for (Map.Entry<String, String> keyValue : userParams.entrySet()) {
                    // Entries with an empty key or value are skipped.
                    if (!TextUtils.isEmpty(keyValue.getKey()) && !TextUtils.isEmpty(keyValue.getValue())) {
                        if (keyValue.getKey().equals("custom")) {
                            // custom属性是一个json，给它转成JSONObject
                            try {
                                // custom holds JSON text and is stored as a JSONObject. If parsing
                                // fails, only custom is dropped after printing the stack trace;
                                // the other entries are still written.
                                JSONObject customJson = new JSONObject(keyValue.getValue());
                                eventInfo.val_lab.put(keyValue.getKey(), customJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            eventInfo.val_lab.put(keyValue.getKey(), keyValue.getValue());
                        }
                    }
                }
            }

            // An empty channel name uses the default channel. If the chosen channel is null, the
            // event is silently not written.
            if (TextUtils.isEmpty(lxChannel)) {
                if (Statistics.getChannel() != null) {
                    Statistics.getChannel().writeEvent(statisticModel.pageKey, eventInfo);
                }
            } else {
                if (Statistics.getChannel(lxChannel) != null) {
                    Statistics.getChannel(lxChannel).writeEvent(statisticModel.pageKey, eventInfo);
                }
            }
        }
    };
}
