/*
 * Uploads a local file to object storage through MssClient, either in one call (uploadFile) or in
 * numbered parts (uploadFileWithMultipart). Each upload creates a client whose Requester asks the
 * configured auth endpoint to sign a string, going over HTTP through retrofit or over mapi
 * depending on the request type. In multipart mode the file is split on a worker thread into
 * UploadMultipartTask items on the shared UploadMultipartTaskQueue. When the queue reports
 * success, the upload is completed. Every outcome ends in callbackOnSuccess, which builds the
 * public URL, or callbackOnFail, which reports code 3400 and logs the config with any SDK error.
 */
package com.meituan.doraemon.api.net.upload;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.google.gson.JsonElement;
import com.meituan.android.mss.Callback2;
import com.meituan.android.mss.MssClient;
import com.meituan.android.mss.Requester;
import com.meituan.android.mss.net.error.ErrorResult;
import com.meituan.android.mss.model.CompleteMultipartUpload;
import com.meituan.android.mss.model.InitiateMultipartUploadResult;
import com.meituan.android.mss.upload.PutObjectRequest;
import com.meituan.android.mss.upload.UploadResult;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.net.retrofit.MCApiRetrofit;
import com.meituan.doraemon.api.net.retrofit.MCApiRetrofitManager;
import com.meituan.doraemon.api.storage.file.MCFileOperate;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.api.utils.PrintUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 上传单例类
 */

public class UploadFileHelper {
    private static final String TAG = "UploadFileHelper";

    /**
     * Fetched from APIEnviroment on the first mapi signature request and then reused by later
     * ones.
     */
    private MApiService mMApiService;

    static {
        b.a("853210494f44fe48026efd5dba215b64");
    }

    /**
     * Private so that the only instance is the one Holder creates.
     */
    private UploadFileHelper() {
    }

    /**
     * 获取单例入口
     */
    public static UploadFileHelper getInstance() {
        // Holder is initialised on the first call and only once, so every caller gets the same
        // instance.
        return UploadFileHelper.Holder.INSTANCE;
    }

    /**
     * 单例持有实例
     */
    private static class Holder {
        private static UploadFileHelper INSTANCE = new UploadFileHelper();
    }


