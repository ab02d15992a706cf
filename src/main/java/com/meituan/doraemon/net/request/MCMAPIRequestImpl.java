/*
 * Turns a JSON request description into an MApiService call and reports the result as JSON through
 * IRequestCallback. A non-empty "bin" key picks a request class by reflection, fills its fields
 * from "params" and runs it. Otherwise "url" and "method" drive a hand-built GET or POST, with
 * optional signing and extra headers, and exec adds fixed headers. Every success puts the payload
 * under a "data" key; failures carry the response status code or 6001.
 */
package com.meituan.doraemon.net.request;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.apimodel.ApiModelTools;
import com.dianping.apimodel.BaseRequestBin;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.nvnetwork.Request;
import com.google.gson.Gson;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * MRN请求接口
 */
public class MCMAPIRequestImpl {
    private static final String TAG;
    /**
     * Read from MCEnviroment once, at construction. If it is null then, every request fails with
     * 6001 for the life of this object.
     */
    private MApiService mApiService;

    static {
        b.a("03ee8a0fc0c153769b95b56bad4ce583");
        TAG = MCMAPIRequestImpl.class.getSimpleName();
    }

    public MCMAPIRequestImpl() {
        mApiService = MCEnviroment.getMApiService();
    }

    /**
     * request for mapi
     */
    public void request(JSONObject map, final IRequestCallback callback) {
        // A null callback drops the request silently, and map must be non-null.
        if (callback == null) {
            return;
        }
        if (mApiService == null) {
            callback.onFail(6001, "MAPIService should not be null");
            return;
        }
        String bin = map.optString("bin");
        JSONObject params = map.optJSONObject("params");
        // For example, {"bin":"shop.info","params":{...}} takes the reflective path, while a map
        // without "bin" goes to urlGetRequest.
        if (!TextUtils.isEmpty(bin)) {//babel
            babelGetRequest(bin, params, callback);

        } else {//get or post
            urlGetRequest(map, callback);
        }

    }

    private void babelGetRequest(String binName, JSONObject params, @NonNull final IRequestCallback requestHandler) {
        try {
            // The bin name becomes a class name in the apimodel package, so "shop.info" looks up
            // ShopInfo. An unknown class, one without an accessible no-arg constructor, or one
            // that is not a BaseRequestBin lands in the outer catch as a 6001 failure.
            Class<?> binClass = Class.forName("com.dianping.apimodel." + getRealBinName(binName));
            BaseRequestBin bin = (BaseRequestBin) binClass.newInstance();
            Map<String, Object> requestParams = ConversionUtil.convertJSONToMap(params);
            if (requestParams != null && requestParams.size() > 0) {
                // Only fields declared on the bin class itself are matched, by exact name. A value
                // of the wrong type or a field that is not accessible throws, and the request
                // fails with 6001.
                Field[] fields = binClass.getDeclaredFields();
                for (Field field : fields) {
                    if (requestParams.containsKey(field.getName())) {
                        field.set(bin, requestParams.get(field.getName()));
                    }
                }
            }
            MApiRequest request = bin.getRequest();
            mApiService.exec(request, new RequestHandler<MApiRequest, MApiResponse>() {
                @Override
                public void onRequestFinish(MApiRequest apiRequest, MApiResponse apiResponse) {
                    try {
                        JSONObject res = new JSONObject();
                        // Normalizes by result type. A String is parsed as an object; a DPObject
                        // or DPObject array is decoded with the request decoder and round-tripped
                        // through Gson. Any other result gives an empty object.
                        if (apiResponse.result() instanceof String) {
                            res.put("data", new JSONObject((String) apiResponse.result()));
                        } else if (apiResponse.result() instanceof DPObject) {
                            Object object = ((DPObject) apiResponse.result()).decodeToObject(apiRequest.decoder());
                            res.put("data", new JSONObject(new Gson().toJson(object)));
                        } else if (apiResponse.result() instanceof DPObject[]) {
                            DPObject[] objects = (DPObject[]) apiResponse.result();
                            List<Object> dps = new ArrayList<>();
                            for (DPObject dp : objects) {
                                dps.add(dp.decodeToObject(apiRequest.decoder()));
                            }
                            res.put("data", new JSONArray(new Gson().toJson(dps)));
                        } else {
                            res.put("data", new JSONObject());
                        }
                        requestHandler.onSuccess(res);
                    } catch (Throwable e) {
                        requestHandler.onFail(6001, "数据获取失败：");
                    }

                }

                @Override
                public void onRequestFailed(MApiRequest mApiRequest, MApiResponse apiResponse) {
                    // getCode gives the message status code, or 6001 when no message is present.
                    requestHandler.onFail(getCode(apiResponse), "数据获取失败：" + getMessage(apiResponse));
                }


            });

        } catch (Throwable e) {
            requestHandler.onFail(6001, "数据获取失败：" + e.getMessage());
        }
    }

