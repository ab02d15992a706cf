package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.impl.MapiProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the merchant API (mapi) servers, which cannot be had: a small HTTP server on
 * loopback that answers in the app's own wire format (an archived DPObject, gzipped and encrypted
 * the way MapiProtocol.decrypt reads it; errors as a SimpleMsg object with status 400).
 * <p>
 * Each answer is worked out by a Route from the request (path and form fields) and the small
 * state in MerchantApiState. The app is pointed at it by its network mock setting: NVGlobal debug
 * on and the mock url set to {@link #baseUrl()}, so a request for https://host/path arrives as
 * GET or POST /https://host/path. Requests sent straight to the server (/path) work too.
 */
public class MerchantApiServer {

    /** Works out the answer to one request: a DPObject, a DPObject[], a String, or raw bytes. */
    public interface Route {
        Object answer(Call call, MerchantApiState state) throws ApiError;
    }

    /** A refused request: its status code and the message the app shows. */
    public static class ApiError extends Exception {
        public final int status;
        public final String title;
        /** The Flag of the SimpleMsg sent back (0 unless a route sets it). */
        public int flag;

        public ApiError(int status, String title, String content) {
            super(content);
            this.status = status;
            this.title = title;
        }
    }

    /** One request as the routes see it. */
    public static class Call {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> headers;
        public final Map<String, String> params;
        /** The request's body as sent. */
        public final byte[] body;

        Call(String method, String host, String path, Map<String, String> headers, Map<String, String> params, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.headers = headers;
            this.params = params;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final MerchantApiState state;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean running;
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    public MerchantApiServer() {
        this(new MerchantApiState());
    }

    public MerchantApiServer(MerchantApiState state) {
        this.state = state;
        AccountAnswers.register(this);
        StartAnswers.register(this);
        LoganAnswers.register(this);
        LubanAnswers.register(this);
        AppUpdateAnswers.register(this);
        EPassportAnswers.register(this);
        RetrieveAnswers.register(this);
        PushSettingAnswers.register(this);
        LocationAnswers.register(this);
        InterCodeAnswers.register(this);
        CityListAnswers.register(this);
        PrefetchAnswers.register(this);
        TimeAnswers.register(this);
        keep(ChatBriefAnswers.class, ChatBriefAnswers.register(this));
        keep(CustomerChatAnswers.class, CustomerChatAnswers.register(this));
        keep(KnowledgeAnswers.class, KnowledgeAnswers.register(this));
        keep(BankCardAnswers.class, BankCardAnswers.register(this));
        keep(BillAnswers.class, BillAnswers.register(this));
        keep(ConsumeStatsAnswers.class, ConsumeStatsAnswers.register(this));
        keep(CompassAnswers.class, CompassAnswers.register(this));
        keep(DealDelayAnswers.class, DealDelayAnswers.register(this));
        keep(DnsAnswers.class, DnsAnswers.register(this));
        keep(FileAnswers.class, FileAnswers.register(this));
        keep(HomeAnswers.class, HomeAnswers.register(this));
        keep(MainTabAnswers.class, MainTabAnswers.register(this));
        keep(LiveAnswers.class, LiveAnswers.register(this));
        keep(MessageCenterAnswers.class, MessageCenterAnswers.register(this));
        keep(MyModuleAnswers.class, MyModuleAnswers.register(this));
        keep(ModulesConfigAnswers.class, ModulesConfigAnswers.register(this));
        keep(MarketingAnswers.class, MarketingAnswers.register(this));
        keep(MarketCenterAnswers.class, MarketCenterAnswers.register(this));
        keep(MRNUpdateAnswers.class, MRNUpdateAnswers.register(this));
        keep(MRNErrorAnswers.class, MRNErrorAnswers.register(this));
        keep(MssAnswers.class, MssAnswers.register(this));
        keep(PayPlanAnswers.class, PayPlanAnswers.register(this));
        keep(PayAnswers.class, PayAnswers.register(this));
        keep(WalletAnswers.class, WalletAnswers.register(this));
        keep(PicassoAnswers.class, PicassoAnswers.register(this));
        keep(PicStorageAnswers.class, PicStorageAnswers.register(this));
        keep(PushStatusAnswers.class, PushStatusAnswers.register(this));
        keep(PushTokenAnswers.class, PushTokenAnswers.register(this));
        keep(ReceiptAnswers.class, ReceiptAnswers.register(this));
        keep(ReputationAnswers.class, ReputationAnswers.register(this));
        keep(RedDotAnswers.class, RedDotAnswers.register(this));
        keep(SalesContactsAnswers.class, SalesContactsAnswers.register(this));
        keep(SettlementAnswers.class, SettlementAnswers.register(this, 1, "团购", "T+1", "T+7"));
        keep(ShopWifiAnswers.class, ShopWifiAnswers.register(this));
        keep(ShopPictureAnswers.class, ShopPictureAnswers.register(this));
        keep(VideoUploadAnswers.class, VideoUploadAnswers.register(this));
        keep(SubAccountAnswers.class, SubAccountAnswers.register(this));
        keep(VerifyRecordAnswers.class, VerifyRecordAnswers.register(this));
        keep(WedChatAnswers.class, WedChatAnswers.register(this));
        keep(WithdrawAnswers.class, WithdrawAnswers.register(this));
        keep(YodaAnswers.class, YodaAnswers.register(this));
        keep(SdkManagerAnswers.class, SdkManagerAnswers.register(this));
        keep(XiaodaiAnswers.class, XiaodaiAnswers.register(this));
        keep(PassportAnswers.class, PassportAnswers.register(this));
        keep(HuiCouponAnswers.class, HuiCouponAnswers.register(this));
        keep(DealConfirmAnswers.class, DealConfirmAnswers.register(this));
        keep(PrivateMessageAnswers.class, PrivateMessageAnswers.register(this));
        keep(WebOfflineAnswers.class, WebOfflineAnswers.register(this));
        keep(KtvAnswers.class, KtvAnswers.register(this));
        keep(BeautyAnswers.class, BeautyAnswers.register(this));
        keep(HuiOrderAnswers.class, HuiOrderAnswers.register(this));
        keep(HolmesAnswers.class, HolmesAnswers.register(this));
        keep(DfpAnswers.class, DfpAnswers.register(this));
        UploadPicAnswers.register(this);
        KeepAliveAnswers.register(this);
        UnreadCountAnswers.register(this);
        keep(SalesListAnswers.class, SalesListAnswers.register(this));
        keep(FeedbackAnswers.class, FeedbackAnswers.register(this));
        keep(WeLifeSmsAnswers.class, WeLifeSmsAnswers.register(this));
        keep(WeLifeOrderAnswers.class, WeLifeOrderAnswers.register(this));
        keep(PrivilegeAnswers.class, PrivilegeAnswers.register(this));
        keep(ShopSearchAnswers.class, ShopSearchAnswers.register(this));
        keep(RefundAnswers.class, RefundAnswers.register(this));
        keep(UiCheckAnswers.class, UiCheckAnswers.register(this));
        keep(MockCaseAnswers.class, MockCaseAnswers.register(this));
        keep(LegacyHomeAnswers.class, LegacyHomeAnswers.register(this));
        keep(WebVideoUploadAnswers.class, WebVideoUploadAnswers.register(this));
        keep(AdviceTabAnswers.class, AdviceTabAnswers.register(this));
        keep(SettingAnswers.class, SettingAnswers.register(this));
        AccountMenuAnswers.register(this);
    }

    private final Map<Class<?>, Object> answerSets = new ConcurrentHashMap<>();

    private void keep(Class<?> answerSet, Object data) {
        answerSets.put(answerSet, data);
    }

    /**
     * What an answer set registered here gave back, by its class: the data it answers from
     * (files, module lists, chats, ...), for a test to seed or read.
     */
    @SuppressWarnings("unchecked")
    public <T> T answers(Class<?> answerSet) {
        return (T) answerSets.get(answerSet);
    }

    public MerchantApiState state() {
        return state;
    }

    /** Adds or replaces the route for a path such as "/mapi/login.mp" (or "/dir/*": every path under /dir/). */
    public MerchantApiServer route(String path, Route route) {
        routes.put(path, route);
        return this;
    }

    /** The Luban server key of this stand-in (X.509, base64), for the app's LubanService.debugServerPublicKey. */
    public String lubanPublicKey() {
        return LubanAnswers.publicKeyBase64();
    }

    /** How many requests reached the path. */
    public int hits(String path) {
        Integer n = hits.get(path);
        return n == null ? 0 : n;
    }

    public synchronized MerchantApiServer start() throws IOException {
        if (running) {
            return this;
        }
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        running = true;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "merchant-api-standin");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return this;
    }

    public synchronized void stop() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The url the app's mock setting takes, e.g. http://127.0.0.1:40123. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * Points the app at this server by its own network mock setting: NV network debug on and the
     * mock url set to this server (requests for other hosts then arrive here too); and the pay SDK,
     * which has its own client, by its debug pay domain; and the log upload (Logan), by its test
     * log server.
     */
    public MerchantApiServer useAsAppMockServer() {
        com.dianping.nvnetwork.NVGlobal.setDebug(true);
        com.dianping.nvnetwork.RxNVNetworkMockInterceptor.instance().setMockUrl(baseUrl());
        com.dianping.nvnetwork.RxNVNetworkMockInterceptor.instance().mock(true, false);
        com.dianping.base.app.DPApplication.instance().getSharedPreferences("debug_mt_domain", 0).edit()
                .putString("pay_domain", baseUrl()).commit();
        com.dianping.networklog.NetworkLog.useTestServer = true;
        com.dianping.networklog.NetworkLog.testServerHost = baseUrl() + "/";
        return this;
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "merchant-api-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            InputStream in = socket.getInputStream();
            String head = readHead(in);
            if (head == null) {
                return;
            }
            String[] lines = head.split("\r\n");
            String[] requestLine = lines[0].split(" ");
            String method = requestLine[0];
            String target = requestLine.length > 1 ? requestLine[1] : "/";
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) {
                    headers.put(lines[i].substring(0, c).trim().toLowerCase(Locale.ROOT), lines[i].substring(c + 1).trim());
                }
            }
            byte[] body = readBody(in, headers);
            byte[] response = handle(method, target, headers, body);
            OutputStream out = socket.getOutputStream();
            out.write(response);
            out.flush();
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int state = 0;
        int c;
        while ((c = in.read()) >= 0) {
            b.write(c);
            state = (c == '\r' && (state == 0 || state == 2)) ? state + 1 : (c == '\n' && (state == 1 || state == 3)) ? state + 1 : 0;
            if (state == 4) {
                return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        }
        return b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String sizeLine = readLine(in).trim();
                int semi = sizeLine.indexOf(';');
                int size = Integer.parseInt(semi >= 0 ? sizeLine.substring(0, semi) : sizeLine, 16);
                if (size == 0) {
                    readLine(in);
                    break;
                }
                copy(in, b, size);
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, b, Integer.parseInt(headers.get("content-length")));
        }
        return b.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buf = new byte[4096];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(buf.length, n));
            if (r < 0) {
                throw new IOException("body cut short");
            }
            out.write(buf, 0, r);
            n -= r;
        }
    }

    byte[] handle(String method, String target, Map<String, String> headers, byte[] body) {
        String host = headers.get("host");
        String pathAndQuery = target;
        if (target.startsWith("/http://") || target.startsWith("/https://")) {
            URI uri = URI.create(target.substring(1));
            host = uri.getHost();
            pathAndQuery = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        }
        int q = pathAndQuery.indexOf('?');
        String path = q >= 0 ? pathAndQuery.substring(0, q) : pathAndQuery;
        Map<String, String> params = new LinkedHashMap<>();
        if (q >= 0) {
            parseForm(pathAndQuery.substring(q + 1), params);
        }
        if (body.length > 0) {
            parseForm(formText(body), params);
        }
        // one count per request, also when two arrive at once (each connection has its own thread)
        hits.merge(path, 1, Integer::sum);
        Route route = routes.get(path);
        // a route for "/dir/*" answers every path under /dir/ that has no route of its own
        for (int slash = path.lastIndexOf('/'); route == null && slash >= 0; slash = path.lastIndexOf('/', slash - 1)) {
            route = routes.get(path.substring(0, slash) + "/*");
        }
        try {
            if (route == null) {
                throw new ApiError(404, "错误", "没有这个接口: " + path);
            }
            Object answer = route.answer(new Call(method, host, path, headers, params, body), state);
            if (answer instanceof byte[]) {
                // an answer in a service's own wire form, sent as it is; one asked from a byte on
                // ("Range: bytes=N-") gets its tail, as a file server answers
                byte[] bytes = (byte[]) answer;
                String range = headers.get("range");
                if (range != null && range.matches("bytes=\\d+-")) {
                    int from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), bytes.length);
                    return httpResponse(206, Arrays.copyOfRange(bytes, from, bytes.length),
                            "Content-Range: bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length + "\r\n");
                }
                return httpResponse(200, bytes);
            }
            return httpResponse(200, encrypt(archive(answer)));
        } catch (ApiError e) {
            DPObject msg = new DPObject("SimpleMsg").edit()
                    .putString("Title", e.title)
                    .putString("Content", e.getMessage())
                    .putInt("StatusCode", e.status)
                    .putInt("Flag", e.flag)
                    .generate();
            int status = e.status == 401 ? 401 : 400;
            return httpResponse(status, encrypt(msg.toByteArray()));
        } catch (RuntimeException e) {
            return httpResponse(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An answer in the archive form MapiProtocol.getResult reads. */
    static byte[] archive(Object answer) {
        if (answer instanceof DPObject) {
            return ((DPObject) answer).toByteArray();
        }
        if (answer instanceof DPObject[]) {
            return DPObject.toByteArray((DPObject[]) answer);
        }
        byte[] text = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write('S');
        b.write(text.length >>> 8);
        b.write(text.length);
        b.write(text, 0, text.length);
        return b.toByteArray();
    }

    /** A picture as the PNG bytes an answer sends. */
    static byte[] png(java.awt.image.BufferedImage picture) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(picture, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private static byte[] httpResponse(int status, byte[] body) {
        return httpResponse(status, body, "");
    }

    private static byte[] httpResponse(int status, byte[] body, String moreHeaders) {
        String head = "HTTP/1.1 " + status + (status / 100 == 2 ? " OK" : " Error") + "\r\n"
                + "Content-Type: application/binary\r\n" + moreHeaders
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        byte[] h = head.getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[h.length + body.length];
        System.arraycopy(h, 0, all, 0, h.length);
        System.arraycopy(body, 0, all, h.length, body.length);
        return all;
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
                String v = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
                into.put(k, v);
            } catch (Exception e) {
                // a field that does not decode is left out
            }
        }
    }

    /** A form body as text: sent plain, or encrypted by MapiProtocol (zero-padded blocks). */
    private static String formText(byte[] body) {
        if (isText(body)) {
            return new String(body, StandardCharsets.UTF_8);
        }
        if (body.length % 16 == 0) {
            try {
                byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(body);
                int end = plain.length;
                while (end > 0 && plain[end - 1] == 0) {
                    end--;
                }
                return new String(plain, 0, end, StandardCharsets.UTF_8);
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    private static boolean isText(byte[] b) {
        for (byte x : b) {
            int c = x & 0xff;
            if (c < 0x20 && c != '\r' && c != '\n' && c != '\t') {
                return false;
            }
        }
        return true;
    }

    /** gzip, zero-pad to whole blocks and encrypt, as MapiProtocol.decrypt undoes. */
    static byte[] encrypt(byte[] payload) {
        try {
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            GZIPOutputStream out = new GZIPOutputStream(gz);
            out.write(payload);
            out.close();
            byte[] zipped = gz.toByteArray();
            byte[] padded = new byte[(zipped.length + 15) / 16 * 16];
            System.arraycopy(zipped, 0, padded, 0, zipped.length);
            return cipher(Cipher.ENCRYPT_MODE).doFinal(padded);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same cipher the app uses, with the key and iv MapiProtocol holds. */
    private static Cipher cipher(int mode) throws Exception {
        String transformation = (String) protocolField("cipherTransformation");
        Cipher c = Cipher.getInstance(transformation);
        c.init(mode, new SecretKeySpec((byte[]) protocolField("aesKey"), transformation.substring(0, 3)),
                new IvParameterSpec((byte[]) protocolField("aesIv")));
        return c;
    }

    private static Object protocolField(String name) throws Exception {
        Field f = MapiProtocol.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
