/*
 * create returns a dynamic proxy. Each interface call other than Object's methods loads a
 * ServiceMethod, wraps it and the arguments in a RealCall, and passes that call to a call adapter,
 * or returns it as it is for a Call return type. ServiceMethod reads a method's annotations once;
 * on each call toRequest turns the arguments into a Request resolved against baseUrl. RealCall
 * sends that request through a Chain: each interceptor in order, then the cache when set, then a
 * RawCall from the call factory. parse then turns the RawResponse into a Response with the
 * converter chosen when the ServiceMethod was built.
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns an interface of annotated methods (@GET, @POST, @FormUrlEncoded, @Query, @Field, ...) into
 * requests: each request goes through the interceptors, in the order added, to the call factory;
 * the response body is converted by the first converter factory that takes the declared type, and
 * the call is adapted to the return type by the first call adapter factory that takes it (a plain
 * Call needs none).
 */
public final class Retrofit {
    private final String baseUrl;
    private final RawCall.Factory callFactory;
    /**
     * Frozen copies of the Builder's lists; their order is the lookup priority, because each
     * lookup takes the first factory that answers.
     */
    private final List<Converter.Factory> converterFactories;
    private final List<CallAdapter.Factory> adapterFactories;
    /**
     * Run in list order, the first one added being called first.
     */
    private final List<Interceptor> interceptors;
    private final Executor callbackExecutor;
    private final com.sankuai.meituan.retrofit2.cache.RetrofitCache cache;
    /**
     * Keyed by the interface Method, so annotation parsing and converter lookup happen once per
     * method rather than on every call.
     */
    private final Map<Method, ServiceMethod> serviceMethods = new ConcurrentHashMap<>();

