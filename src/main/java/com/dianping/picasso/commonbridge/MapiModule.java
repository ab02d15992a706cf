/*
 * Lets script code issue MApi GET and POST requests. fetch, post and their V2 variants build a
 * SecureMApiRequest from the JSON arguments: the URL plus query params, and a form body for POST.
 * V2 also applies custom headers, optional Babel signing through MTGuard, and a siua header. exec
 * tags the request, runs it on one static MApiService, records timing to the host's monitor, and
 * routes the response to onSuccessComplete or onFail. resolveData turns a DPObject result into
 * JSON, with stringFor64 joining chunked data.
 */
package com.dianping.picasso.commonbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.dataservice.mapi.impl.MApiCrypto;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.nvnetwork.Request;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.module.PicassoModule;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.util.Logger;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.paladin.Paladin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "mapi", isExported = true)
@Keep
public class MapiModule extends PicassoModule{
    static {
        Paladin.record("d99e266b4804634e7bd07af4dd91987b");
    }

    /**
     * V1 GET: the response data string is parsed as a JSON object and returned as the result
     * itself.
     */
    @PCSBMethod(name = "fetch")
    @Keep
    public void fetch(JSONObject object,PicassoCallback callback) {
        innerFetch(object,callback,false);
    }

    /**
     * V2 GET: also honours headers, isSignature and isFabricate, and wraps the raw data string
     * under a "data" key.
     */
    @PCSBMethod(name = "fetchV2")
    @Keep
    public void fetchV2(JSONObject object,PicassoCallback callback) {
        innerFetch(object,callback,true);
    }

