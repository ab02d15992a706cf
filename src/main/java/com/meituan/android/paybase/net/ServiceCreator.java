/*
 * Builds a Retrofit implementation of a request-service interface in which calling a method both
 * creates and starts the request. An OkHttp interceptor appends the user's token to each URL, and
 * the custom call adapter enqueues each Call as soon as it is made. The converter unwraps the
 * server's data or turns its error object into a PayRefusal. send relays the outcome to the
 * RequestCallback on the main thread, both paths ending with onRequestFinal.
 */
package com.meituan.android.paybase.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.paybase.retrofit.PayException;
import com.meituan.android.paybase.retrofit.RequestCallback;
import com.meituan.android.paycommon.lib.config.MTPayConfig;
import com.meituan.android.paycommon.lib.config.MTPayProvider;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Makes the pay base's request services on the pay server (the pay SDK's host, with the user's
 * token): each call is sent at once, and the page's callback hears (on the main thread) its start, its answer's data or
 * the server's refusal (a PayException), and its end, under the request code it was created with.
 */
public final class ServiceCreator {

    private static final ServiceCreator INSTANCE = new ServiceCreator();

    private ServiceCreator() {
    }

    public static ServiceCreator getInstance() {
        return INSTANCE;
    }

    /**
     * A new client and Retrofit are built on each call, and the callback and request code are
     * bound to every method of the returned service.
     */
    public <T> T create(Class<T> service, final RequestCallback callback, final int requestCode) {
        final MTPayProvider provider = MTPayConfig.getProvider();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            String token = provider.getUserToken();
            // Without a token the request goes out unchanged.
            if (token == null || token.isEmpty()) {
                return chain.proceed(request);
            }
            // The token is added next to the URL's own query parameters, so a=1 becomes a=1
            // followed by the token parameter.
            HttpUrl url = request.url().newBuilder().addQueryParameter("token", token).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }).build();
        return new Retrofit.Builder()
                .baseUrl(provider.getMTGuardHost() + "/")
                .client(client)
                .addConverterFactory(new PayAnswerConverter())
                .addCallAdapterFactory(new CallAdapter.Factory() {
                    @Override
                    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
                        // Service methods must return a parameterized Call; its type argument,
                        // such as UploadImgResult for Call<UploadImgResult>, is the type the
                        // converter decodes data into.
                        final Type data = ((ParameterizedType) returnType).getActualTypeArguments()[0];
                        return new CallAdapter<Object, Object>() {
                            @Override
                            public Type responseType() {
                                return data;
                            }

                            @Override
                            public Object adapt(Call<Object> call) {
                                // The call is enqueued here, so the caller gets an already started
                                // Call; a Retrofit Call can run only once, so enqueuing it again
                                // throws.
                                send(call, callback, requestCode);
                                return call;
                            }
                        };
                    }
                })
                .build()
                .create(service);
    }

    static void send(Call<Object> call, final RequestCallback callback, final int requestCode) {
        final Handler main = new Handler(Looper.getMainLooper());
        // onRequestStart runs on the calling thread before the request is queued; the later
        // callbacks are posted to the main thread.
        callback.onRequestStart(requestCode);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, final Response<Object> response) {
                main.post(() -> {
                    if (response.isSuccessful()) {
                        callback.onRequestSucc(requestCode, response.body());
                    } else {
                        // A non-2xx status skips the converter and reaches the page as an
                        // IOException such as HTTP 500.
                        callback.onRequestException(requestCode, new IOException("HTTP " + response.code()));
                    }
                    callback.onRequestFinal(requestCode);
                });
            }

            @Override
            public void onFailure(Call<Object> call, final Throwable t) {
                main.post(() -> {
                    // A refusal thrown by the converter arrives here and is unwrapped so pages see
                    // its PayException; another Exception passes as is, and any other Throwable is
                    // wrapped in an IOException.
                    callback.onRequestException(requestCode, t instanceof PayRefusal ? ((PayRefusal) t).payException
                            : t instanceof Exception ? (Exception) t : new IOException(t));
                    callback.onRequestFinal(requestCode);
                });
            }
        });
    }

    /** The pay server's answer, {"data":...} or {"error":{"code","message","level"}}, as its data or a refusal. */
    static final class PayAnswerConverter extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
            return body -> {
                JsonObject json = new JsonParser().parse(body.string()).getAsJsonObject();
                // An error object wins over data: {"error":{"code":118012,"message":"m"}} becomes
                // code 118012, message m, level 0 and code string "118012"; a missing code gives
                // -1 and "".
                if (json.has("error") && json.get("error").isJsonObject()) {
                    JsonObject error = json.getAsJsonObject("error");
                    throw new PayRefusal(new PayException(error.has("code") ? error.get("code").getAsInt() : -1,
                            error.has("message") ? error.get("message").getAsString() : "",
                            error.has("level") ? error.get("level").getAsInt() : 0,
                            error.has("code") ? error.get("code").getAsString() : ""));
                }
                JsonElement data = json.get("data");
                // Without a data key the element is null and Gson returns null, so the page
                // receives null data.
                return new Gson().fromJson(data, type);
            };
        }

        @Override
        public Converter<?, okhttp3.RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                                     Annotation[] methodAnnotations, Retrofit retrofit) {
            // Only String parameters, such as the bizId part, become plain-text UTF-8 bodies;
            // returning null leaves other types to Retrofit's other converters.
            if (type != String.class) {
                return null;
            }
            return value -> okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain; charset=UTF-8"), (String) value);
        }
    }

    /** Carries the server's refusal out of the converter, which may only throw IOExceptions. */
    static final class PayRefusal extends IOException {
        final PayException payException;

        PayRefusal(PayException payException) {
            super(payException.getMessage());
            this.payException = payException;
        }
    }
}