    Retrofit(Builder builder) {
        this.baseUrl = builder.baseUrl;
        this.callFactory = builder.callFactory;
        this.converterFactories = Collections.unmodifiableList(new ArrayList<>(builder.converterFactories));
        this.adapterFactories = Collections.unmodifiableList(new ArrayList<>(builder.adapterFactories));
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        this.callbackExecutor = builder.callbackExecutor;
        this.cache = builder.cache;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public RawCall.Factory callFactory() {
        return callFactory;
    }

    public List<Interceptor> interceptors() {
        return interceptors;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Object methods such as toString, hashCode and equals run on the handler
                        // object itself and are never turned into requests.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        ServiceMethod serviceMethod = loadServiceMethod(method);
                        // The ServiceMethod is shared, but each invocation gets its own RealCall
                        // holding that invocation's arguments.
                        return serviceMethod.adapt(new RealCall<>(Retrofit.this, serviceMethod, args));
                    }
                });
    }

    /**
     * Building a ServiceMethod validates its annotations, so a badly declared method fails on its
     * first call, not when create runs.
     */
    ServiceMethod loadServiceMethod(Method method) {
        ServiceMethod result = serviceMethods.get(method);
        if (result == null) {
            result = new ServiceMethod(this, method);
            serviceMethods.put(method, result);
        }
        return result;
    }

    /**
     * Factories are tried in the order added and the first non-null adapter wins; null means no
     * factory took the type, which ServiceMethod turns into an error.
     */
    public CallAdapter<?> callAdapter(Type returnType, Annotation[] annotations) {
        for (CallAdapter.Factory factory : adapterFactories) {
            CallAdapter<?> adapter = factory.get(returnType, annotations, this);
            if (adapter != null) {
                return adapter;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> Converter<ResponseBody, T> responseBodyConverter(Type type, Annotation[] annotations) {
        // the built-in types first, as Retrofit does: no converter reads a raw body or nothing
        if (type == ResponseBody.class) {
            // A ResponseBody answer is read fully into memory, so it can still be read after the
            // connection is done; @Streaming methods get STREAM_BODY from ServiceMethod instead.
            return (Converter<ResponseBody, T>) BUFFER_BODY;
        }
        if (type == Void.class) {
            // A Void answer has its body closed and converts to null.
            return (Converter<ResponseBody, T>) VOID_BODY;
        }
        for (Converter.Factory factory : converterFactories) {
            Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type, annotations, this);
            if (converter != null) {
                return (Converter<ResponseBody, T>) converter;
            }
        }
        // Unlike callAdapter, a missing converter throws here, so a ServiceMethod with no
        // converter for its type is never built.
        throw new IllegalArgumentException("Could not locate ResponseBody converter for " + type);
    }

    @SuppressWarnings("unchecked")
    public <T> Converter<T, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations) {
        // Any RequestBody subclass, such as a FormBody passed to @Body, is sent unconverted; only
        // a Class can match here, so a parameterized type always goes to the factories.
        if (type instanceof Class && RequestBody.class.isAssignableFrom((Class<?>) type)) {
            return (Converter<T, RequestBody>) REQUEST_BODY;
        }
        for (Converter.Factory factory : converterFactories) {
            Converter<?, RequestBody> converter = factory.requestBodyConverter(type, parameterAnnotations,
                    methodAnnotations, this);
            if (converter != null) {
                return (Converter<T, RequestBody>) converter;
            }
        }
        throw new IllegalArgumentException("Could not locate RequestBody converter for " + type);
    }

    @SuppressWarnings("unchecked")
    public <T> Converter<T, String> stringConverter(Type type, Annotation[] annotations) {
        for (Converter.Factory factory : converterFactories) {
            Converter<?, String> converter = factory.stringConverter(type, annotations, this);
            if (converter != null) {
                return (Converter<T, String>) converter;
            }
        }
        // With no factory, the value's toString is used, so an Integer 5 becomes "5".
        return (Converter<T, String>) TO_STRING;
    }

    public Executor callbackExecutor() {
        return callbackExecutor;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    private static final Converter<Object, String> TO_STRING = new Converter<Object, String>() {
        @Override
        public String convert(Object value) {
            return value.toString();
        }
    };

    private static final Converter<ResponseBody, ResponseBody> BUFFER_BODY =
            new Converter<ResponseBody, ResponseBody>() {
                @Override
                public ResponseBody convert(ResponseBody value) throws IOException {
                    return buffer(value);
                }
            };

    /** A RequestBody argument is sent as it is. */
    private static final Converter<Object, RequestBody> REQUEST_BODY = new Converter<Object, RequestBody>() {
        @Override
        public RequestBody convert(Object value) {
            return (RequestBody) value;
        }
    };

    /** A @Streaming answer: the body as it comes, read and closed by the caller. */
    private static final Converter<ResponseBody, ResponseBody> STREAM_BODY =
            new Converter<ResponseBody, ResponseBody>() {
                @Override
                public ResponseBody convert(ResponseBody value) {
                    return value;
                }
            };

    /**
     * Closing the source releases the response without reading it; the converted value is always
     * null.
     */
    private static final Converter<ResponseBody, Void> VOID_BODY = new Converter<ResponseBody, Void>() {
        @Override
        public Void convert(ResponseBody value) throws IOException {
            value.source().close();
            return null;
        }
    };

    /** The body read into memory, so that it outlives the connection. */
    static ResponseBody buffer(final ResponseBody body) throws IOException {
        // Reads the source to its end into a byte array and closes it even when a read fails; a
        // null source gives an empty body.
        final byte[] bytes;
        InputStream in = body.source();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            bytes = out.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
        }
        final String contentType = body.contentType();
        // The copy's length is the exact byte count, and each source() call returns a fresh stream
        // over the same bytes, so the body can be read more than once.
        return new ResponseBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public InputStream source() {
                return new ByteArrayInputStream(bytes);
            }
        };
    }

    /** What one interface method sends: its method, relative url, headers and parameter roles. */
    static final class ServiceMethod {
        final Retrofit retrofit;
        /**
         * Null when the return type is Call itself; adapt then returns the call unchanged.
         */
        final CallAdapter<?> callAdapter;
        /**
         * The type the body is converted to: Call<User> gives User, and a raw Call gives
         * ResponseBody.
         */
        final Type responseType;
        final Converter<ResponseBody, ?> responseConverter;
        final String httpMethod;
        final String relativeUrl;
        final List<Header> headers = new ArrayList<>();
        final boolean formEncoded;
        final boolean multipart;
        final Annotation[][] parameterAnnotations;
        final Annotation[] methodAnnotations;
        final Type[] parameterTypes;

        ServiceMethod(Retrofit retrofit, Method method) {
            this.retrofit = retrofit;
            Type returnType = method.getGenericReturnType();
            Annotation[] annotations = method.getAnnotations();
            // Each HTTP method annotation overwrites verb and url, so if several are present the
            // last one in getAnnotations order wins.
            String verb = null;
            String url = null;
            boolean form = false;
            boolean parts = false;
            boolean streaming = false;
            for (Annotation a : annotations) {
                if (a instanceof GET) {
                    verb = "GET";
                    url = ((GET) a).value();
                } else if (a instanceof POST) {
                    verb = "POST";
                    url = ((POST) a).value();
                } else if (a instanceof com.sankuai.meituan.retrofit2.http.PUT) {
                    verb = "PUT";
                    url = ((com.sankuai.meituan.retrofit2.http.PUT) a).value();
                } else if (a instanceof com.sankuai.meituan.retrofit2.http.DELETE) {
                    verb = "DELETE";
                    url = ((com.sankuai.meituan.retrofit2.http.DELETE) a).value();
                } else if (a instanceof com.sankuai.meituan.retrofit2.http.HEAD) {
                    verb = "HEAD";
                    url = ((com.sankuai.meituan.retrofit2.http.HEAD) a).value();
                } else if (a instanceof com.sankuai.meituan.retrofit2.http.Streaming) {
                    streaming = true;
                } else if (a instanceof FormUrlEncoded) {
                    form = true;
                } else if (a instanceof Multipart) {
                    parts = true;
                } else if (a instanceof Headers) {
                    for (String h : ((Headers) a).value()) {
                        // Splits at the first colon, so "X-Time: 10:30" gives name X-Time and
                        // value 10:30; a value with no colon, or one starting with a colon, is
                        // rejected.
                        int colon = h.indexOf(':');
                        if (colon <= 0) {
                            throw new IllegalArgumentException("@Headers value must be \"Name: Value\": " + h);
                        }
                        headers.add(new Header(h.substring(0, colon).trim(), h.substring(colon + 1).trim()));
                    }
                }
            }
            if (verb == null) {
                throw new IllegalArgumentException("HTTP method annotation is required on " + method);
            }
            // Only POST is accepted with @FormUrlEncoded, and the @Multipart check below does the
            // same.
            if (form && !"POST".equals(verb)) {
                throw new IllegalArgumentException("@FormUrlEncoded needs a request body (POST): " + method);
            }
            this.httpMethod = verb;
            this.relativeUrl = url;
            if (parts && !"POST".equals(verb)) {
                throw new IllegalArgumentException("@Multipart needs a request body (POST): " + method);
            }
            this.formEncoded = form;
            this.multipart = parts;
            this.methodAnnotations = annotations;
            this.parameterTypes = method.getGenericParameterTypes();
            this.parameterAnnotations = method.getParameterAnnotations();
            // Every parameter needs at least one of the annotations listed here. @Part needs
            // @Multipart and @Field or @FieldMap need @FormUrlEncoded, so such mistakes show when
            // the ServiceMethod is built. Later annotations have already been read by the first
            // loop, so their order on the method does not matter.
            for (Annotation[] pa : parameterAnnotations) {
                boolean known = false;
                for (Annotation a : pa) {
                    if (a instanceof Query || a instanceof QueryMap || a instanceof com.sankuai.meituan.retrofit2.http.Url
                            || a instanceof com.sankuai.meituan.retrofit2.http.Path
                            || a instanceof HeaderMap || a instanceof Body
                            || a instanceof com.sankuai.meituan.retrofit2.http.Header) {
                        known = true;
                    } else if (a instanceof Part) {
                        if (!parts) {
                            throw new IllegalArgumentException("@Part parameters need @Multipart: " + method);
                        }
                        known = true;
                    } else if (a instanceof Field || a instanceof FieldMap) {
                        if (!form) {
                            throw new IllegalArgumentException("@Field parameters need @FormUrlEncoded: " + method);
                        }
                        known = true;
                    }
                }
                if (!known) {
                    throw new IllegalArgumentException("No Retrofit annotation found on a parameter of " + method);
                }
            }
            // A Call return needs no adapter: Call<T> converts to T (its upper bound, so Call<?
            // extends User> gives User), and a raw Call gives ResponseBody.
            if (CallAdapter.Factory.getRawType(returnType) == Call.class) {
                this.callAdapter = null;
                this.responseType = returnType instanceof java.lang.reflect.ParameterizedType
                        ? CallAdapter.Factory.getParameterUpperBound(0, (java.lang.reflect.ParameterizedType) returnType)
                        : ResponseBody.class;
            } else {
                this.callAdapter = retrofit.callAdapter(returnType, annotations);
                if (callAdapter == null) {
                    throw new IllegalArgumentException("Could not locate call adapter for " + returnType);
                }
                // For adapted return types the adapter alone decides what the body is converted
                // to.
                this.responseType = callAdapter.responseType();
            }
            // Only a @Streaming method whose response type is ResponseBody gets the body
            // unbuffered; on any other type @Streaming has no effect and the normal converter is
            // used.
            this.responseConverter = streaming && responseType == ResponseBody.class
                    ? STREAM_BODY : retrofit.responseBodyConverter(responseType, annotations);
        }

        Object adapt(Call<?> call) {
            return callAdapter == null ? call : callAdapter.adapt(call);
        }

        Request toRequest(Object[] args) throws IOException {
            String relativeUrl = this.relativeUrl;
            // @Url is applied before @Path, so placeholders in a URL passed at call time are
            // filled too; with several @Url parameters the last one wins.
            for (int i = 0; i < parameterAnnotations.length; i++) {
                for (Annotation a : parameterAnnotations[i]) {
                    if (a instanceof com.sankuai.meituan.retrofit2.http.Url) {
                        relativeUrl = String.valueOf(args[i]);
                    }
                }
            }
            for (int i = 0; i < parameterAnnotations.length; i++) {
                for (Annotation a : parameterAnnotations[i]) {
                    if (a instanceof com.sankuai.meituan.retrofit2.http.Path) {
                        com.sankuai.meituan.retrofit2.http.Path p = (com.sankuai.meituan.retrofit2.http.Path) a;
                        if (args[i] == null) {
                            throw new IllegalArgumentException("Path parameter \"" + p.value() + "\" value must not be null.");
                        }
                        String s = string(args[i]);
                        // Every occurrence of the placeholder is replaced. "users/{id}" with "a
                        // b/c" gives "users/a%20b%2Fc": URLEncoder makes the space '+', which is
                        // then rewritten to %20 because '+' in a path is literal. With
                        // encoded=true the value is inserted untouched.
                        relativeUrl = relativeUrl.replace("{" + p.value() + "}", p.encoded() ? s
                                : java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20"));
                    }
                }
            }
            HttpUrl base = HttpUrl.parse(retrofit.baseUrl);
            // If the base URL is not an http or https URL, the relative URL must be absolute on
            // its own; a base path of /api/ with "users" resolves to /api/users.
            HttpUrl resolved = base == null ? HttpUrl.parse(relativeUrl) : base.resolve(relativeUrl);
            if (resolved == null) {
                throw new IllegalArgumentException("Malformed URL. Base: " + retrofit.baseUrl + ", Relative: " + relativeUrl);
            }
            HttpUrl.Builder url = resolved.newBuilder();
            FormBody.Builder form = formEncoded ? new FormBody.Builder() : null;
            List<MultipartBody.Part> parts = multipart ? new ArrayList<MultipartBody.Part>() : null;
            // The method's @Headers come first and the per-call @Header and @HeaderMap values are
            // appended after them.
            List<Header> headers = new ArrayList<>(this.headers);
            RequestBody body = null;
            for (int i = 0; i < parameterAnnotations.length; i++) {
                Object value = args[i];
                for (Annotation a : parameterAnnotations[i]) {
                    if (a instanceof Query) {
                        Query q = (Query) a;
                        // A null @Query, @Field or @Header argument adds nothing, whereas a null
                        // map argument throws in map().
                        if (value != null) {
                            String s = string(value);
                            if (q.encoded()) {
                                url.addEncodedQueryParameter(q.value(), s);
                            } else {
                                url.addQueryParameter(q.value(), s);
                            }
                        }
                    } else if (a instanceof QueryMap) {
                        // Entries are added in the map's own iteration order.
                        for (Map.Entry<?, ?> e : map(value, "Query map").entrySet()) {
                            if (((QueryMap) a).encoded()) {
                                url.addEncodedQueryParameter(String.valueOf(e.getKey()), string(e.getValue()));
                            } else {
                                url.addQueryParameter(String.valueOf(e.getKey()), string(e.getValue()));
                            }
                        }
                    } else if (a instanceof Field) {
                        Field f = (Field) a;
                        if (value != null) {
                            // form is not null here, because the ServiceMethod constructor only
                            // accepts @Field on @FormUrlEncoded methods.
                            addField(form, f.value(), string(value), f.encoded());
                        }
                    } else if (a instanceof FieldMap) {
                        for (Map.Entry<?, ?> e : map(value, "Field map").entrySet()) {
                            addField(form, String.valueOf(e.getKey()), string(e.getValue()), ((FieldMap) a).encoded());
                        }
                    } else if (a instanceof com.sankuai.meituan.retrofit2.http.Header) {
                        if (value != null) {
                            headers.add(new Header(((com.sankuai.meituan.retrofit2.http.Header) a).value(), string(value)));
                        }
                    } else if (a instanceof HeaderMap) {
                        for (Map.Entry<?, ?> e : map(value, "Header map").entrySet()) {
                            headers.add(new Header(String.valueOf(e.getKey()), string(e.getValue())));
                        }
                    } else if (a instanceof Body) {
                        if (value == null) {
                            throw new IllegalArgumentException("Body parameter value must not be null.");
                        }
                        // The converter is looked up on each call from the declared parameter type
                        // and both annotation sets.
                        body = retrofit.<Object>requestBodyConverter(parameterTypes[i], parameterAnnotations[i],
                                methodAnnotations).convert(value);
                    } else if (a instanceof Part) {
                        // A RequestBody with a non-empty @Part name becomes a form-data part of
                        // that name, a MultipartBody.Part is added as given, and an Iterable adds
                        // each of its items as a part; any other value adds nothing.
                        if (value instanceof RequestBody && !((Part) a).value().isEmpty()) {
                            parts.add(MultipartBody.Part.createFormData(((Part) a).value(), null, (RequestBody) value));
                        } else if (value instanceof MultipartBody.Part) {
                            parts.add((MultipartBody.Part) value);
                        } else if (value instanceof Iterable) {
                            for (Object part : (Iterable<?>) value) {
                                parts.add((MultipartBody.Part) part);
                            }
                        }
                    }
                }
            }
            Request.Builder builder = new Request.Builder()
                    .url(url.build().toString())
                    .method(httpMethod)
                    .headers(headers);
            // A form or multipart body takes precedence over a @Body value; a POST or PUT with
            // none of them still gets an empty body with no content type, while other methods get
            // no body.
            if (form != null) {
                builder.body(form.build());
            } else if (parts != null) {
                builder.body(new MultipartBody(parts));
            } else if (body != null) {
                builder.body(body);
            } else if ("POST".equals(httpMethod) || "PUT".equals(httpMethod)) {
                builder.body(RequestBodyBuilder.build(new byte[0], null));
            }
            return builder.build();
        }

        private static void addField(FormBody.Builder form, String name, String value, boolean encoded) {
            if (encoded) {
                form.addEncoded(name, value);
            } else {
                form.add(name, value);
            }
        }

        /**
         * Checks that the map and all its keys and values are non-null; {"a": null} throws "Field
         * map contained null value for key 'a'."
         */
        private Map<?, ?> map(Object value, String what) {
            if (value == null) {
                throw new IllegalArgumentException(what + " was null.");
            }
            Map<?, ?> m = (Map<?, ?>) value;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (e.getKey() == null) {
                    throw new IllegalArgumentException(what + " contained null key.");
                }
                if (e.getValue() == null) {
                    throw new IllegalArgumentException(what + " contained null value for key '" + e.getKey() + "'.");
                }
            }
            return m;
        }

        private String string(Object value) throws IOException {
            // The string converter is chosen from the value's runtime class with no annotations,
            // so the factories never see the parameter's annotations.
            return retrofit.stringConverter(value.getClass(), new Annotation[0]).convert(value);
        }
    }

    /** A call of one service method: the interceptors in turn, then the call factory. */
    static final class RealCall<T> implements Call<T> {
        /**
         * One unbounded pool for every RealCall; enqueue runs execute on it, and threads are
         * created as needed.
         */
        private static final ExecutorService ASYNC = Executors.newCachedThreadPool();

        private final Retrofit retrofit;
        private final ServiceMethod serviceMethod;
        private final Object[] args;
        /**
         * Written by cancel and read by the executing thread without the lock.
         */
        private volatile boolean canceled;
        private boolean executed;
        /**
         * Set by Chain on the executing thread just before the network call and read by cancel on
         * another thread.
         */
        private volatile RawCall rawCall;
        private Request request;

        RealCall(Retrofit retrofit, ServiceMethod serviceMethod, Object[] args) {
            this.retrofit = retrofit;
            this.serviceMethod = serviceMethod;
            // Methods without parameters give null args; an empty array lets toRequest loop
            // without checks.
            this.args = args == null ? new Object[0] : args;
        }

        @Override
        public synchronized Request request() {
            // Built once and kept, so repeated request() calls and execute see the same Request; a
            // failure is wrapped as an unchecked exception.
            if (request == null) {
                try {
                    request = serviceMethod.toRequest(args);
                } catch (IOException e) {
                    throw new RuntimeException("Unable to create request.", e);
                }
            }
            return request;
        }

        @Override
        public Response<T> execute() throws IOException {
            synchronized (this) {
                // A call runs once; a second execute, or an execute after enqueue, throws, and
                // clone gives a fresh call.
                if (executed) {
                    throw new IllegalStateException("Already executed.");
                }
                executed = true;
            }
            // A call canceled before it starts fails here without building or sending anything.
            if (canceled) {
                throw new IOException("Canceled");
            }
            // Starts the chain at index 0, so the first interceptor added sees the request first.
            RawResponse raw = new Chain(0, request()).proceed(request());
            return parse(raw);
        }

        @SuppressWarnings("unchecked")
        private Response<T> parse(RawResponse raw) throws IOException {
            int code = raw.code();
            ResponseBody body = raw.body();
            // A non-2xx answer is buffered unconverted as the error body; the response converter
            // is only used for 2xx answers.
            if (code < 200 || code >= 300) {
                return Response.error(body == null ? null : buffer(body), raw);
            }
            // 204, 205 or a missing body give a successful Response with a null body, and any body
            // present is closed.
            if (code == 204 || code == 205 || body == null) {
                if (body != null) {
                    body.close();
                }
                return Response.success(null, raw);
            }
            return Response.success((T) serviceMethod.responseConverter.convert(body), raw);
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            final Executor executor = retrofit.callbackExecutor;
            ASYNC.execute(new Runnable() {
                @Override
                public void run() {
                    Response<T> response = null;
                    Throwable failure = null;
                    try {
                        response = execute();
                    } catch (Throwable t) {
                        failure = t;
                    }
                    final Response<T> r = response;
                    final Throwable f = failure;
                    Runnable deliver = new Runnable() {
                        @Override
                        public void run() {
                            if (f != null) {
                                callback.onFailure(RealCall.this, f);
                            } else {
                                callback.onResponse(RealCall.this, r);
                            }
                        }
                    };
                    if (executor != null) {
                        executor.execute(deliver);
                    } else {
                        deliver.run();
                    }
                }
            });
        }

        @Override
        public synchronized boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            // The flag stops the chain before its next step; a RawCall already started is canceled
            // as well.
            canceled = true;
            RawCall call = rawCall;
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @SuppressWarnings("CloneDoesntCallSuperClone")
        @Override
        public Call<T> clone() {
            // A new call with the same arguments, neither executed nor canceled, so a used call
            // can be sent again.
            return new RealCall<>(retrofit, serviceMethod, args);
        }

        /**
         * index is the next interceptor to run. With two interceptors, Chain(0).proceed calls the
         * first with Chain(1), whose proceed calls the second with Chain(2), which goes to the
         * cache or the call factory.
         */
        private final class Chain implements Interceptor.Chain {
            private final int index;
            private final Request request;

            Chain(int index, Request request) {
                this.index = index;
                this.request = request;
            }

            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse proceed(Request request) throws IOException {
                if (canceled) {
                    throw new IOException("Canceled");
                }
                // Each interceptor receives the request it was given, so a changed request passed
                // to proceed is what later steps see.
                if (index < retrofit.interceptors.size()) {
                    return retrofit.interceptors.get(index).intercept(new Chain(index + 1, request));
                }
                // The cache is asked only after every interceptor has run; a hit skips the call
                // factory, and rawCall stays unset.
                if (retrofit.cache != null) {
                    RawResponse cached = retrofit.cache.get(request);
                    if (cached != null) {
                        return cached;
                    }
                }
                RawCall call = retrofit.callFactory.get(request);
                rawCall = call;
                RawResponse raw = call.execute();
                // The network answer goes through cache.put, and whatever put returns is what the
                // interceptors and parse see.
                return retrofit.cache != null ? retrofit.cache.put(request, raw) : raw;
            }
        }
    }

    public static final class Builder {
        private String baseUrl;
        private RawCall.Factory callFactory;
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private final List<CallAdapter.Factory> adapterFactories = new ArrayList<>();
        private final List<Interceptor> interceptors = new ArrayList<>();
        private Executor callbackExecutor;
        private com.sankuai.meituan.retrofit2.cache.RetrofitCache cache;

        public Builder() {
        }

        /**
         * Copies every list, so factories or interceptors added to this builder do not change the
         * Retrofit it came from.
         */
        Builder(Retrofit retrofit) {
            this.baseUrl = retrofit.baseUrl;
            this.callFactory = retrofit.callFactory;
            this.converterFactories.addAll(retrofit.converterFactories);
            this.adapterFactories.addAll(retrofit.adapterFactories);
            this.interceptors.addAll(retrofit.interceptors);
            this.callbackExecutor = retrofit.callbackExecutor;
            this.cache = retrofit.cache;
        }

        public Builder baseUrl(String baseUrl) {
            if (baseUrl == null) {
                throw new NullPointerException("baseUrl == null");
            }
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder callFactory(RawCall.Factory factory) {
            if (factory == null) {
                throw new NullPointerException("factory == null");
            }
            this.callFactory = factory;
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            // Added at the end, so factories added earlier are asked first.
            converterFactories.add(factory);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            adapterFactories.add(factory);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder addInterceptors(List<Interceptor> interceptors) {
            this.interceptors.addAll(interceptors);
            return this;
        }

        /** Answers of GET requests that ask for it (Cache-Control: max-age) are kept in the cache. */
        public Builder cache(com.sankuai.meituan.retrofit2.cache.RetrofitCache cache) {
            this.cache = cache;
            return this;
        }

        public Builder callbackExecutor(Executor executor) {
            this.callbackExecutor = executor;
            return this;
        }

        public Retrofit build() {
            // Only the base URL and the call factory are required; converter and adapter
            // factories, interceptors, executor and cache are optional.
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            if (callFactory == null) {
                throw new IllegalStateException("Call factory required.");
            }
            return new Retrofit(this);
        }
    }
}