    /**
     * Each params entry is appended as a query parameter after any already in url; for example,
     * url "/a.bin" with params {"id":5} gives "/a.bin?id=5". Values go through optString, so
     * numbers are sent as their text form.
     */
    protected void innerFetch(JSONObject object,PicassoCallback callback, boolean isV2) {
        String url = object.optString("url");
        // A missing or zero mapi_cacheType disables caching; any other value, such as 1 or 2,
        // selects CacheType.NORMAL.
        int cacheType = object.optInt(MAPI_CACHE_TYPE);
        boolean isSignature = object.optBoolean("isSignature");
        boolean isFabricate = object.optBoolean("isFabricate");
        JSONObject params = object.optJSONObject("params");

        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Iterator<String> iterator = params.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                uriBuilder.appendQueryParameter(key, params.optString(key));
            }
        }

        SecureMApiRequest request = (SecureMApiRequest) SecureMApiRequest.get2(uriBuilder.toString(), (cacheType == 0) ? CacheType.DISABLED : CacheType.NORMAL);

        // Headers, signing and siua apply only to V2; V1 ignores those keys even when they are
        // present.
        if (isV2) {
            JSONObject headers = object.optJSONObject("headers");
            if (headers != null) {
                ArrayList<NameValuePair> headersArray = new ArrayList<>();
                for (Iterator<String> iterator = headers.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    String value = headers.optString(key);
                    headersArray.add(new BasicNameValuePair(key, value));
                }
                // Header values are read with optString, so non-string values are sent as their
                // text form.
                request.addHeaders(headersArray);
            }

            if (isSignature) {
                // Signing is installed as a processor that rewrites the outgoing Request; the
                // signed URL it returns replaces the original.
                request.setProcessor(new SecureMApiRequest.RequestProcessor() {
                    @Override
                    public Request processRequest(Request request) {
                        return signRequestForBabel(request);
                    }
                });
            }

            if(isFabricate) {
                // Adds a siua header, which is empty when the identification call fails.
                request.addHeaders(addSiua());
            }
        }

        HashMap<String, String> reportMap = new HashMap<>();
        // The report map records the url as passed in, without the appended query parameters; exec
        // adds the state later.
        reportMap.put(URL, url);

        // The application context is what the shared service is built from if exec has to create
        // it.
        exec(host.getContext().getApplicationContext(), request, callback, isV2, reportMap);
    }

    @PCSBMethod(name = "post")
    @Keep
    public void post(JSONObject object,PicassoCallback callback) {
        innerPost(object,callback,false);
    }

    @PCSBMethod(name = "postV2")
    @Keep
    public void postV2(JSONObject object,PicassoCallback callback) {
        innerPost(object,callback,true);
    }

    /**
     * Follows the same flow as innerFetch but builds a POST with a form body. POST reads no cache
     * type.
     */
    protected void innerPost(JSONObject object,PicassoCallback callback, boolean isV2) {
        String url = object.optString("url");
        boolean isSignature = object.optBoolean("isSignature");
        boolean isFabricate = object.optBoolean("isFabricate");
        JSONObject params = object.optJSONObject("params");
        JSONObject body = object.optJSONObject("body");

        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Iterator<String> iterator = params.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                uriBuilder.appendQueryParameter(key, params.optString(key));
            }
        }

        // The body is flattened into alternating key and value strings; for example,
        // {"a":1,"b":"x"} becomes ["a","1","b","x"], the flat array passed to post2.
        ArrayList<String> bodyArray = new ArrayList<>();
        try {
            if (body != null) {
                for (Iterator<String> iterator = body.keys(); iterator.hasNext(); ) {
                    String key = iterator.next().toString();
                    String value = body.get(key).toString();
                    bodyArray.add(key);
                    bodyArray.add(value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SecureMApiRequest request = (SecureMApiRequest) SecureMApiRequest.post2(uriBuilder.toString(), bodyArray.toArray(new String[bodyArray.size()]));
        if (isV2) {
            JSONObject headers = object.optJSONObject("headers");
            if (headers != null) {
                ArrayList<NameValuePair> headersArray = new ArrayList<>();
                for (Iterator<String> iterator = headers.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    String value = headers.optString(key);
                    headersArray.add(new BasicNameValuePair(key, value));
                }
                request.addHeaders(headersArray);
            }

            if (isSignature) {
                request.setProcessor(new SecureMApiRequest.RequestProcessor() {
                    @Override
                    public Request processRequest(Request request) {
                        return signRequestForBabel(request);
                    }
                });
            }

            if(isFabricate) {
                request.addHeaders(addSiua());
            }
        }

        HashMap<String, String> reportMap = new HashMap<>();
        reportMap.put(URL, url);

        exec(host.getContext().getApplicationContext(), request, callback, isV2, reportMap);
    }


    /**
     * Every request passes through here. startTime is captured before the service call, so the
     * reported duration covers the whole round trip. The service is created on first use unless
     * setMapiService supplied one earlier.
     */
    private void exec(Context context,MApiRequestSpec unsafeRequest,PicassoCallback callback,boolean isV2,@NonNull final HashMap map) {
        final long startTime = System.currentTimeMillis();
        if (mapiService == null) {
            mapiService = new DefaultMApiService(context);
        }

        List<NameValuePair> picassoTag = new ArrayList<NameValuePair>();
        // Each request carries a "picasso: no-js" header.
        picassoTag.add(new BasicNameValuePair("picasso", "no-js"));

        unsafeRequest.addHeaders(picassoTag);

        mapiService.exec(unsafeRequest, new RequestListener2<MApiRequestSpec, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequestSpec mApiRequestSpec, MApiResponse mApiResponse) {
                // The report marks success as soon as onRequestFinish fires, even when the checks
                // below then route to onFail.
                map.put(STATE, STATE_SUCCESS);
                //  上报打点信息
                reportPerformance(startTime, map);

                // A missing or non-DPObject result fails with the server message's content and
                // status code when a message exists, otherwise with an empty object.
                if (mApiResponse == null || mApiResponse.getResult() == null || !(mApiResponse.getResult() instanceof DPObject)) {
                    if (mApiResponse == null || mApiResponse.getMsg() == null) {
                        callback.onFail(new JSONObject());
                        return;
                    }
                    callback.onFail(new JSONBuilder()
                            .put("errMsg", mApiResponse.getMsg().content())
                            .put("errCode", mApiResponse.getMsg().statusCode())
                            .toJSONObject());
                    return;
                }
                DPObject dpObject = (DPObject) mApiResponse.getResult();
                JSONObject jsonObject = null;
                try {
                    // Parse errors, such as malformed JSON on the V1 path, are reported through
                    // onFail with the exception message instead of escaping the listener.
                    jsonObject = resolveData(dpObject, isV2);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(new JSONBuilder()
                            .put("errMsg", e.getMessage())
                            .toJSONObject());
                    return;
                }

                if (jsonObject != null) {
                    callback.onSuccessComplete(jsonObject);
                } else {
                    callback.onFail(new JSONObject());
                }
            }

            @Override
            public void onRequestFailed(MApiRequestSpec mApiRequestSpec, MApiResponse mApiResponse) {
                map.put(STATE, STATE_FAIL);
                //  上报打点信息
                reportPerformance(startTime, map);

                // Failure handling tries three sources in order: the server message, with its full
                // details under "info"; then the raw body decoded as a DPObject; then a fixed
                // "MApiResponse is null" message.
                if (mApiResponse.getMsg() != null) {
                    JSONObject info = new JSONObject();
                    try {
                        // A JSONException while filling info is logged, and the partly filled
                        // object is still sent.
                        info.put("statusCode", mApiResponse.getMsg().statusCode());
                        info.put("title", mApiResponse.getMsg().title());
                        info.put("content", mApiResponse.getMsg().content());
                        info.put("flag", mApiResponse.getMsg().flag());
                        info.put("data", mApiResponse.getMsg().data()); 
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onFail(new JSONBuilder()
                            .put("errMsg", mApiResponse.getMsg().content())
                            .put("errCode", mApiResponse.getMsg().statusCode())
                            .put("info", info)
                            .toJSONObject());
                } else if (mApiResponse.getBody() != null) { // 需要对body进行尝试解析
                    try {
                        byte[] body = mApiResponse.getBody();
                        // The raw body goes through encodeBody before decodeBody, and the decoded
                        // object is read with the same data and chunk-list keys that resolveData
                        // uses.
                        body = MApiCrypto.encodeBody(body);
                        DPObject dpObject = (DPObject) MApiCrypto.decodeBody(body);
                        String str = stringFor64(dpObject.getString("data"), dpObject.getStringArray("fuck64kdatalist"));
                        // An empty payload gives an empty JSON object, so errMsg becomes "" and
                        // errCode 0 through the opt defaults.
                        JSONObject jsonObject= TextUtils.isEmpty(str)?new JSONObject():new JSONObject(str);
                        callback.onFail(new JSONBuilder()
                                .put("errMsg", jsonObject.optString("content"))
                                .put("errCode", jsonObject.optInt("code"))
                                .put("info", jsonObject)
                                .toJSONObject());
                    } catch (Exception e) {
                        // Any failure here, including a cast or JSON parse error, still ends in
                        // onFail with the exception message.
                        callback.onFail(new JSONBuilder()
                                .put("errMsg", e.getMessage())
                                .toJSONObject());
                    }
                } else {
                    callback.onFail(new JSONBuilder()
                            .put("errMsg", "MApiResponse is null")
                            .toJSONObject());
                }
            }
        });
    }


    /**
     * V2 returns {"data": text} and falls back to the "datalist" string when the combined text is
     * empty. V1 parses the text itself as the result object, or returns {} when the text is empty.
     * Throws JSONException when V1 text is not valid JSON.
     */
    protected JSONObject resolveData(DPObject dpObject, boolean isV2) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        String dataString = stringFor64(dpObject.getString("data"), dpObject.getStringArray("fuck64kdatalist"));
        if (isV2) {
            String data = TextUtils.isEmpty(dataString) ? dpObject.getString("datalist") : dataString;
            jsonObject.put("data", data);
        } else if (!TextUtils.isEmpty(dataString)) {
            jsonObject = new JSONObject(dataString);
        }
        return jsonObject;
    }

    private void reportPerformance(long startTime, final HashMap map) {
        // The cast requires the host to be a PicassoVCHost; when there is no monitor data, nothing
        // is recorded.
        com.dianping.picassocontroller.monitor.MonitorInfo monitor = ((PicassoVCHost) host).getMonitorData();
        if (monitor == null) {
            return;
        }
        monitor.record("network_request", startTime, System.currentTimeMillis(),map);
    }


    /**
     * A non-empty data string wins. Otherwise the array chunks are joined in order, so
     * ["{\"a\":","1}"] gives "{\"a\":1}". If neither is present, the result is "".
     */
    private static String stringFor64(String data, String[] fuckData) {
        if (!TextUtils.isEmpty(data)) {
            return data;
        }

        if (fuckData != null && fuckData.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String s : fuckData) {
                sb.append(s);
            }
            return sb.toString();
        }

        return "";
    }


    /**
     * Replaces the shared static service for every instance; calling this before the first request
     * stops exec from creating its default.
     */
    public static void setMapiService(MApiService service) {
        mapiService = service;
    }


    /**
     * Collects the method, url, User-Agent, Content-Encoding (default ""), Content-Type (default
     * "text/html") and the body bytes, then asks MTGuard for a signed URL. The request is rebuilt
     * with that URL, or returned unchanged if signing throws.
     */
    private static Request signRequestForBabel(Request request){
        // This built agent string is used only when the request has no headers at all; otherwise
        // the User-Agent header replaces it.
        String agent = "MApi 2.0 (com.dianping.v1 10.11.0 null null; Android "+Build.VERSION.RELEASE+")";
        String contentEncoding = null;
        String contentType  = null;
        if(request.headers()!=null){
            agent = request.headers().get("User-Agent");
            contentEncoding = request.headers().get("Content-Encoding");
            contentType = request.headers().get("Content-Type");
        }
        contentEncoding = TextUtils.isEmpty(contentEncoding) ? "" : contentEncoding;
        contentType = TextUtils.isEmpty(contentType) ? "text/html" : contentType;
        // The body is read with transferBody, which rewinds the stream when marking is supported
        // so the body can still be sent.
        byte[] body = transferBody(request.input());
        String signatureUrl = null;
        try {
            signatureUrl = MTGuard.requestSignatureForBabel(request.method(), request.url(), agent,contentEncoding,contentType ,body);

            return
                    request.newBuilder().url(signatureUrl).build();
        } catch (Throwable throwable) {
            Logger.error(throwable.toString());
            return request;
        }

    }


    /**
     * Reads the whole stream into memory; a null stream gives an empty array. When mark is
     * supported, the stream is reset afterwards so later readers see the body from its start.
     */
    private static byte[] transferBody(InputStream inputStream) {
        if (inputStream == null) {
            return new byte[0];
        }
        try {
            if (inputStream.markSupported()) {
                inputStream.mark(Integer.MAX_VALUE);
            }
            int total = inputStream.available();
            int count = -1;
            byte[] bytes = new byte[1024 * 4];
            // available() only sizes the initial buffer, which defaults to 4 KB when it reports 0
            // or less; the loop reads until the end of the stream either way.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(total <= 0 ? 1024 * 4 : total);
            while ((count = inputStream.read(bytes)) != -1) {
                baos.write(bytes, 0, count);
            }
            if (inputStream.markSupported()) {
                inputStream.reset();
            }
            return baos.toByteArray();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds a one-element header list with siua set to the identification bytes decoded with the
     * platform charset, or to an empty value if the call throws or returns null.
     */
    private static List<NameValuePair> addSiua(){
        byte[] siuaByte = null;
        try{
            siuaByte = MTGuard.userIdentification();
        }catch (Throwable throwable){
            Logger.error(throwable.toString());
        }

        List<NameValuePair> headers = new ArrayList<>();
        if (siuaByte != null) {
            headers.add(new BasicNameValuePair("siua", new String(siuaByte)));
        } else {
            headers.add(new BasicNameValuePair("siua", ""));
        }

        return headers;
    }


    /**
     * Shared by all MapiModule instances; created lazily in exec or set through setMapiService.
     */
    private static MApiService mapiService;

    /**
     * Argument key for the cache switch that innerFetch reads.
     */
    private static final String MAPI_CACHE_TYPE = "mapi_cacheType";
    /**
     * Keys and values written into the performance report map.
     */
    private static final String STATE = "state";
    private static final String STATE_SUCCESS = "success";
    private static final String STATE_FAIL = "fail";
    private static final String URL = "url";

}
