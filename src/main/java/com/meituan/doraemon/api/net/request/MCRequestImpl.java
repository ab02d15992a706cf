/*
 * Turns a JSON request description into an HTTP call that runs on a background task, and reports
 * the outcome through IRequestCallback. request first looks up module interceptors from the
 * "channel" key or, if that finds none, from options.interceptors. When any are found it appends a
 * final interceptor that calls requestWithoutInterceptor and runs the chain; otherwise it calls
 * requestWithoutInterceptor directly. requestWithoutInterceptor reads url, method, baseURL,
 * headers, params and body, chooses GET or POST_JSON, and hands them to RequestTask, which picks a
 * Retrofit call by method and Content-Type. RequestTask wraps a non-empty response as status, data
 * and headers for onSuccess, and maps empty bodies and exceptions to onFail codes 3700 and 6001,
 * logging the request details.
 */
package com.meituan.doraemon.api.net.request;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.MCModernAsyncTask;
import android.text.TextUtils;

import com.dianping.titans.utils.FileUtils2;
import com.google.gson.JsonElement;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.MapUtils;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.net.interceptors.InterceptorConfig;
import com.meituan.doraemon.api.net.interceptors.MCRequestInterceptorManager;
import com.meituan.doraemon.api.net.interceptors.MCRequestModuleInterceptor;
import com.meituan.doraemon.api.net.interceptors.MCRequestModuleInterceptorChain;
import com.meituan.doraemon.api.net.retrofit.MCApiRetrofit;
import com.meituan.doraemon.api.net.retrofit.MCApiRetrofitManager;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MCRequestImpl {

    public static final String KEY_INTERCEPTOR = "interceptors";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_OPTIONS = "options";
    // 存放调用的原始参数的字段
    public static final String KEY_ORIGINAL_PARAMS = "KEY_ORIGINAL_PARAMS";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String TAG = "MCRequestImpl";
    /**
     * Passed to every RequestTask, which keeps only its application context.
     */
    private Context context;

    static {
        b.a("dc2c3ac05b7e0a7d8b3958bb766d977b");
    }

    public MCRequestImpl(Context context) {
        this.context = context;
    }

    /**
     * JSONObject --> Map
     */
    private Map<String, String> toHeaders(JSONObject headers) {
        Map<String, String> map = new HashMap<>();
        APIEnviroment apiEnviroment = APIEnviroment.getInstance();
        if(apiEnviroment.isDebug() && !TextUtils.isEmpty(apiEnviroment.getAppSwimlane())){
            map.put("swimlane", apiEnviroment.getAppSwimlane());
        }
        if (headers == null) {
            map.put(CONTENT_TYPE, "application/json");
            return map;
        }

        Iterator<String> keys = headers.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns non-string values into their string form, so every header value is
            // sent as text.
            map.put(key, headers.optString(key));
        }

        // Only "Content-Type" and its lowercased spelling are checked, so a caller's
        // "content-type" does not get a second JSON Content-Type added next to it.
        if (!map.containsKey(CONTENT_TYPE) && !map.containsKey(CONTENT_TYPE.toLowerCase(Locale.getDefault()))) {
            map.put(CONTENT_TYPE, "application/json");
        }

        return map;
    }

    /**
     * 获取可用的拦截器
     */
    public List<MCRequestModuleInterceptor> getInterceptors(JSONObject jsonRequest) {
        if (jsonRequest == null) {
            return null;
        }

        List<MCRequestModuleInterceptor> moduleInterceptors = null;
        // 获取拦截器
        if (jsonRequest.has(KEY_CHANNEL)) {
            List<String> interceptorNames = new ArrayList<>(2);
            interceptorNames.add(jsonRequest.optString(KEY_CHANNEL));
            moduleInterceptors = MCRequestInterceptorManager.INSTANCE.getRequestModuleInterceptorsByChannel(interceptorNames);
        }

        // 当没获取到interceptor时，通过options.interceptors获取
        if (moduleInterceptors == null || moduleInterceptors.isEmpty()) {
            if (jsonRequest.has(KEY_OPTIONS)) {
                JSONObject options = jsonRequest.optJSONObject(KEY_OPTIONS);
                if (options != null && options.has(KEY_INTERCEPTOR)) {
                    List<String> interceptorNames = new ArrayList<>(2);
                    JSONArray interceptorArray = options.optJSONArray(KEY_INTERCEPTOR);
                    if (interceptorArray != null) {
                        for (int i = 0; i < interceptorArray.length(); i++) {
                            String name = interceptorArray.optString(i);
                            if (name != null) {
                                interceptorNames.add(name);
                            }
                        }
                    }
                    moduleInterceptors = MCRequestInterceptorManager.INSTANCE.getRequestModuleInterceptorsByChannel(interceptorNames);
                }
            }
        }
        return moduleInterceptors;
    }

    public void request(JSONObject jsonRequest, @NonNull final IRequestCallback requestHandler) {
        if (jsonRequest == null) {
            return;
        }

        // Interceptors are resolved from the request before KEY_ORIGINAL_PARAMS is taken out of
        // it.
        final List<MCRequestModuleInterceptor> interceptors = getInterceptors(jsonRequest);

        // 将调用原始参数取出，然后从参数中删除
        JSONObject originalParams = null;
        // getJSONObject throws when the key is absent or not an object; the exception is ignored
        // and originalParams stays null. Removing the key keeps these parameters out of the
        // request that the chain and requestWithoutInterceptor see.
        try {
            originalParams = jsonRequest.getJSONObject(KEY_ORIGINAL_PARAMS);
            jsonRequest.remove(KEY_ORIGINAL_PARAMS);
        } catch (JSONException e) {

        }

        if (interceptors != null && interceptors.size() > 0) {
            // This terminal interceptor makes the chain end by actually sending whatever request
            // the earlier interceptors pass on. It is appended to the list returned by
            // getInterceptors.
            interceptors.add(new MCRequestModuleInterceptor() {
                @Override
                public void intercept(MCRequestModuleInterceptor.Chain chain, IRequestCallback callback) {
                    requestWithoutInterceptor(chain.getRequest(), callback);
                }
            });

            // The chain starts at index 0 and carries both the request and the separated original
            // parameters.
            MCRequestModuleInterceptorChain chain = new MCRequestModuleInterceptorChain(
                    "request", interceptors, 0, jsonRequest, originalParams);
            try {
                chain.proceed(jsonRequest, requestHandler);
            } catch (Throwable e) {
                // Only throwables raised while proceeding on this thread land here; failures
                // inside RequestTask's background work are reported by RequestTask itself.
                requestHandler.onFail(6001, "获取数据失败");
            }
        } else {
            requestWithoutInterceptor(jsonRequest, requestHandler);
        }
    }

    public void requestWithoutInterceptor(JSONObject jsonRequest, @NonNull final IRequestCallback requestHandler) {
        if (jsonRequest == null) {
            return;
        }
        String requestUrl = jsonRequest.optString("url");
        String method = jsonRequest.optString("method");
        String baseUrl = jsonRequest.optString("baseURL");
        // The channel defaults to "mc" and selects the Retrofit instance together with baseURL.
        final String channelName = jsonRequest.optString("channel", "mc");
        JSONObject headers = jsonRequest.optJSONObject("headers");
        JSONObject params = jsonRequest.optJSONObject("params");
        JSONObject body = jsonRequest.optJSONObject("body");
        // userIdentification defaults to true and requestSignature to false. Together they decide
        // which HTTP-level interceptors InterceptorConfig supplies.
        boolean userIdentification = jsonRequest.optBoolean("userIdentification", true);
        boolean requestSignature = jsonRequest.optBoolean("requestSignature");
        List<Interceptor> interceptors = new InterceptorConfig()
                .setUserIdentification(userIdentification)
                .setRequestSignature(requestSignature)
                .getInterceptorList();

        // Only the exact string "POST" selects POST_JSON. Any other or missing method, for example
        // "post" or "PUT", becomes GET, and the body is dropped.
        if (TextUtils.equals(method, com.meituan.doraemon.net.request.RequestMethod.POST.name())) {
            // POST_JSON is still split by Content-Type in sendPostRequest, so form and multipart
            // posts also take this path; POST_FORM_METHOD is never chosen here.
            request(baseUrl, requestUrl, headers, params, body, RequestTask.POST_JSON_METHOD, channelName, requestHandler, interceptors);
        } else {
            request(baseUrl, requestUrl, headers, params, null, RequestTask.GET_METHOD, channelName, requestHandler, interceptors);
        }
    }


    private void request(String baseUrl, String requestUrl, JSONObject headers, JSONObject params, JSONObject body, String method, String channel, final IRequestCallback requestHandler, List<Interceptor> interceptors) {
        String returnFormat = "";
        // returnFormat is read from the headers object. toHeaders copies every key, so it is also
        // sent as a request header.
        if(headers != null && headers.has("returnFormat")){
            returnFormat = headers.optString("returnFormat");
        }
        // params and body are converted from JSON to maps, and execute starts the task so the
        // network call runs in doInBackground.
        new RequestTask(context, baseUrl, requestUrl, ConversionUtil.convertJSONToMap(params), method, channel, requestHandler, interceptors).headers(toHeaders(headers))
                .returnFormat(returnFormat).body(ConversionUtil.convertJSONToMap(body)).execute();
    }

    /**
     * One-shot task that holds everything needed for a single call. It is configured through the
     * constructor and the chained headers, returnFormat and body setters before execute.
     */
    private static final class RequestTask extends MCModernAsyncTask<Void, Void, Void> {

        public static final String GET_METHOD = "GET";
        public static final String POST_JSON_METHOD = "POST_JSON";
        public static final String POST_FORM_METHOD = "POST_FORM";
        /**
         * When returnFormat equals this, ignoring case, data is the raw body text instead of
         * parsed JSON.
         */
        public static final String STRING = "string";
        private static final String CONTENT_TYPE_FORM_URLENCODE = "application/x-www-form-urlencoded";
        private static final String CONTENT_TYPE_MULTIPART = "multipart/form-data";
        private Context mContext;
        private Map<String, String> headers;
        private String returnFormat;
        private Map<String, Object> body;
        private Map<String, Object> mParams;
        private String mBaseUrl;
        private String mRequestUrl;
        private String mMethod;
        private String mChannel;
        private IRequestCallback mRequestHandler;
        private List<Interceptor> mInterceptors;

        public RequestTask(Context context, @Nullable String baseUrl, @Nullable String url, Map<String, Object> params, String method, String channel, @Nullable IRequestCallback handler, List<Interceptor> interceptors) {
            // Only the application context is kept, so the task does not hold on to the caller's
            // context.
            this.mContext = context.getApplicationContext();
            mRequestHandler = handler;
            this.mBaseUrl = baseUrl;
            this.mRequestUrl = url;
            this.mParams = params;
            this.mMethod = method;
            this.mChannel = channel;
            this.mInterceptors = interceptors;
        }

        public RequestTask headers(Map<String, String> headers){
            this.headers = headers;
            return this;
        }

        public RequestTask returnFormat(String returnFormat){
            this.returnFormat = returnFormat;
            return this;
        }

        public RequestTask body(Map<String, Object> body){
            this.body = body;
            return this;
        }

        /**
         * Converts response headers into a JSONObject. A repeated header name keeps its last value
         * because put overwrites. A null or empty list gives an empty object.
         */
        private JSONObject toHeaders(List<Header> headers){
            JSONObject headerObj = new JSONObject();
            if(com.meituan.doraemon.api.component.imagepicker.utils.CollectionUtils.isEmpty(headers)){
                return headerObj;
            }
            for(Header header : headers){
                try {
                    headerObj.put(header.getName(), header.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return headerObj;
        }

        /**
         * Expects body["parts"] to be a list of maps with fieldName, mimeType, fileName and either
         * uri or value; uri wins when both are present. Each entry becomes one form-data part, in
         * list order.
         */
        private List<MultipartBody.Part> buildMultiPartRequestBody(Map<String, Object> body) throws URISyntaxException {
            final List<Map<String, Object>> parts = (List<Map<String, Object>>)body.get("parts");
            List<MultipartBody.Part> multiParts = new ArrayList<>();
            for(Map<String, Object> map : parts){
                String fieldName = (String)map.get("fieldName");
                String mimeType = (String)map.get("mimeType");
                String fileName = (String)map.get("fileName");
                RequestBody reqBody;
                if(map.get("uri") != null){
                    // uri as file
                    String uri = (String)map.get("uri");
                    File file;
                    if(FileUtils2.isLocalIdUri(uri)){
                        file = FileUtils2.getFileByLocalId(uri);
                    }else{
                        Uri u = Uri.parse(uri);
                        if(u.getScheme() == null){
                            file = new File(uri);
                        }else{
                            file = new File(new URI(uri));
                        }
                    }
                    // Only the local-id lookup can produce null here, because the File
                    // constructors never return null.
                    if(file == null){
                        throw new IllegalArgumentException("Illegal uri string");
                    }
                    reqBody = RequestBodyBuilder.build(file, mimeType);
                }else if(map.get("value") != null){
                    // value as String
                    reqBody = RequestBodyBuilder.build(((String)map.get("value")).getBytes(), mimeType);
                }else{
                    // This exception, like a URISyntaxException, reaches doInBackground's catch
                    // and is reported as 6001.
                    throw new IllegalArgumentException("Unrecognized FormData part.");
                }

                MultipartBody.Part part = MultipartBody.Part.createFormData(fieldName, fileName, reqBody);
                multiParts.add(part);
            }
            return multiParts;
        }

        private Call<JsonElement> sendPostRequest(MCApiRetrofit incomingRetrofit, final Map<String, String> incomingHeaders, final String requestUrl,
                                                  final Map<String, Object> params, Map<String, Object> body) throws URISyntaxException {
            // The Content-Type lookup ignores case. contains lets values with parameters match,
            // for example "multipart/form-data; boundary=x".
            Map.Entry<String, String> entry = MapUtils.getEntryWithIgnoreCaseKey(incomingHeaders, CONTENT_TYPE);
            String type = null;
            if(entry != null){
                type = entry.getValue();
            }

            Call<JsonElement> retCall;
            if(type != null){
                String lowerCaseType = type.toLowerCase(Locale.getDefault());
                if(lowerCaseType.contains(CONTENT_TYPE_MULTIPART)){
                    // The caller's Content-Type is removed from the task's headers map, because
                    // the multipart body supplies its own Content-Type with a generated boundary,
                    // which a caller value would lack.
                    incomingHeaders.remove(entry.getKey());
                    retCall = incomingRetrofit.postMultiPartRequest(incomingHeaders, requestUrl, params, buildMultiPartRequestBody(body));
                }else if(lowerCaseType.contains(CONTENT_TYPE_FORM_URLENCODE)){
                    retCall = incomingRetrofit.postFormRequest(incomingHeaders, requestUrl, params, body);
                }else{
                    // Any other type, such as text/plain, is still posted as JSON with the
                    // caller's header kept.
                    retCall = incomingRetrofit.postJsonRequest(incomingHeaders, requestUrl, params, body);
                }
            }else{
                retCall = incomingRetrofit.postJsonRequest(incomingHeaders, requestUrl, params, body);
            }
            return retCall;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Null params are replaced with an empty map before any request is built.
            if (mParams == null) {
                mParams = new HashMap<>();
            }

            Call<JsonElement> call = null;
            Response<JsonElement> response = null;
            try {
                MCApiRetrofit retrofit = MCApiRetrofitManager.getRetrofit(mContext, mChannel, mBaseUrl, mInterceptors);
                // An unknown method leaves call and response null, which leads to the 3700 branch
                // below.
                if (TextUtils.equals(mMethod, GET_METHOD)) {
                    call = retrofit.getRequest(headers, mRequestUrl, mParams);
                    response = call.execute();
                } else if(TextUtils.equals(mMethod, POST_FORM_METHOD)){
                    call = retrofit.postFormRequest(headers, mRequestUrl, mParams, body);
                    response = call.execute();
                } else if (TextUtils.equals(mMethod, POST_JSON_METHOD)) {
                    call = sendPostRequest(retrofit, headers, mRequestUrl, mParams, body);
                    response = call.execute();
                }

                // Success needs a non-null body whose text is not empty. An error status with such
                // a body still goes to onSuccess, with the code in "status".
                if (response != null && response.body() != null && !TextUtils.isEmpty(response.body().toString())) {
                    JSONObject bodyObj = new JSONObject();
                    bodyObj.put("status", response.code());
                    Object dataObj;
                    if(STRING.equalsIgnoreCase(returnFormat)){
                        dataObj = response.body().toString();
                    }else{
                        // nextValue parses an object, array, string, number, boolean or null. Text
                        // that is not valid JSON throws before onSuccess and is reported as 6001.
                        dataObj = new JSONTokener(response.body().toString()).nextValue();
                    }
                    bodyObj.put("data", dataObj);
                    bodyObj.put("headers", toHeaders(response.headers()));
                    mRequestHandler.onSuccess(bodyObj);
                    // Responses with status 300 or above are still delivered, and their request
                    // details are logged.
                    if (response.code() >= 300) {
                        MCLog.codeLog(TAG, requestInfo2Str(mParams, body, call != null ? call.request() : null, response));
                    }
                } else {
                    // The call is cancelled before reporting 3700, which covers both an empty body
                    // and an unknown method.
                    cancelRequest(call);
                    mRequestHandler.onFail(3700, ErrorCodeMsg.getMsg(3700));
                    MCLog.codeLog(TAG, requestInfo2Str(mParams, body, call != null ? call.request() : null, response));
                }
            } catch (Exception e) {
                // call is null here when building the Retrofit instance or the call itself failed,
                // and cancelRequest skips it.
                cancelRequest(call);
                mRequestHandler.onFail(6001, ErrorCodeMsg.getMsg(6001));
                MCLog.codeLog(TAG, e);
                MCLog.codeLog(TAG, requestInfo2Str(mParams, body, call != null ? call.request() : null, null));
            }
            return null;
        }

        private void cancelRequest(Call<JsonElement> call) {
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * Builds a multi-line diagnostic text between two "request info" marker lines. Each section is
     * left out when its input is null or renders empty, so with no request and no response only
     * params and body can appear.
     */
    private static String requestInfo2Str(Map<String, Object> params, Map<String, Object> body, Request request, Response response){
        StringBuilder sb = new StringBuilder();
        sb.append("------------request info------------\n");
        String paramsStr = map2Str(params);
        if(!TextUtils.isEmpty(paramsStr)){
            sb.append("params = \n");
            sb.append(paramsStr);
            sb.append("\n");
        }

        String bodyStr = map2Str(body);
        if(!TextUtils.isEmpty(bodyStr)){
            sb.append("body = \n");
            sb.append(bodyStr);
            sb.append("\n");
        }

        if(request != null){
            sb.append("url = ");
            sb.append(request.url());
            sb.append("\n");

            String headersStr = headers2Str(request.headers());
            if(!TextUtils.isEmpty(headersStr)){
                sb.append("-------request headers ------- \n");
                sb.append(headersStr);
                sb.append("-------request headers-------\n");
            }

            sb.append("method = ");
            sb.append(request.method());
            sb.append("\n");
        }

        if(response != null){
            sb.append("code = ");
            sb.append(response.code());
            sb.append("\n");

            String headersStr = headers2Str(response.headers());
            if(!TextUtils.isEmpty(headersStr)){
                sb.append("-------response headers-------\n");
                sb.append(headersStr);
                sb.append("-------response headers-------\n");
            }

            sb.append("message = ");
            sb.append(response.message());
            sb.append("\n");

            ResponseBody errBody = response.errorBody();
            if(errBody != null){
                sb.append("errorBody = \n");
                try {
                    // string() reads the error body, so it cannot be read again afterwards; a read
                    // failure appends the exception message instead.
                    sb.append(errBody.string());
                } catch (java.io.IOException e) {
                    sb.append(e.getMessage());
                }
                sb.append("\n");
            }
        }
        sb.append("------------request info------------");
        return sb.toString();
    }

    /**
     * Returns one "name = value" line per header, and an empty string for a null or empty list,
     * which callers use to skip the section.
     */
    private static String headers2Str(List<Header> headers){
        if(headers == null || headers.isEmpty()){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(Header header : headers){
            sb.append(header.getName());
            sb.append(" = ");
            sb.append(header.getValue());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * A null map and an empty map both give an empty string. Values are written with their
     * toString form.
     */
    private static String map2Str(Map<String, Object> map){
        if(map == null){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, Object> entry : map.entrySet()){
            sb.append(entry.getKey());
            sb.append(" = ");
            sb.append(entry.getValue());
            sb.append("\n");
        }
        return sb.toString();
    }
}
