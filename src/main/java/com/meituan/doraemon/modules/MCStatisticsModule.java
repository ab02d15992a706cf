/*
 * Routes named bridge calls to a statistics Channel. invoke picks the channel from the
 * "channelName" argument, then dispatches by methodKey to a private writer. Each writer pulls its
 * fields from the argument map and forwards them, with a page key built from the current activity,
 * to the matching Channel method. The getString and getMap helpers turn absent entries or a null
 * map into "" and an empty HashMap, so writers never pass null. Success is not reported through
 * the callback; an unknown methodKey reports failure code 1001 and logs the key.
 */
package com.meituan.doraemon.modules;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;
import com.meituan.doraemon.modules.basic.MCBaseModule;
import com.meituan.doraemon.modules.basic.MCContext;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MCStatisticsModule extends MCBaseModule {
    private static final String MODULE_NAME = "MCStatisticsModule";

    static {
        b.a("a6fa6064100940638883f3724ffd710d");
    }

    public MCStatisticsModule(MCContext mcContext) {
        super(mcContext);
    }


    /**
     * Page events carry only cid and param. The page key is derived from getCurrentActivity() when
     * the call runs, so it reflects whichever activity is current at that moment.
     */
    private void writePageView(Channel channel, IModuleMethodArgumentMap argMap) {
        String cid = getString(argMap, "cid");
        Map<String, Object> param = getMap(argMap, "param");
        channel.writePageView(AppUtil.generatePageInfoKey(getCurrentActivity()), cid, param);
    }

    private void writePageDisappear(Channel channel, IModuleMethodArgumentMap argMap) {
        String cid = getString(argMap, "cid");
        Map<String, Object> param = getMap(argMap, "param");
        channel.writePageDisappear(AppUtil.generatePageInfoKey(getCurrentActivity()), cid, param);
    }

    /**
     * Model events add a bid read from the arguments. The Channel call takes cid last, after
     * param, unlike the page events where cid comes before param.
     */
    private void writeModelView(Channel channel, IModuleMethodArgumentMap argMap) {
        String bid = getString(argMap, "bid");
        Map<String, Object> param = getMap(argMap, "param");
        String cid = getString(argMap, "cid");
        channel.writeModelView(AppUtil.generatePageInfoKey(getCurrentActivity()), bid, param, cid);
    }

    private void writeModelClick(Channel channel, IModuleMethodArgumentMap argMap) {
        String bid = getString(argMap, "bid");
        Map<String, Object> param = getMap(argMap, "param");
        String cid = getString(argMap, "cid");
        channel.writeModelClick(AppUtil.generatePageInfoKey(getCurrentActivity()), bid, param, cid);
    }

    private void writeModelEdit(Channel channel, IModuleMethodArgumentMap argMap) {
        String bid = getString(argMap, "bid");
        Map<String, Object> param = getMap(argMap, "param");
        String cid = getString(argMap, "cid");
        channel.writeModelEdit(AppUtil.generatePageInfoKey(getCurrentActivity()), bid, param, cid);
    }

    /**
     * Business events use the same argument shape and order as the model events: page key, bid,
     * param, then cid.
     */
    private void writeBizOrder(Channel channel, IModuleMethodArgumentMap argMap) {
        String bid = getString(argMap, "bid");
        Map<String, Object> param = getMap(argMap, "param");
        String cid = getString(argMap, "cid");
        channel.writeBizOrder(AppUtil.generatePageInfoKey(getCurrentActivity()), bid, param, cid);
    }

    private void writeBizPay(Channel channel, IModuleMethodArgumentMap argMap) {
        String bid = getString(argMap, "bid");
        Map<String, Object> param = getMap(argMap, "param");
        String cid = getString(argMap, "cid");
        channel.writeBizPay(AppUtil.generatePageInfoKey(getCurrentActivity()), bid, param, cid);
    }

    /**
     * Reads "key" and "tag" instead of cid and param and hands them to updateTag. If either is
     * missing, an empty string or an empty map is passed in its place.
     */
    private void setTag(Channel channel, IModuleMethodArgumentMap argMap) {
        String key = getString(argMap, "key");
        Map<String, Object> tag = getMap(argMap, "tag");
        channel.updateTag(key, tag);
    }

    @Override
    public void invoke(@NotNull String methodKey, IModuleMethodArgumentMap argumentMap,
                       IModuleResultCallback resultCallback) {
        // An absent or empty channelName falls back to the default channel (see getChannelByName).
        String channelName = getString(argumentMap, "channelName");
        Channel channel = getChannelByName(channelName);
        // If the Statistics library returns no channel, the call ends here. Nothing is dispatched
        // and resultCallback is not invoked, even for an unknown methodKey.
        if (channel == null) {
            return;
        }
        switch (methodKey) {
            case "writePageView":
                writePageView(channel, argumentMap);
                break;
            case "writePageDisappear":
                writePageDisappear(channel, argumentMap);
                break;
            case "writeModelView":
                writeModelView(channel, argumentMap);
                break;
            case "writeModelClick":
                writeModelClick(channel, argumentMap);
                break;
            case "writeModelEdit":
                writeModelEdit(channel, argumentMap);
                break;
            case "writeBizOrder":
                writeBizOrder(channel, argumentMap);
                break;
            case "writeBizPay":
                writeBizPay(channel, argumentMap);
                break;
            case "setTag":
                setTag(channel, argumentMap);
                break;
            default:
                // Unknown keys answer with error 1001 only when a callback was supplied. They are
                // always logged together with the offending key.
                if (resultCallback != null) {
                    resultCallback.fail(1001, ErrorCodeMsg.getMsg(1001));
                }
                MCLog.codeLog(getModuleName(), new Throwable("MethodKey:" + methodKey));
                break;
        }
    }

    /**
     * Returns "" instead of null when the map, the key or the entry is absent. A present entry is
     * returned exactly as getString gives it.
     */
    private String getString(IModuleMethodArgumentMap iModuleMethodArgumentMap, String key) {
        if (iModuleMethodArgumentMap != null && key != null) {
            if (iModuleMethodArgumentMap.hasKey(key)) {
                return iModuleMethodArgumentMap.getString(key);
            }
        }
        return "";
    }

    /**
     * Converts a nested argument map to a plain Map. A missing map, key or entry, or a null nested
     * value, yields a new empty HashMap on each call.
     */
    private Map<String, Object> getMap(IModuleMethodArgumentMap iModuleMethodArgumentMap, String key) {
        if (iModuleMethodArgumentMap != null && key != null) {
            if (iModuleMethodArgumentMap.hasKey(key)) {
                IModuleMethodArgumentMap map = iModuleMethodArgumentMap.getMap(key);
                if (map != null) {
                    return map.toMap();
                }
            }
        }
        return new HashMap<String, Object>();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both select the no-argument
     * Statistics.getChannel().
     */
    private static Channel getChannelByName(String channelName) {
        return TextUtils.isEmpty(channelName) ? Statistics.getChannel() : Statistics.getChannel(channelName);
    }

    @NonNull
    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }
}
