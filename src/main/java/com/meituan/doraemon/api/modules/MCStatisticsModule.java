/*
 * Exposes analytics logging to bridge callers. invoke reads "channelName" from the argument map,
 * resolves a Statistics Channel for it, then dispatches on methodKey to one of eight private
 * writers. Each writer checks its own keys and then either forwards to the matching Channel method
 * and reports default success, or reports a parameter error through the callback. The getString
 * and getMap helpers return an empty string or a new empty HashMap when the argument map, the key
 * or the entry is missing, so writers never have to branch on absent input.
 */
package com.meituan.doraemon.api.modules;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;
import com.meituan.doraemon.api.log.MCLog;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MCStatisticsModule extends MCBaseModule {
    static {
        b.a("3eb91d3edc6246e17b68c0b8380b3022");
    }

    /**
     * Returned by getModuleName, which invoke also uses as the log tag for unknown method keys.
     */
    private static final String MODULE_NAME = "MCStatisticsModule";
    public MCStatisticsModule(MCContext mcContext) {
        super(mcContext);
    }

    /**
     * Needs a non-empty "cid". "param" may be left out, but if present it must be a Map. For
     * example {"cid":"c1"} passes and logs an empty param map, while {"cid":"c1","param":"x"}
     * fails with a parameter error.
     */
    private void writePageView(Channel channel, IModuleMethodArgumentMap argumentMap,
                               IModuleResultCallback resultCallback) {
        if (channel == null || argumentMap == null
                || !isRequiredParamsStringValid(argumentMap, "cid")
                || !isOptionalParamsMapValid(argumentMap, "param")) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
        } else {
            // The page key comes from the current activity, so the event is tied to whatever page
            // is in front when the call runs.
            channel.writePageView(AppUtil.generatePageInfoKey(getCurrentActivity()), getString(argumentMap, "cid"), getMap(argumentMap, "param"));
            ErrorCodeMsg.defSuccessCallBack(resultCallback);
        }
    }

    /**
     * Uses the same validation as writePageView: "cid" is required and "param" is an optional Map.
     */
    private void writePageDisappear(Channel channel, IModuleMethodArgumentMap argumentMap,
                                    IModuleResultCallback resultCallback) {
        if (channel == null || argumentMap == null
                || !isRequiredParamsStringValid(argumentMap, "cid")
                || !isOptionalParamsMapValid(argumentMap, "param")) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
        } else {
            channel.writePageDisappear(AppUtil.generatePageInfoKey(getCurrentActivity()), getString(argumentMap, "cid"), getMap(argumentMap, "param"));
            ErrorCodeMsg.defSuccessCallBack(resultCallback);
        }
    }

    /**
     * Requires both "bid" and "cid". Note that the Channel call takes param before cid, which is
     * the reverse of the page writers' order.
     */
    private void writeModelView(Channel channel, IModuleMethodArgumentMap argumentMap,
                                IModuleResultCallback resultCallback) {
        if (channel == null || argumentMap == null
                || !isRequiredParamsStringValid(argumentMap, "bid")
                || !isRequiredParamsStringValid(argumentMap, "cid")
                || !isOptionalParamsMapValid(argumentMap, "param")) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
        } else {
            channel.writeModelView(AppUtil.generatePageInfoKey(getCurrentActivity()),
                                   getString(argumentMap, "bid"), getMap(argumentMap, "param"), getString(argumentMap, "cid"));
            ErrorCodeMsg.defSuccessCallBack(resultCallback);
        }
    }

    /**
     * Uses the same checks and argument order as writeModelView, but records a click.
     */
    private void writeModelClick(Channel channel, IModuleMethodArgumentMap argumentMap,
                                 IModuleResultCallback resultCallback) {
        if (channel == null || argumentMap == null
                || !isRequiredParamsStringValid(argumentMap, "bid")
                || !isRequiredParamsStringValid(argumentMap, "cid")
                || !isOptionalParamsMapValid(argumentMap, "param")) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
        } else {
            channel.writeModelClick(AppUtil.generatePageInfoKey(getCurrentActivity()),
                                   getString(argumentMap, "bid"), getMap(argumentMap, "param"), getString(argumentMap, "cid"));
            ErrorCodeMsg.defSuccessCallBack(resultCallback);
        }
    }

    /**
     * Uses the same checks and argument order as writeModelView, but records an edit.
     */
    private void writeModelEdit(Channel channel, IModuleMethodArgumentMap argumentMap,
                                IModuleResultCallback resultCallback) {
        if (channel == null || argumentMap == null
                || !isRequiredParamsStringValid(argumentMap, "bid")
                || !isRequiredParamsStringValid(argumentMap, "cid")
                || !isOptionalParamsMapValid(argumentMap, "param")) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
        } else {
            channel.writeModelEdit(AppUtil.generatePageInfoKey(getCurrentActivity()),
                    getString(argumentMap, "bid"), getMap(argumentMap, "param"), getString(argumentMap, "cid"));
            ErrorCodeMsg.defSuccessCallBack(resultCallback);
        }
    }

    /**
     * Uses the same checks and argument order as writeModelView; the event goes to writeBizOrder.
     */
    private void writeBizOrder(Channel channel, IModuleMethodArgumentMap argumentMap,
                                 IModuleResultCallback resultCallback) {
        if (channel == null || argumentMap == null
                || !isRequiredParamsStringValid(argumentMap, "bid")
                || !isRequiredParamsStringValid(argumentMap, "cid")
                || !isOptionalParamsMapValid(argumentMap, "param")) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
        } else {
            channel.writeBizOrder(AppUtil.generatePageInfoKey(getCurrentActivity()),
                    getString(argumentMap, "bid"), getMap(argumentMap, "param"), getString(argumentMap, "cid"));
            ErrorCodeMsg.defSuccessCallBack(resultCallback);
        }
    }

    /**
     * Uses the same checks and argument order as writeModelView; the event goes to writeBizPay.
     */
    private void writeBizPay(Channel channel, IModuleMethodArgumentMap argumentMap,
                                 IModuleResultCallback resultCallback) {
        if (channel == null || argumentMap == null
                || !isRequiredParamsStringValid(argumentMap, "bid")
                || !isRequiredParamsStringValid(argumentMap, "cid")
                || !isOptionalParamsMapValid(argumentMap, "param")) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
        } else {
            channel.writeBizPay(AppUtil.generatePageInfoKey(getCurrentActivity()),
                    getString(argumentMap, "bid"), getMap(argumentMap, "param"), getString(argumentMap, "cid"));
            ErrorCodeMsg.defSuccessCallBack(resultCallback);
        }
    }

    /**
     * Unlike "param" elsewhere, "tag" is required because optional is false here. {"key":"k"}
     * alone fails, while {"key":"k","tag":{}} succeeds.
     */
    private void setTag(Channel channel, IModuleMethodArgumentMap argumentMap,
                             IModuleResultCallback resultCallback) {
        if (channel == null || argumentMap == null
                || !isRequiredParamsStringValid(argumentMap, "key")
                || !isParamsMapValid(argumentMap, "tag", false)) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
        } else {
            // No page key is passed, so the tag update does not depend on the current activity.
            channel.updateTag(getString(argumentMap, "key"), getMap(argumentMap, "tag"));
            ErrorCodeMsg.defSuccessCallBack(resultCallback);
        }
    }

    @Override
    public void invoke(@NotNull String methodKey, IModuleMethodArgumentMap argumentMap, IModuleResultCallback resultCallback) {
        String classMethodArgument = "channelName";
        String channelName = getString(argumentMap, classMethodArgument);
        if (TextUtils.isEmpty(channelName)) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
            return;
        }
        Channel channel = getChannelByName(channelName);
        // The name was non-empty but the library returned no channel for it, so this is reported
        // as a context error rather than a parameter error.
        if (channel == null) {
            ErrorCodeMsg.contextErrorCallBack(resultCallback);
            return;
        }

        switch(methodKey) {
            case "writePageView":
                writePageView(channel, argumentMap, resultCallback);
                break;
            case "writePageDisappear":
                writePageDisappear(channel, argumentMap, resultCallback);
                break;
            case "writeModelView":
                writeModelView(channel, argumentMap, resultCallback);
                break;
            case "writeModelClick":
                writeModelClick(channel, argumentMap, resultCallback);
                break;
            case "writeModelEdit":
                writeModelEdit(channel, argumentMap, resultCallback);
                break;
            case "writeBizOrder":
                writeBizOrder(channel, argumentMap, resultCallback);
                break;
            case "writeBizPay":
                writeBizPay(channel, argumentMap, resultCallback);
                break;
            case "setTag":
                setTag(channel, argumentMap, resultCallback);
                break;
            default:
                ErrorCodeMsg.notExistFunctionCallBack(methodKey, resultCallback);
                // Logging a new Throwable records the stack of the call that used the unknown key.
                MCLog.codeLog(getModuleName(), new Throwable("MethodKey:" + methodKey));
                break;

        }
    }

    /**
     * A missing key counts as invalid, because getString turns it into "".
     */
    private boolean isRequiredParamsStringValid(IModuleMethodArgumentMap argumentMap,
                                                String key) {
        String value = getString(argumentMap, key);
        return !TextUtils.isEmpty(value);
    }

    private boolean isOptionalParamsMapValid(IModuleMethodArgumentMap argumentMap, String key) {
        return isParamsMapValid(argumentMap, key, true);
    }


    /**
     * There are three outcomes: a null map gives false, a present key must have Map type, and an
     * absent key yields the optional flag.
     */
    private boolean isParamsMapValid(IModuleMethodArgumentMap argumentMap,
                        String key, boolean optional) {
        if (argumentMap == null) {
            return false;
        } else if (argumentMap.hasKey(key)) {
            return argumentMap.getType(key) == ModuleArgumentType.Map;
        } else {
            return optional;
        }
    }

    /**
     * An absent key gives "" instead of null. A present key returns whatever the argument map
     * holds, so callers still check emptiness.
     */
    private String getString(IModuleMethodArgumentMap argumentMap, String key) {
        if (argumentMap == null || key == null) {
            return "";
        }
        if (argumentMap.hasKey(key)) {
            return argumentMap.getString(key);
        } else {
            return "";
        }
    }

    /**
     * A new HashMap is built on each miss, so every caller gets its own map. A key that is present
     * but holds no map also falls through to an empty one.
     */
    private Map<String, Object> getMap(IModuleMethodArgumentMap argumentMap, String key) {
        if (argumentMap == null || key == null) {
            return new HashMap<>();
        }
        if (argumentMap.hasKey(key)) {
            IModuleMethodArgumentMap value = argumentMap.getMap(key);
            if (value != null) {
                return value.toMap();
            }
        }
        return new HashMap<>();
    }


    /**
     * An empty name falls back to the default channel. When called from invoke this branch is
     * never reached, because empty names are rejected first.
     */
    private static Channel getChannelByName(String channelName) {
        if (TextUtils.isEmpty(channelName)) {
            return Statistics.getChannel();
        }
        return Statistics.getChannel(channelName);
    }

    @Override
    @NonNull
    public String getModuleName() {
        return MODULE_NAME;
    }
}
