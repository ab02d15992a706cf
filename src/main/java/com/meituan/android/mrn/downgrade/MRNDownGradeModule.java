/*
 * Exposes a native module to JavaScript whose single blocking method decides where a page URL
 * should be rerouted and with which parameters. checkDowngrade decodes the URL and fetches config
 * data through MRNDownGradeConfig. It passes the biz and entry of the current instance, but only
 * when that instance owns this module's context. It then copies the page parameters toward the
 * rule's target, renaming keys with the rule's params map. A /web target gets them as query
 * parameters on a web URL; any other target gets them in a page-info map. When any precondition
 * fails the result is an empty array; otherwise it holds the target URL, the page info and a
 * downgrade flag.
 */
package com.meituan.android.mrn.downgrade;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.paladin.b;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.Set;

public class MRNDownGradeModule extends ReactContextBaseJavaModule {
    static {
        b.a("8be65afda5d11f4e4102df1b39463a84");
    }

    public MRNDownGradeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds this module by this string rather than by the class name, so renaming
        // it changes what JS code must ask for.
        return "MRNPageSwitch";
    }

    /**
     * Prints doubles without grouping or exponent, with up to eleven fractional digits and no
     * trailing zeros. So 3.0 becomes "3" and 2.50 becomes "2.5", while 0.5 becomes ".5" because no
     * integer digit is required. It is used only when numbers are appended to a web URL.
     */
    private DecimalFormat decimalFormat  = new DecimalFormat("###################.###########");

    /**
     * 通过配置表检查给定的url是否需要被处理降级
     * 特殊处理/web和/mrn两个情况
     * @param url         待检测的url，会先经过decode处理
     * @param queryParams url需要拼接的参数
     * @return 不需要处理时返回空数组，否则依次包含处理后的url、页面参数和是否降级
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray checkDowngrade(String url, ReadableMap queryParams) {
        // Because the method is declared blocking, the JS caller waits for this array and gets it
        // as a direct return value; despite its name it is never resolved like a promise.
        WritableArray promise = Arguments.createArray();
        String realUrl = Uri.decode(url);
        // Without a live context and catalyst instance the method returns the empty array before
        // any config lookup happens.
        if (getReactApplicationContext() == null || getReactApplicationContext().getCatalystInstance() == null) {
            return promise;
        }
        if (MRNInstanceManager.getInstance() == null) {
            return promise;
        }
        if (TextUtils.isEmpty(realUrl)) {
            return promise;
        }

        String bizName = "";
        String entryName = "";
        // Biz and entry names are taken only when the current instance's React context is this
        // module's own context; otherwise the config lookup gets empty strings for both.
        MRNInstance mrnInstance = MRNInstanceManager.getInstance().getCurrentInstance();
        if (mrnInstance != null && mrnInstance.getReactInstanceManager() != null
                && getReactApplicationContext().equals(mrnInstance.getReactInstanceManager().getCurrentReactContext())) {
            if (mrnInstance.bundle != null) {
                bizName = mrnInstance.bundle.biz;
                entryName = mrnInstance.bundle.entry;
            }
        }
        ConfigData configData = MRNDownGradeConfig.getConfigData(realUrl, queryParams, bizName, entryName);
        WritableMap pageInfo = Arguments.createMap();

        WritableMap query_params = Arguments.createMap();

        if (configData == null) {
            return promise;
        }

        // The config must name both a source and a target URL; if either is missing or empty, the
        // empty array is returned.
        if (configData.activity == null || TextUtils.isEmpty(configData.activity.src) || TextUtils.isEmpty(configData.activity.target)) {
            return promise;
        }

        Uri src = Uri.parse(configData.activity.src);
        Uri target = Uri.parse(configData.activity.target);

        if (target != null) {
            realUrl = String.format("%1$s://%2$s%3$s", target.getScheme(), target.getAuthority(), target.getPath());
        }

        if (src == null || target == null) {
            return promise;
        }

        Uri.Builder webUrlBuilder = null;
        Map<String, String> paramsMapper = null;
        // Holds the key renames; it stays null when the config has none, and then every key keeps
        // its own name.
        if (configData != null && configData.params != null) {
            paramsMapper = configData.params;
        }

        // Stays true unless the same-page /mrn check near the end clears it.
        boolean downgrade = true;
        if (TextUtils.equals("/web", target.getPath())) {
            //如果跳转到/web，页面参数拼接到target的url参数中，target的其余query参数放入qs
            Set<String> queryParamKeys = target.getQueryParameterNames();
            // A /web target must carry a url query parameter, which becomes the base of the web
            // page URL; without it the empty array is returned.
            if (queryParamKeys == null || !queryParamKeys.contains("url")) {
                return promise;
            }
            for (String queryParamKey : queryParamKeys) {
                if (TextUtils.equals("url", queryParamKey)) {
                    String realQueryUrl = target.getQueryParameter(queryParamKey);
                    if (!TextUtils.isEmpty(realQueryUrl)) {
                        webUrlBuilder = Uri.parse(realQueryUrl).buildUpon();
                    }
                    if (queryParams != null && webUrlBuilder != null) {
                        ReadableMapKeySetIterator keySetIterator = queryParams.keySetIterator();
                        while (keySetIterator.hasNextKey()) {
                            String paramKey = keySetIterator.nextKey();
                            String mappedKey = paramKey;

                            ////将参数key重新映射
                            if (!TextUtils.isEmpty(paramKey) && paramsMapper != null && !paramsMapper.isEmpty() && !TextUtils.isEmpty(paramsMapper.get(paramKey))) {
                                // A key is renamed only when the map gives it a non-empty name;
                                // with params {id: poiId}, page param id=5 is appended as poiId=5.
                                mappedKey = paramsMapper.get(paramKey);
                            }
                            if (pageInfo.hasKey(mappedKey)) {
                                continue;
                            }
                            // Strings pass through unchanged, numbers go through decimalFormat so
                            // 12.0 is appended as 12, and booleans become true or false. Null, map
                            // and array values leave this empty, so they are not appended.
                            String paramValue = "";
                            if (ReadableType.String.equals(queryParams.getType(paramKey))) {
                                paramValue = String.valueOf(queryParams.getString(paramKey));
                            } else if (ReadableType.Number.equals(queryParams.getType(paramKey))) {
                                paramValue = decimalFormat.format(queryParams.getDouble(paramKey));
                            } else if (ReadableType.Boolean.equals(queryParams.getType(paramKey))) {
                                paramValue = String.valueOf(queryParams.getBoolean(paramKey));
                            }
                            if (!TextUtils.isEmpty(paramValue)) {
                                webUrlBuilder.appendQueryParameter(mappedKey, paramValue);
                            }
                        }
                    }
                } else {
                    // Every target query parameter other than url is kept as a string in qs rather
                    // than added to the web URL.
                    query_params.putString(queryParamKey,target.getQueryParameter(queryParamKey));
                }
            }
            // If the url parameter was empty no builder exists, so pageInfo stays empty and qs is
            // dropped, yet the call still returns three values with downgrade true.
            if (webUrlBuilder != null) {
                pageInfo.putString("url", webUrlBuilder.toString());
                pageInfo.putMap("qs", query_params);
            }
        } else {
            // Target query params are written first, and later keys are skipped when
            // pageInfo.hasKey(mappedKey) holds. With those writes coming first, target values win over
            // page params.
            Set<String> queryParamKeys = target.getQueryParameterNames();
            for (String queryParamKey : queryParamKeys) {
                pageInfo.putString(queryParamKey, target.getQueryParameter(queryParamKey));
            }
            //检测source是否是/web，如果是，需要将/web中的url解析到路由参数中，并且给定路由参数优先级高于url中的
            if (TextUtils.equals("/web", src.getPath())) {
                if (queryParams != null) {
                    String realQueryUrl = "";
                    // In this branch only the query parameters inside the page's url parameter are
                    // copied, each as a string; the other page params are not added to pageInfo.
                    if (queryParams.hasKey("url")) {
                        realQueryUrl = queryParams.getString("url");
                    }
                    if (!TextUtils.isEmpty(realQueryUrl)) {
                        Uri realUri = Uri.parse(realQueryUrl);
                        Set<String> webUrlQueryKeys = realUri.getQueryParameterNames();
                        for (String paramKey : webUrlQueryKeys) {
                            String mappedKey = paramKey;
                            ////将参数key重新映射
                            if (!TextUtils.isEmpty(paramKey) && paramsMapper != null && !paramsMapper.isEmpty() && !TextUtils.isEmpty(paramsMapper.get(paramKey))) {
                                mappedKey = paramsMapper.get(paramKey);
                            }
                            if (pageInfo.hasKey(mappedKey)) {
                                continue;
                            }
                            pageInfo.putString(mappedKey, realUri.getQueryParameter(paramKey));
                        }
                    }
                }
            } else if (queryParams != null){
                //将页面参数全部替换到source参数列表中
                ReadableMapKeySetIterator keySetIterator = queryParams.keySetIterator();
                while (keySetIterator.hasNextKey()) {
                    String paramKey = keySetIterator.nextKey();
                    String mappedKey = paramKey;
                    ////将参数key重新映射
                    if (!TextUtils.isEmpty(paramKey) && paramsMapper != null && !paramsMapper.isEmpty() && !TextUtils.isEmpty(paramsMapper.get(paramKey))) {
                        mappedKey = paramsMapper.get(paramKey);
                    }
                    if (pageInfo.hasKey(mappedKey)) {
                        continue;
                    }
                    if (ReadableType.String.equals(queryParams.getType(paramKey))) {
                        pageInfo.putString(mappedKey, queryParams.getString(paramKey));
                    } else if (ReadableType.Number.equals(queryParams.getType(paramKey))) {
                        pageInfo.putDouble(mappedKey, queryParams.getDouble(paramKey));
                    } else if (ReadableType.Boolean.equals(queryParams.getType(paramKey))) {
                        pageInfo.putBoolean(mappedKey, queryParams.getBoolean(paramKey));
                    }
                }
            }
        }

        // Downgrade can become false only when both source and target are /mrn pages. Then src
        // must carry mrn_biz and mrn_entry, and target must hold the same values, as when both end
        // in ?mrn_biz=a&mrn_entry=b. A source missing either key keeps downgrade true.
        if (TextUtils.equals(src.getPath(), target.getPath())&&TextUtils.equals("/mrn",src.getPath())){
            //检测是否是跳转的同一个页面，对比是否存在新类型的页面
            boolean mrnBizEqual = false;
            boolean mrnEntryEqual = false;
            if (src.getQueryParameter("mrn_biz") != null) {
                mrnBizEqual = TextUtils.equals(src.getQueryParameter("mrn_biz"), target.getQueryParameter("mrn_biz"));
            }
            if (src.getQueryParameter("mrn_entry") != null) {
                mrnEntryEqual = TextUtils.equals(src.getQueryParameter("mrn_entry"), target.getQueryParameter("mrn_entry"));
            }
            downgrade = !(mrnBizEqual && mrnEntryEqual);
        }
        // These pushes set the element order described in the method's doc; swapping them changes
        // the index at which callers find each value.
        promise.pushString(realUrl);
        promise.pushMap(pageInfo);
        promise.pushBoolean(downgrade);
        return promise;
    }

}
