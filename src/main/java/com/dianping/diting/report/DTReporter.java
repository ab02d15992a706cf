/*
 * Sends module-level events (view, click, order, edit, pay) to a Statistics channel. The model
 * overload builds a payload from the model's user info and index. The string overloads take the
 * channel name, page key, bid and labels directly, and two of them fill in defaults for the
 * seven-argument form. In every form an empty channel name picks the default channel, a channel
 * that cannot be found makes the call do nothing, and the event type picks the single write
 * method.
 */
package com.dianping.diting.report;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.diting.DTInfoKeys;
import com.dianping.diting.DTStatisticModel;
import com.dianping.ditingcore.model.BasicStatisticModel;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.paladin.b;

import java.util.HashMap;

public class DTReporter {
    static {
        b.a("98ff0b96d913c08ea617744d5384be14");
    }

    public static void writeModel(@NonNull EventType eventType,
                                  @NonNull BasicStatisticModel statisticModel) {
        Channel channel;
        // Models that are not DTStatisticModel are ignored with no event written.
        DTStatisticModel dtStatisticModel = statisticModel instanceof DTStatisticModel ? (DTStatisticModel) statisticModel : null;
        if (dtStatisticModel == null) {
            return;
        }
        // Stays null when there is no userInfo and no index, so the channel then gets a null
        // payload rather than an empty map.
        HashMap<String, Object> valLab = null;
        String channelName = null;

        if (dtStatisticModel.userInfo != null) {
            valLab = new HashMap<>();
            dtStatisticModel.userInfo.writeToMap(valLab);
            channelName = dtStatisticModel.userInfo.getChannel();
        }

        // Integer.MAX_VALUE means no index; otherwise the index is sent as text, e.g. 3 becomes
        // "3" under the INDEX key.
        if (dtStatisticModel.index != Integer.MAX_VALUE) {
            if (valLab == null) {
                valLab = new HashMap<>();
            }
            valLab.put(DTInfoKeys.INDEX.toString(), String.valueOf(dtStatisticModel.index));
        }

        if (TextUtils.isEmpty(channelName)) {
            channel = Statistics.getChannel();
        } else {
            channel = Statistics.getChannel(channelName);
        }
        if (channel != null) {
            // Only these five types write anything; any other event type writes nothing.
            if (eventType.ordinal() == EventType.EVENT_VIEW.ordinal()) {
                channel.writeModelView(dtStatisticModel.pageKey, dtStatisticModel.bid, valLab);
            } else if (eventType.ordinal() == EventType.EVENT_CLICK.ordinal()) {
                channel.writeModelClick(dtStatisticModel.pageKey, dtStatisticModel.bid, valLab);
            } else if (eventType.ordinal() == EventType.EVENT_ORDER.ordinal()) {
                channel.writeBizOrder(dtStatisticModel.pageKey, dtStatisticModel.bid, valLab);
            } else if (eventType.ordinal() == EventType.EVENT_EDIT.ordinal()) {
                channel.writeModelEdit(dtStatisticModel.pageKey, dtStatisticModel.bid, valLab);
            } else if (eventType.ordinal() == EventType.EVENT_PAY.ordinal()) {
                channel.writeBizPay(dtStatisticModel.pageKey, dtStatisticModel.bid, valLab);
            }
        }
    }

    public static void writeModel(@NonNull EventType eventType,
                                  String channelName, String pageKey, String bid, HashMap valLab, String mouduleKey, boolean isSubmiting) {
        Channel channel;
        if (TextUtils.isEmpty(channelName)) {
            channel = Statistics.getChannel();
        } else {
            channel = Statistics.getChannel(channelName);
        }
        if (channel != null) {
            if (eventType.ordinal() == EventType.EVENT_VIEW.ordinal()) {
                channel.writeModelView(pageKey, bid, valLab);
            } else if (eventType.ordinal() == EventType.EVENT_CLICK.ordinal()) {
                // Only clicks pass mouduleKey, a fixed false and isSubmiting; the other types drop
                // both extra arguments.
                channel.writeModelClick(pageKey, bid, valLab, mouduleKey, false, isSubmiting);
            } else if (eventType.ordinal() == EventType.EVENT_ORDER.ordinal()) {
                channel.writeBizOrder(pageKey, bid, valLab);
            } else if (eventType.ordinal() == EventType.EVENT_EDIT.ordinal()) {
                channel.writeModelEdit(pageKey, bid, valLab);
            } else if (eventType.ordinal() == EventType.EVENT_PAY.ordinal()) {
                channel.writeBizPay(pageKey, bid, valLab);
            }
        }
    }

    public static void writeModel(@NonNull EventType eventType,
                                  String channelName, String pageKey, String bid, HashMap valLab) {
        // Defaults to an empty module key and isSubmiting false.
        writeModel(eventType, channelName, pageKey, bid, valLab, "", false);
    }

    public static void writeModel(@NonNull EventType eventType,
                                  String channelName, String pageKey, String bid, HashMap valLab, String mouduleKey) {
        // Keeps the given module key and defaults isSubmiting to false.
        writeModel(eventType, channelName, pageKey, bid, valLab, mouduleKey, false);
    }

}
