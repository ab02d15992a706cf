/*
 * Implements the request service on a Retrofit instance built once in the constructor from a base
 * URL and interceptor list. POST, GET and upload only choose which Service method builds the Call,
 * then hand it to customReq. customReq enqueues the call and, while the activity is alive, unwraps
 * the ApiResponseExtend envelope: it parses data with Gson into the caller's class, or serialises
 * the error object to JSON. Download skips the envelope and passes the raw body stream to the
 * caller.
 */
package com.meituan.fd.xiaodai.adapter.jla;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.adapter.CallBack;
import com.meituan.fd.xiaodai.adapter.IService;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 针对当前项目请求服务的基础
 */
public class JLAService implements IService {
    static {
        b.a("72a66abf85f6d357695413b7fd64acb6");
    }

    private final String TAG = getClass().getSimpleName();

    private Gson gson;
    Service service = null;
    Retrofit retrofit = null;

    private String host;

    /**
     * The order matters: createService dereferences retrofit, so initRetrofit has to run first.
     */
    public JLAService(String url, List<Interceptor> interceptors) {
        gson = new Gson();
        host = url;
        initRetrofit(url, interceptors);
        service = createService(Service.class);
    }

    /**
     * The Gson converter parses bodies into ApiResponseExtend before customReq sees them;
     * interceptors are added as given.
     */
    private void initRetrofit(String url, List<Interceptor> interceptors) {
        this.retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .callFactory(UrlConnectionCallFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptors(interceptors)
                .build();
    }


    /**
     * Results reach callBack only while activityContext is non-null and not finishing; otherwise
     * the result is dropped and no callback fires at all.
     */
    public <T> void customReq(FragmentActivity activityContext, final Class<T> responseCls,
                              Call<ApiResponseExtend<JsonObject>> call,
                              @NonNull final CallBack<T> callBack) {

        call.enqueue(new Callback<ApiResponseExtend<JsonObject>>() {
            @Override
            public void onResponse(Call<ApiResponseExtend<JsonObject>> call, Response<ApiResponseExtend<JsonObject>> response) {
                if (activityContext == null || activityContext.isFinishing()) {
                    return;
                }
                // A missing body yields error null, the same signal as transport and parse
                // failures, so the callback cannot tell these apart.
                ApiResponseExtend<JsonObject> res = response.body();
                if (res == null) {
                    // 服务器异常
                    callBack.onResponseErrorData(null);
                    return;
                }
                if (res.isSuccess()) {
                    try {
                        // Re-parses the data JsonObject into responseCls; a mismatch throws and
                        // becomes error null, while a null data field passes null to
                        // onResponseSuccessData.
                        T data = JLAService.this.gson.fromJson(res.data, responseCls);
                        callBack.onResponseSuccessData(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String err = e.getMessage();
                        if (!TextUtils.isEmpty(err)) {
                            Log.d(TAG, err);
                        }
                        // 服务器数据错误
                        callBack.onResponseErrorData(null);
                    }
                } else {
                    //不成功的，设置返回的错误模型
                    ApiResponseExtend.Error error = res.getError();
                    // This is the only branch that passes non-null text: the error object
                    // serialised to JSON, which callers can parse back to read the server's error.
                    String result = gson.toJson(error);

                    callBack.onResponseErrorData(result);

                }
            }

            @Override
            public void onFailure(Call<ApiResponseExtend<JsonObject>> call, Throwable t) {
                if (activityContext == null || activityContext.isFinishing()) {
                    return;
                }
                callBack.onResponseErrorData(null);
            }
        });
    }

    /**
     * 发起一次post请求
     */
    @Override
    public <T> void commonPostReq(final FragmentActivity activityContext, final Class<T> responseCls, String apiPath, Map<String, String> paramsMap, @NonNull final CallBack<T> callBack) {
        // paramsMap is form-encoded as the POST body to apiPath, relative to the base URL.
        customReq(activityContext, responseCls, service.post(apiPath, paramsMap), callBack);
    }

    /**
     * 发起一次GET请求
     */
    @Override
    public <T> void commonGetReq(FragmentActivity activityContext, final Class<T> responseCls, String apiPath, Map<String, String> paramsMap, @NonNull CallBack<T> callBack) {
        customReq(activityContext, responseCls, service.get(apiPath, paramsMap), callBack);
    }

    /**
     * 文件上传
     */
    @Override
    public <T> void commonFileUploadReq(FragmentActivity activityContext, final Class<T> responseCls, String apiPath, String filePath, @NonNull CallBack<T> callBack) {

        //构建要上传的文件
        File file = new File(filePath);

        // The media type is fixed to image/jpg for any path; the part goes out under form field
        // file with the file's own name.
        RequestBody requestBody = RequestBodyBuilder.build(file, "image/jpg");
        MultipartBody.Part userPicFile = MultipartBody.Part.createFormData("file", file.getName(), requestBody);


        // A second part holding the bytes of the string 1 is sent under the name fdSourceType, as
        // Service.upload declares.
        final RequestBody thumbData = RequestBodyBuilder.build("1".getBytes(), "multipart/form-data");

        customReq(activityContext, responseCls, service.upload(apiPath, userPicFile, thumbData), callBack);
    }

    /**
     * 文件下载
     */
    @Override
    public void commonFileDownloadReq(FragmentActivity activityContext, final Class<InputStream> responseCls, String apiPath, Map<String, String> paramsMap, @NonNull CallBack<InputStream> callBack) {
        // apiPath is used through @Url as a URL, not a path template, and the body has no
        // envelope, so customReq is not used.
        Call<ResponseBody> call = service.downloadFileWithUrl(apiPath, paramsMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // When the result is dropped, the body's source is closed here; close errors are
                // ignored.
                if (activityContext == null || activityContext.isFinishing()) {
                    ResponseBody droppedBody = response.body();
                    if (null != droppedBody) {
                        try {
                            droppedBody.source().close();
                        } catch (IOException ignored) {
                        }
                    }
                    return;
                }
                // A non-success status or a missing body both yield error null.
                if (!response.isSuccessful()) {
                    callBack.onResponseErrorData(null);
                } else {
                    ResponseBody body = response.body();
                    if (null != body) {
                        // The caller takes over this open stream and must close it.
                        InputStream inputStream = body.source();
                        callBack.onResponseSuccessData(inputStream);
                    } else {
                        callBack.onResponseErrorData(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (activityContext == null || activityContext.isFinishing()) {
                    return;
                }
                callBack.onResponseErrorData(null);
            }
        });
    }


    /**
     * 创建基础retrofit服务
     */
    @Override
    public <T> T createService(Class<T> tClass) {
        return retrofit.create(tClass);
    }
}
