/*
 * Lets script callers write log lines and send reports to several logging back ends. invoke
 * dispatches on the method key, and each send handler checks its arguments in order, answering
 * with a parameter error and returning at the first missing, empty or wrongly typed field, before
 * anything is sent. logan writes text through MCLog, and sendBabelLog hands a tag, content and
 * optional options to Babel. sendCatLog builds an MCMetricsData record carrying the mini app id
 * and version plus validated tags and values, and sendSnifferLog reports through Sniffer in one of
 * two modes. The module keeps no state between calls.
 */
package com.meituan.doraemon.api.modules;

import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.sniffer.Sniffer;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.monitor.MCMetricsData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 日志处理模块
 */
public final class MCLogModule extends MCBaseModule {

    static {
        b.a("3556fb7def76dea8d250cea9f02bd7ec");
    }

    @Override
    public String getModuleName() {
        return "MCLogModule";
    }

    public MCLogModule(MCContext context) {
        super(context);
    }

    @Override
    public void invoke(String methodKey, IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {

        switch (methodKey) {
            //写入到logan日志
            case "logan":
                logan(argMap, callback);
                break;
            case "sendBabelLog":
                //上传Babel日志
                sendBabelLog(argMap, callback);
                break;
            case "sendCatLog":
                //上传Cat日志
                sendCatLog(argMap, callback);
                break;
            case "sendSnifferLog":
                //上传sniffer日志
                sendSnifferLog(argMap, callback);
                break;
            default:
                ErrorCodeMsg.notExistFunctionCallBack(methodKey, callback);
                MCLog.codeLog(getModuleName(), new Throwable("MethodKey:" + methodKey));
                break;
        }
    }

    private void logan(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        String content = null;
        if (args != null && args.hasKey("content")) {
            content = args.getString("content");
        }
        // A null args map, a missing key and an empty string all end in error 3100, not the
        // generic parameter error used by the other handlers.
        if (!TextUtils.isEmpty(content)) {
            MCLog.logan(null, content);
            ErrorCodeMsg.defSuccessCallBack(callback);
        } else {
            ErrorCodeMsg.errorCallBack(3100, callback);
        }
    }

    private void sendBabelLog(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        String tag=null;
        // A tag of the wrong type is treated the same as an absent tag.
        if (args!=null&&args.hasKey("tag")&&args.getType("tag")== ModuleArgumentType.String){
            tag=args.getString("tag");
        }
        if (TextUtils.isEmpty(tag)){
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        String content=null;
        // args is non-null here, because a null map leaves tag empty and has already returned.
        if (args.hasKey("content")&&args.getType("content")==ModuleArgumentType.String){
            content=args.getString("content");
        }
        if (TextUtils.isEmpty(content)){
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        IModuleMethodArgumentMap optionsArgs;
        Map<String,Object> options=null;
        if (args.hasKey("options")){
            // options is optional, but when present it must be a Map. A null map leaves options
            // null, and that null is what Babel receives.
            if (args.getType("options")!=ModuleArgumentType.Map){
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
            optionsArgs=args.getMap("options");
            if (optionsArgs!=null){
                options=optionsArgs.toMap();
            }
        }
        boolean immediately=false;
        if (args.hasKey("immediately")){
            // immediately defaults to false and, when present, must be a Boolean.
            if (args.getType("immediately")!=ModuleArgumentType.Boolean){
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
            immediately=args.getBoolean("immediately");
        }
        // Babel is initialised with the app context on every send, before logRT or log is called.
        Babel.init(APIEnviroment.getInstance().getAppContext());
        // immediately picks Babel.logRT; otherwise Babel.log is used.
        if (immediately){
            Babel.logRT(tag,content,options);
        }else {
            Babel.log(tag,content,options);
        }
        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    private void sendCatLog(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        // The record carries the mini app id and version even when the caller gives no tags or
        // values.
        MCMetricsData metricsData = MCMetricsData.obtain()
                .setMiniAppKey(getMiniAppEvn().getMiniAppId())
                .setMiniAppVersion(getMiniAppEvn().getMiniAppVersion());
        if (args!=null && args.hasKey("tags")) {
            if (args.getType("tags")!=ModuleArgumentType.Map) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
           IModuleMethodArgumentMap tagsArgs=args.getMap("tags");
            if (tagsArgs!=null){
                Map<String, Object> tags = tagsArgs.toMap();
                if (tags!=null&&tags.size()>0){
                    Set<String> keys = tags.keySet();
                    for (String key : keys) {
                        // Every tag key must be non-empty and every tag value a String. The first
                        // bad entry aborts the whole call, so tags added before it are never sent.
                        if (!TextUtils.isEmpty(key)&&tags.get(key) instanceof String) {
                            metricsData.addTag(key, (String) tags.get(key));
                        }else {
                            ErrorCodeMsg.paramsErrorCallBack(callback);
                            return;
                        }
                    }
                }
            }
        }
        if (args!=null && args.hasKey("values")) {
            if (args.getType("values")!=ModuleArgumentType.Map) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
            IModuleMethodArgumentMap valueArgs=args.getMap("values");
            if (valueArgs!=null){
                Map<String, Object> values = valueArgs.toMap();
                if (values!=null&&values.size()>0){
                    Set<String> keys = values.keySet();
                    try {
                        for (String key : keys) {
                            // Each value must be a List whose elements are all Numbers, stored as
                            // floats; e.g. {"cost": [12, 3.5]} adds cost with [12.0, 3.5].
                            if (!TextUtils.isEmpty(key)&&values.get(key) instanceof List) {
                                List temp=(List)values.get(key);

                                List<Float> data=new ArrayList<>();
                                for (Object obj : temp) {
                                    if (obj instanceof Number) {
                                        data.add(((Number) obj).floatValue());
                                    }else {
                                        ErrorCodeMsg.paramsErrorCallBack(callback);
                                        return;
                                    }
                                }
                                metricsData.addValues(key,data);
                            }else {
                                ErrorCodeMsg.paramsErrorCallBack(callback);
                                return;
                            }
                        }
                    }catch (Exception e){
                        // Any exception while converting the values is answered as a parameter
                        // error instead of propagating.
                        ErrorCodeMsg.paramsErrorCallBack(callback);
                        return;
                    }
                }
            }
        }
        // Reached only when both maps pass validation; the record is sent before success is
        // reported.
        metricsData.send();
        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    private void sendSnifferLog(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        String business=null;
        // business, module, type and mode are required non-empty Strings, checked in that order.
        if (args!=null&&args.hasKey("business")&&args.getType("business")== ModuleArgumentType.String){
            business=args.getString("business");
        }
        if (TextUtils.isEmpty(business)){
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        String module=null;
        // args is non-null here, since a null map leaves business empty and has already returned.
        if (args.hasKey("module")&&args.getType("module")==ModuleArgumentType.String){
            module=args.getString("module");
        }
        if (TextUtils.isEmpty(module)){
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        String type=null;
        if (args.hasKey("type")&&args.getType("type")==ModuleArgumentType.String){
            type=args.getString("type");
        }
        if (TextUtils.isEmpty(type)){
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        String mode=null;
        if (args.hasKey("mode")&&args.getType("mode")==ModuleArgumentType.String){
            mode=args.getString("mode");
        }
        // mode must be exactly smell or normal; any other value, including different casing, is
        // rejected.
        if (TextUtils.isEmpty(mode) || !("smell".equals(mode)||"normal".equals(mode))){
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        String describe=null;
        // describe and extra are optional, but each must have the right type when present.
        if (args.hasKey("describe")){
            if (args.getType("describe")!=ModuleArgumentType.String){
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
            describe=args.getString("describe");
        }
        String extra = null;
        if (args.hasKey("extra")){
            if (args.getType("extra")!=ModuleArgumentType.Map){
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
            // extra is sent to Sniffer as JSON text.
            extra=args.getMap("extra").toJSONObject().toString();
        }
        // Only smell mode passes describe on; normal mode drops it.
        if ("smell".equals(mode)){
            Sniffer.smell(business,module,type,describe,extra);
        }else {
            Sniffer.normal(business,module,type,extra);
        }
        ErrorCodeMsg.defSuccessCallBack(callback);
    }
}