    /**
     * 分片上传文件入口
     */
    public void uploadFileWithMultipart(Context context, final UploadFileConfig uploadFileConfig, final UploadFileListener listener) {
        // Exceptions thrown while setting up the client and request become a failure callback
        // carrying the exception's message; errors inside the asynchronous steps arrive through
        // the onFailure callbacks instead.
        try {
            // 初始化mss sdk
            final MssClient mss = getMssInstance(context, uploadFileConfig);
            // 创建上传文件请求
            final PutObjectRequest request = new PutObjectRequest(uploadFileConfig.getBucket(), uploadFileConfig.getRemotePath());
            // The same request object is reused by every part task and by the completion call.
            request.checkMd5 = true;
            /*
             * 初始化分片
             */
            mss.initiateMultipartUpload(request, uploadFileConfig.getFilePath(), new Callback2<InitiateMultipartUploadResult, ErrorResult>() {

                // Splitting and queueing run on MCThreadUtil's executor rather than on the thread
                // that delivers this callback.
                @Override
                public void onSuccess(InitiateMultipartUploadResult value) {
                    // 分片初始化成功 子线程进行分多次上传
                    MCThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            // uploadId ties every part upload, the abort and the completion call
                            // to this one initiation.
                            final String uploadId = value.uploadId;  // 获取本次分片上传的id
                            final int fileSize = MCFileOperate.getFileSize(uploadFileConfig.getFilePath()); //获取文件大小 单位 byte (b)

                            // 获取分片总数
                            final boolean isDiv = fileSize % uploadFileConfig.getPartSize() == 0;   // 判断能否整除
                            // Rounds up to whole parts: fileSize 10,000,000 with partSize
                            // 4,000,000 gives 2 + 1 = 3 parts, and 8,000,000 gives exactly 2. A
                            // zero-byte file gives totalCount 0, so no task is added before
                            // startTask.
                            final int totalCount = isDiv ? fileSize / uploadFileConfig.getPartSize() : fileSize / uploadFileConfig.getPartSize() + 1;
                            // 创建任务队列
                            UploadMultipartTaskQueue mulQueue = UploadMultipartTaskQueue.getInstance();
                            // 添加队列
                            for (int i = 1; i <= totalCount; i++) {
                                int partSize = uploadFileConfig.getPartSize();
                                if (!isDiv && i == totalCount) { // 不能整除  并且最后一次切片  则需要修改切片大小
                                    // Only the last part of a file that does not divide evenly
                                    // shrinks; in the 10,000,000-byte example it carries
                                    // 10,000,000 % 4,000,000 = 2,000,000 bytes.
                                    partSize = fileSize % partSize;
                                }
                                UploadMultipartTask task = new UploadMultipartTask(mss, request, uploadId, i, partSize, uploadFileConfig);
                                mulQueue.addTask(task);
                            }
                            // 设置监听
                            mulQueue.setListener(new UploadMultipartTaskQueue.UploadMultipartListener() {
                                // Completion reuses the initiated request and uploadId along with
                                // the part list the queue gathered.
                                @Override
                                public void onSuccess(CompleteMultipartUpload completeMultipartUpload) {
                                    //队列任务完成
                                    mss.completeMultipartUpload(request, uploadFileConfig.getFilePath(), uploadId, completeMultipartUpload, new Callback2<UploadResult, ErrorResult>() {
                                        @Override
                                        public void onSuccess(UploadResult value) {
                                            // 成功
                                            callbackOnSuccess(value, uploadFileConfig, listener);
                                        }

                                        @Override
                                        public void onFailure(ErrorResult value) {
                                            // 失败
                                            callbackOnFail("\u4e0a\u4f20\u5206\u7247\u5b8c\u6210\u6b65\u9aa4\u5931\u8d25", value, listener, uploadFileConfig);
                                        }
                                    });
                                }

                                // Reached after a part upload failed; UploadMultipartTask has
                                // already tried to abort the whole upload before the queue reports
                                // it.
                                @Override
                                public void onFailure(ErrorResult errorResult) {
                                    //分片上传失败，回调失败
                                    callbackOnFail("\u4e0a\u4f20\u5206\u7247\u6b65\u9aa4\u53d1\u751f\u5931\u8d25", errorResult, listener, uploadFileConfig);
                                }
                            });
                            // 开始任务
                            mulQueue.startTask();

                        }
                    });

                }


                @Override
                public void onFailure(ErrorResult value) {
                    callbackOnFail("\u4e0a\u4f20\u5206\u7247\u521d\u59cb\u5316\u5931\u8d25", value, listener, uploadFileConfig);
                }
            });

        } catch (Exception e) {
            // Only the exception's message is logged; there is no SDK error result here.
            callbackOnFail(e.getMessage(), null, listener, uploadFileConfig);

        }
    }

    /**
     * 获取mss sdk的实例
     */
    @NotNull
    private MssClient getMssInstance(final Context context, final UploadFileConfig uploadFileConfig) {
        // 固定使用 https 协议
        MssClient.setBaseUrl("https://" + uploadFileConfig.getHost());
        // The base URL is set on MssClient before the client is created, always over https with
        // the configured host. The Requester turns each string the SDK needs signed into a
        // signature via requestUploadSignStr. That call blocks on network I/O, which matches its
        // WorkerThread annotation.
        return MssClient.create(context, new Requester() {
            @WorkerThread
            @Override
            public String request(String src) {
                String signStr = requestUploadSignStr(context, src, uploadFileConfig);
                // Turns a null or empty signature into "", so the SDK never receives null.
                if (TextUtils.isEmpty(signStr))
                    return "";
                return signStr;
            }
        });
    }


    /**
     * 非分片模式上传
     */
    public void uploadFile(Context context, final UploadFileConfig uploadFileConfig, final UploadFileListener listener) {
        // Same setup as the multipart path, but one upload call sends the whole file and its
        // result goes straight to callbackOnSuccess or callbackOnFail.
        try {
            MssClient mss = getMssInstance(context, uploadFileConfig);
            PutObjectRequest request = new PutObjectRequest(uploadFileConfig.getBucket(), uploadFileConfig.getRemotePath());
            request.checkMd5 = true;
            mss.upload(request, uploadFileConfig.getFilePath(), new Callback2<UploadResult, ErrorResult>() {
                @Override
                public void onSuccess(UploadResult value) {
                    //简单上传成功 非分片上传成功
                    callbackOnSuccess(value, uploadFileConfig, listener);

                }

                @Override
                public void onFailure(ErrorResult value) {
                    callbackOnFail("\u7b80\u5355\u4e0a\u4f20\u6587\u4ef6\u5931\u8d25", value, listener, uploadFileConfig);

                }
            });
        } catch (Exception e) {
            // The exception's own message is dropped here; the log records the same step text as
            // onFailure.
            callbackOnFail("\u7b80\u5355\u4e0a\u4f20\u6587\u4ef6\u5931\u8d25", null, listener, uploadFileConfig);

        }
    }


    /**
     * 请求签名信息 根据不同的请求类型走不同的处理逻辑
     *
     * @param src              签名源字符串
     * @param uploadFileConfig 控制类
     * @return 签名字符串
     */
    private String requestUploadSignStr(Context context, String src, UploadFileConfig uploadFileConfig) {
        // Returns null when the string to sign, the auth URL or either sign key is empty.
        // Otherwise it dispatches on an exact match of the request type, "http" or "mapi"; any
        // other type also yields null.
        String signStr = null;
        if (TextUtils.isEmpty(src) ||
                TextUtils.isEmpty(uploadFileConfig.getAuthUrl()) ||
                TextUtils.isEmpty(uploadFileConfig.getRequestSignKey()) ||
                TextUtils.isEmpty(uploadFileConfig.getResponseSignKey())) {
            return signStr;
        }

        String requestType = uploadFileConfig.getRequestType();
        if ("http".equals(requestType)) {
            signStr = requestSignByHttp(context, src, uploadFileConfig);
        } else if ("mapi".equals(requestType)) {
            signStr = requestSignByMapi(src, uploadFileConfig);
        }

        return signStr;

    }

    /**
     * Signs src with a blocking retrofit call to the auth URL and returns the value under
     * responseSignKey in the JSON body. It returns null when the method is neither "GET" nor
     * "POST", the call fails, the body is empty, the status is not 200 or the body is not a JSON
     * object.
     */
    private String requestSignByHttp(Context context, String src, UploadFileConfig mFileConfig) {
        /*
         * 获取参数值对象
         */
        String authUrl = mFileConfig.getAuthUrl();
        String requestMethod = mFileConfig.getRequestMethod();
        Map<String, Object> requestParams = mFileConfig.getRequestParams();
        Map<String, Object> requestHeaders = mFileConfig.getRequestHeaders();
        String requestSignKey = mFileConfig.getRequestSignKey();
        String responseSignKey = mFileConfig.getResponseSignKey();
        if (TextUtils.isEmpty(authUrl))
            return null;
        /*
         * 处理authUrl http://xxxxx/auth
         * baseUrl 变成http://xxxx/
         * authApi 变成auth
         */
        String authBaseUrl = "";
        String authApi = "";
        // Retrofit needs a base URL plus a relative path. For example, ".../a/auth" splits into
        // base ".../a/" and path "auth". A URL ending in "/" keeps the whole URL as the base with
        // an empty path, and a URL with no "/" leaves both empty.
        if (authUrl.endsWith("/")) {
            authBaseUrl = authUrl;
        } else {
            int index = authUrl.lastIndexOf('/');
            if (index != -1) {
                authBaseUrl = authUrl.substring(0, index + 1);
                authApi = authUrl.substring(index + 1);
            }
        }
        /*
         * 构建参数列表
         */
        Map<String, Object> finalRequestParams = new HashMap<>();
        // The signing key goes in first, so a request param with the same key replaces src.
        finalRequestParams.put(requestSignKey, src);
        if (requestParams != null)
            finalRequestParams.putAll(requestParams);
        /*
         * 构建请求头
         */
        Map<String, String> finalRequestHeaders = null;
        // Header values are turned into strings with String.valueOf, so a null value is sent as
        // "null". When no headers are configured, null is passed instead of an empty map.
        if (requestHeaders != null && !requestHeaders.isEmpty()) {
            finalRequestHeaders = new HashMap<>();
            for (Map.Entry<String, Object> entry : requestHeaders.entrySet()) {
                finalRequestHeaders.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        /*
         * 开启网络请求
         */
        Call<JsonElement> mCall = null;
        Response<JsonElement> mResponse = null;
        MCApiRetrofit mRetrofitRequest = MCApiRetrofitManager.getRetrofit(context, authBaseUrl);
        if ("GET".equals(requestMethod)) {
            try {
                mCall = mRetrofitRequest.getRequest(finalRequestHeaders, authApi, finalRequestParams);
                // execute blocks until the response arrives. On IOException the call is cancelled
                // and logged, and mResponse stays null, which leads to the null return below.
                mResponse = mCall.execute();
            } catch (IOException e) {
                cancelRequest(mCall);
                MCLog.codeLog(TAG, e);
            }
        } else if ("POST".equals(requestMethod)) {
            try {
                // The same params map, which includes the string to sign, is passed in both
                // parameter positions of postJsonRequest.
                mCall = mRetrofitRequest.postJsonRequest(finalRequestHeaders, authApi, finalRequestParams, finalRequestParams);
                mResponse = mCall.execute();
            } catch (IOException e) {
                cancelRequest(mCall);
                MCLog.codeLog(TAG, e);
            }
        }

        /*
         * 请求无返回内容
         */
        if (mResponse == null || mResponse.body() == null || TextUtils.isEmpty(mResponse.body().toString())) {
            cancelRequest(mCall);
            return null;
        }

        /*
         * 请求返回code 非200
         */
        if (mResponse.code() != 200) {
            return null;
        }

        String bodyJson = mResponse.body().toString();

        /*
         * 获取签名串
         */
        String signStr = null;
        try {
            JSONObject bodyJsonObject = new JSONObject(bodyJson);
            // optString returns "" when the key is missing, and the Requester passes that on
            // unchanged; a body that is not a JSON object leaves signStr null.
            signStr = bodyJsonObject.optString(responseSignKey);

        } catch (JSONException e) {
            MCLog.codeLog(TAG, e);
        }

        return signStr;


    }

    /**
     * Tolerates null because the call may never have been created before the exception.
     */
    private void cancelRequest(Call<JsonElement> mCall) {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    /**
     * Signs src through a synchronous mapi request to the auth URL. With GET, the params and then
     * the signing key are appended as query parameters. With POST, they are flattened into
     * alternating key and value strings: params {a: 1} give ["a", "1", signKey, src]. Any other
     * method is logged and gives null.
     */
    private String requestSignByMapi(String src, UploadFileConfig mFileConfig) {
        String requestMethod = mFileConfig.getRequestMethod();
        Map<String, Object> requestParams = mFileConfig.getRequestParams();
        Map<String, Object> requestHeaders = mFileConfig.getRequestHeaders();
        String requestSignKey = mFileConfig.getRequestSignKey();
        String responseSignKey = mFileConfig.getResponseSignKey();
        /*
         * 处理authUrl 转为mapi格式
         */
        Uri mUri = Uri.parse(mFileConfig.getAuthUrl());
        com.dianping.dataservice.mapi.MApiRequest request;

        Uri.Builder mApiUriBuilder = mUri.buildUpon();

        if ("GET".equals(requestMethod)) {
            if (requestParams != null && !requestParams.isEmpty()) {
                Set<Map.Entry<String, Object>> entrySet = requestParams.entrySet();
                Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    mApiUriBuilder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            mApiUriBuilder.appendQueryParameter(requestSignKey, src);
            request = com.dianping.dataservice.mapi.BasicMApiRequest.mapiGet(mApiUriBuilder.toString(), CacheType.DISABLED);
        } else if ("POST".equals(requestMethod)) {
            List<String> postParams = new ArrayList<>();
            if (requestParams != null && !requestParams.isEmpty()) {
                Set<Map.Entry<String, Object>> entrySet = requestParams.entrySet();
                Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    postParams.add(entry.getKey());
                    postParams.add(String.valueOf(entry.getValue()));
                }
            }
            postParams.add(requestSignKey);
            postParams.add(src);
            request = com.dianping.dataservice.mapi.BasicMApiRequest.mapiPost(mApiUriBuilder.toString(), postParams.toArray(new String[0]));
        } else {
            MCLog.codeLog(TAG, "requestSignByMapi requestMethod is " + requestMethod + "is invalid");
            request = null;
        }
        if (request == null) {
            MCLog.codeLog(TAG, "requestSignByMapi request is null");
            return null;
        }
        /*
         * 请求头处理
         */
        if (requestHeaders != null && !requestHeaders.isEmpty()) {
            List<NameValuePair> headers = new ArrayList<>();
            Set<Map.Entry<String, Object>> entrySet = requestHeaders.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                headers.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
            }
            request.addHeaders(headers);
        }
        // A fixed header pair is always added after the configured headers.
        List<NameValuePair> mHeaders = new ArrayList<>();
        APIEnviroment instance = APIEnviroment.getInstance();
        mHeaders.add(new BasicNameValuePair("picasso", "no-js"));
        request.addHeaders(mHeaders);
        /*
         * 获取apiservice 同步请求
         */
        if (mMApiService == null)
            mMApiService = instance.getMApiService();
        if (mMApiService == null) {
            MCLog.codeLog(TAG, "MapiService is null");
            return null;
        }

        // execSync blocks, which is why this only runs from the Requester on a worker thread.
        MApiResponse mapiResponse = mMApiService.execSync(request);

        // Only a DPObject result is read; anything else, or no response, gives null.
        if (mapiResponse == null || !(mapiResponse.result() instanceof DPObject))
            return null;

        DPObject dpResult = (DPObject) mapiResponse.result();
        String result64kdata = dpResult.getString("data");

        String[] result64kdataList = dpResult.getStringArray("fuck64kdatalist");
        // The payload is taken from "data" when that is non-empty, otherwise by joining the pieces
        // of the string-array field. If both are empty, the "datalist" field is used.
        String fc64kdata = stringFor64k(result64kdata, result64kdataList);
        try {
            if (TextUtils.isEmpty(fc64kdata)) {
                fc64kdata = dpResult.getString("datalist");
            }
            if (!TextUtils.isEmpty(fc64kdata)) {
                JSONTokener jsonTokener = new JSONTokener(fc64kdata);
                // nextValue tells a payload that is a JSON string literal, whose content is itself
                // JSON object text, apart from a plain JSON object. The first is unwrapped and
                // parsed again, and the second is parsed as is. Arrays, numbers and parse errors
                // all end in null.
                Object json = jsonTokener.nextValue();
                if (json instanceof String) {
                    JSONObject jsonObject = new JSONObject((String) json);
                    return jsonObject.optString(responseSignKey);
                } else if (json instanceof JSONObject) {
                    JSONObject jsonObject = new JSONObject(fc64kdata);
                    return jsonObject.optString(responseSignKey);
                }
            }
        } catch (Throwable throwable) {
            MCLog.codeLog(TAG, "requestSignByMapi request error");
        }

        return null;
    }

    /**
     * 处理64k问题
     */
    private static String stringFor64k(String result64kdata, String[] result64kdataList) {
        if (!TextUtils.isEmpty(result64kdata)) {
            return result64kdata;
        }
        if (result64kdataList != null && result64kdataList.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String str : result64kdataList) {
                sb.append(str);
            }
            return sb.toString();
        }
        return "";
    }


    private void callbackOnSuccess(UploadResult value, UploadFileConfig uploadFileConfig, UploadFileListener listener) {
        // The SDK reporting success is not enough: the upload also needs a response whose
        // isSuccessful is true, otherwise the listener gets code 3400.
        if (value == null || value.response == null || !value.response.isSuccessful()) {
            if (listener != null)
                listener.onFail(3400, ErrorCodeMsg.getMsg(3400));
            return;
        }

        String url = "https://" + uploadFileConfig.getHost() + "/v1/mss_" +
                uploadFileConfig.getTenantId() + "/" +
                uploadFileConfig.getBucket() + "/" +
                uploadFileConfig.getRemotePath();
        if (listener != null) {
            listener.onSuccess(url);
        }
    }

    private void callbackOnFail(String errorMsg, ErrorResult value, UploadFileListener listener, UploadFileConfig uploadFileConfig) {
        // The listener only ever gets code 3400 and its message; the step text and SDK error
        // details go to the log alone.
        if (listener != null)
            listener.onFail(3400, ErrorCodeMsg.getMsg(3400));
        // When value is null, buildUploadErrorLog returns null and the log line ends with the text
        // "null".
        MCLog.codeLog(TAG, buildUploadConfigLog(uploadFileConfig)
                .append("stepErrorMsg = ")
                .append(errorMsg)
                .append(buildUploadErrorLog(value))
                .toString());
    }

    /**
     * Adds the client-side error category and code when present, then the server-side error from
     * the response.
     */
    private StringBuilder buildUploadErrorLog(ErrorResult value) {
        if (value == null)
            return null;
        StringBuilder logMsgErrorBuilder = new StringBuilder("\n");
        logMsgErrorBuilder.append("----------------S3SDK uploadError----------------\n");
        if (value.error != null) {
            logMsgErrorBuilder.append("clientException: ");
            logMsgErrorBuilder.append("exceptionType = ").append(value.error.getCategory()).append("\n");
            logMsgErrorBuilder.append("reasonType = ").append(value.error.getCode()).append("\n");
        }
        if (value.response != null && value.response.getError() != null) {
            logMsgErrorBuilder.append("serviceException: ");
            logMsgErrorBuilder.append(value.response.getError().toString()).append("\n");
        }
        logMsgErrorBuilder.append("\n----------------S3SDK uploadError----------------");
        return logMsgErrorBuilder;
    }

    @NotNull
    private StringBuilder buildUploadConfigLog(UploadFileConfig uploadFileConfig) {
        StringBuilder logMsgConfigurationBuilder = new StringBuilder();
        logMsgConfigurationBuilder.append("----------------uploadInfo----------------\n");
        logMsgConfigurationBuilder.append("authUrl = ").append(uploadFileConfig.getAuthUrl()).append("\n");
        logMsgConfigurationBuilder.append("requestType = ").append(uploadFileConfig.getRequestType()).append("\n");
        logMsgConfigurationBuilder.append("requestMethod = ").append(uploadFileConfig.getRequestMethod()).append("\n");
        logMsgConfigurationBuilder.append("requestSignKey = ").append(uploadFileConfig.getRequestSignKey()).append("\n");
        logMsgConfigurationBuilder.append("responseSignKey = ").append(uploadFileConfig.getResponseSignKey()).append("\n");
        logMsgConfigurationBuilder.append("bucket = ").append(uploadFileConfig.getBucket()).append("\n");
        logMsgConfigurationBuilder.append("filePath = ").append(uploadFileConfig.getFilePath()).append("\n");
        logMsgConfigurationBuilder.append("remotePath = ").append(uploadFileConfig.getRemotePath()).append("\n");
        logMsgConfigurationBuilder.append("host = ").append(uploadFileConfig.getHost()).append("\n");
        logMsgConfigurationBuilder.append("tenantId = ").append(uploadFileConfig.getTenantId()).append("\n");
        logMsgConfigurationBuilder.append("-------request params ------- \n").append(PrintUtils.map2Str(uploadFileConfig.getRequestParams())).append("-------request params ------- \n");
        logMsgConfigurationBuilder.append("-------request headrrs ------- \n").append(PrintUtils.map2Str(uploadFileConfig.getRequestHeaders())).append("-------request headrrs ------- \n");
        logMsgConfigurationBuilder.append("----------------uploadInfo----------------");
        return logMsgConfigurationBuilder;
    }
}