    private void urlGetRequest(JSONObject map, @NonNull final IRequestCallback callback) {
        String url = map.optString("url");
        String method = map.optString("method", "GET");
        boolean signature = map.optBoolean("signature");
        // Signing defaults to on and is off only when "signature" is present and not true, as in
        // {"signature":false}.
        boolean enableSignature = !map.has("signature") || signature;
        boolean siua = map.optBoolean("fabricate") && map.optBoolean("fabricate");
        // A true "failOver" turns it on. Otherwise it follows the method, so GET fails over and
        // POST does not.
        boolean failOver = map.optBoolean("failOver") ? map.optBoolean("failOver") : "GET".equals(method);
        Map<String, Object> params = ConversionUtil.convertJSONToMap(map.optJSONObject("params"));
        Map<String, Object> headers = ConversionUtil.convertJSONToMap(map.optJSONObject("headers"));
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            callback.onFail(6001, "url or method should not be empty");
            return;
        }
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        BasicMApiRequest request = null;
        if ("GET".equals(method)) {
            // cacheType 0, the default, disables caching. Any other value uses CacheType.NORMAL,
            // with the full URL, parameters included, as the cache key.
            int cacheType = map.optInt("cacheType", 0);
            if (params != null && params.size() > 0) {
                Iterator iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Each value goes through String.valueOf, so {"id":5} on "/a" gives "/a?id=5".
                    uriBuilder.appendQueryParameter((String) entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            request = (BasicMApiRequest) BasicMApiRequest.mapiGet(uriBuilder.toString(), cacheType == 0 ? CacheType.DISABLED : CacheType.NORMAL);
            request.setCackeKey(uriBuilder.toString());
            request.setFailOver(failOver);
        } else if ("POST".equals(method)) {
            // POST parameters are flattened into alternating keys and values in the map's
            // iteration order; for example {"a":1} gives ["a","1"].
            List<String> params1 = new ArrayList();
            if (params != null && params.size() > 0) {
                Iterator iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    params1.add((String) entry.getKey());
                    params1.add(String.valueOf(entry.getValue()));
                }
            }
            request = (BasicMApiRequest) BasicMApiRequest.mapiPost(uriBuilder.toString(), params1.toArray(new String[params1.size()]));
            request.setPostFailOver(failOver);
        }

        // A method other than exactly "GET" or "POST", such as "get", leaves request null and ends
        // here.
        if (request == null) {
            callback.onFail(6001, "数据获取失败");
            return;
        }
        if (enableSignature) {
            request.setProcessRequestHandler(new BasicMApiRequest.ProcessRequestHandler() {
                @Override
                public Request processRequest(Request request) {
                    return ApiModelTools.signRequestForBabel(request);
                }
            });
        }


        // Headers are added in a fixed order: siua headers, then caller headers from "headers",
        // then the fixed ones added in exec.
        if (siua) {
            List<NameValuePair> siuaHeader = ApiModelTools.addSiua();
            request.addHeaders(siuaHeader);
        }
        if (headers != null && headers.size() > 0) {
            List<NameValuePair> headers1 = new ArrayList<>();
            Iterator iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                headers1.add(new BasicNameValuePair((String) entry.getKey(), String.valueOf(entry.getValue())));
            }
            request.addHeaders(headers1);
        }
        this.exec(request, callback);
    }

    private void exec(com.dianping.dataservice.mapi.MApiRequest request, @NonNull final IRequestCallback requestHandler) {
        // Only the URL-based path calls this. It adds a picasso flag, a runtime version and the
        // app name from MCEnviroment.
        List headers = new ArrayList();
        headers.add(new BasicNameValuePair("picasso", "no-js"));
        headers.add(new BasicNameValuePair("mc-version", "0.3.26"));//runtime的版本号
        headers.add(new BasicNameValuePair("mc-project", MCEnviroment.getAppName()));//业务的名称
        request.addHeaders(headers);
        mApiService.exec(request, new RequestHandler<com.dianping.dataservice.mapi.MApiRequest, com.dianping.dataservice.mapi.MApiResponse>() {
            public void onRequestFinish(com.dianping.dataservice.mapi.MApiRequest request, com.dianping.dataservice.mapi.MApiResponse response) {
                // Only a DPObject result is accepted. The payload comes from its "data" string,
                // else from the joined string-array chunks, else from "datalist".
                if (response != null && response.result() != null && response.result() instanceof DPObject) {
                    DPObject dpresult = (DPObject) response.result();
                    String data64 = dpresult.getString("data");
                    String data = stringFor64(data64, dpresult.getStringArray("fuck64kdatalist"));

                    try {
                        if (TextUtils.isEmpty(data)) {
                            data = dpresult.getString("datalist");
                        }
                        if (!TextUtils.isEmpty(data)) {
                            // The first JSON value decides the shape. A JSON string is parsed
                            // again as an object, and an object or array is reparsed from the full
                            // text. A number, boolean or null gives an empty object; for example,
                            // "[1,2]" yields {"data":[1,2]}.
                            Object obj = new JSONTokener(data).nextValue();
                            JSONObject res = new JSONObject();
                            if (obj instanceof String) {
                                res.put("data", new JSONObject((String) obj));
                            } else if (obj instanceof JSONObject) {
                                res.put("data", new JSONObject(data));
                            } else if (obj instanceof JSONArray) {
                                res.put("data", new JSONArray(data));
                            } else {
                                res.put("data", new JSONObject());
                            }
                            requestHandler.onSuccess(res);
                        } else {
                            requestHandler.onFail(getCode(response), "获取数据失败");
                        }
                    } catch (Throwable e) {
                        requestHandler.onFail(getCode(response), "数据获取失败：");
                    }
                } else {
                    requestHandler.onFail(getCode(response), "数据获取失败：" + getMessage(response));
                }
            }

            @Override
            public void onRequestFailed(com.dianping.dataservice.mapi.MApiRequest mApiRequest, com.dianping.dataservice.mapi.MApiResponse apiResponse) {
                // This always reports 6001, unlike babelGetRequest's onRequestFailed, which uses
                // getCode.
                requestHandler.onFail(6001, "数据获取失败：" + getMessage(apiResponse));
            }
        });
    }

    /**
     * Returns data64 when it is non-empty. Otherwise it joins the chunks in order, so ["ab","cd"]
     * gives "abcd", and it returns "" when both are missing.
     */
    private static String stringFor64(String data64, String[] datalist_64k) {
        if (!TextUtils.isEmpty(data64)) {
            return data64;
        }
        if (datalist_64k != null && datalist_64k.length > 0) {
            StringBuilder tempBuilder = new StringBuilder();
            for (String s : datalist_64k) {
                tempBuilder.append(s);
            }
            return tempBuilder.toString();
        }
        return "";
    }

    private int getCode(MApiResponse response) {
        if (response != null && response.message() != null) {
            return response.message().statusCode();
        }
        return 6001;
    }

    private String getMessage(MApiResponse response) {
        if (response != null && response.message() != null) {
            // Uses the message's toString text, and falls back to an empty string so failure texts
            // can end right after the colon.
            return response.message().toString();
        }
        return "";
    }


    /**
     * 按"."拆分后，每段首字母大写再拼接
     */
    private String getRealBinName(String fileName) {
        // Null or empty input is returned unchanged. Empty segments are skipped, so "a..b" gives
        // "AB", and only first letters change, so "shop.infoList" gives "ShopInfoList".
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        String binName = fileName;
        StringBuilder tempBuilder = new StringBuilder();
        String[] bins = binName.split("\\.");
        for (String name : bins) {
            if (!TextUtils.isEmpty(name)) {
                tempBuilder.append(captureName(name));
            }
        }
        binName = tempBuilder.toString();
        return binName;
    }

    private String captureName(String name) {
        // Upper-cases just the first character. Callers pass only non-empty strings, since
        // substring would throw on "".
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }


}
