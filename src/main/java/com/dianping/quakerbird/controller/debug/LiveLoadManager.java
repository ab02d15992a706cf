/*
 * Debug-only live-reload channel. In debug builds it polls a server, either a remote service keyed
 * by a token or an http domain, for new layout content and reloads the task controllers that match
 * it. It also pushes queued debug messages back through a second client. This object is the OkHttp
 * callback for both kinds of request; onResponse and onFailure tell them apart by HTTP method. GET
 * results restart the poll while enabled, and POST results send the next batch of messages.
 * setDebugAddress must set a target before start or enqueue will do anything.
 */
package com.dianping.quakerbird.controller.debug;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.dianping.quakerbird.QBConfig;
import com.dianping.quakerbird.QBService;
import com.dianping.quakerbird.controller.task.SimpleTaskController;
import com.dianping.quakerbird.controller.task.TaskController;
import com.dianping.quakerbird.controller.task.TaskHost;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveLoadManager implements Callback {

    public static LiveLoadManager getInstance() {

        return InstanceHolder.instance;

    }

    private static class InstanceHolder {

        /**
         * The holder class creates the singleton on the first getInstance call.
         */
        private static LiveLoadManager instance = new LiveLoadManager();

    }

    static {
        com.meituan.android.paladin.b.a("0a78d33717db7c319dfe65c11e006a92");
    }

    private static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private final OkHttpClient pollClient;

    private final OkHttpClient pushClient;

    private String token;

    private String domain;

    private volatile boolean enabled;

    private volatile boolean sending = false;

    /**
     * Static, so one id exists per process; it is sent with every token poll.
     */
    private static String sessionUuid = UUID.randomUUID().toString();

    /**
     * Accessed only inside synchronized methods.
     */
    private LinkedList<DebugMessage> pendingMessages = new LinkedList<>();

    private int pollPort = 7777;

    private int pushPort = 7776;

    /**
     * A Handler with no Looper argument binds to the Looper of the thread that builds the
     * singleton. That thread must have a Looper, and every poll and push runnable runs on it.
     */
    private Handler handler = new Handler();

    private rx.subjects.PublishSubject<JSONObject> responseSubject = rx.subjects.PublishSubject.create();

    private LiveLoadManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // In OkHttp a zero timeout means none, so a poll may wait on the server indefinitely.
        builder.connectTimeout(0, TimeUnit.DAYS);
        builder.readTimeout(0, TimeUnit.DAYS);
        builder.writeTimeout(0, TimeUnit.DAYS);
        pollClient = builder.build();
        pushClient = new OkHttpClient();
    }

    private void setToken(String token) {
        this.token = token;
        // Token and domain exclude each other, both in memory and in preferences, so poll and push
        // only ever use one target.
        this.domain = "";
        QBConfig.appContext.getSharedPreferences("com.dianping.quakerbird_DEBUG", Context.MODE_PRIVATE).edit().putString("debug_token", token).apply();
        QBConfig.appContext.getSharedPreferences("com.dianping.quakerbird_DEBUG", Context.MODE_PRIVATE).edit().putString("debug_domain", "").apply();
    }

    private void setDomain(String domain) {
        this.domain = domain;
        this.token = "";
        QBConfig.appContext.getSharedPreferences("com.dianping.quakerbird_DEBUG", Context.MODE_PRIVATE).edit().putString("debug_domain", domain).apply();
        QBConfig.appContext.getSharedPreferences("com.dianping.quakerbird_DEBUG", Context.MODE_PRIVATE).edit().putString("debug_token", "").apply();
    }

    public void setDebugAddress(String address) {
        if ("quakerbird_playground".equals(address) || TextUtils.isEmpty(address)) {
            token = QBConfig.appContext.getSharedPreferences("com.dianping.quakerbird_DEBUG", Context.MODE_PRIVATE).getString("debug_token", "");
            if (TextUtils.isEmpty(token)) {
                domain = QBConfig.appContext.getSharedPreferences("com.dianping.quakerbird_DEBUG", Context.MODE_PRIVATE).getString("debug_domain", "");
            }
        } else if (address.startsWith("http://")) {
            setDomain(address);
        } else {
            setToken(address);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void start() {

        // With neither target set, poll would issue no request, so this logs and returns without
        // enabling.
        if (TextUtils.isEmpty(token) && TextUtils.isEmpty(domain)) {
            Log.e("LiveLoad", "没有 token 或者 domain, 请重新扫码");
            return;
        }

        if (!QBConfig.getInstance(QBConfig.appContext).debug) {
            Log.e("LiveLoad", "非Debug模式下不开启");
            return;
        }
        // The guard keeps a second start call from launching a second poll loop.
        if (!enabled) {
            enabled = true;
            poll();
        }
    }

    private synchronized void flushPending() {
        DebugMessage msg = pendingMessages.poll();
        if (msg != null) {
            // sending stays true until a flush finds the queue empty, so at most one push is ever
            // in flight.
            sending = true;
            StringBuilder builder = new StringBuilder(msg.content);
            String type = msg.type;
            if (TextUtils.isEmpty(type)) {
                // A message with an empty type is sent as type "1".
                type = "1";
            }

            // Merge consecutive messages of the same type into one request
            while ((msg = pendingMessages.poll()) != null) {
                if (!type.equals(msg.type)) {
                    // The first message of a different type goes back to the front, so order is
                    // kept. For example, the queue [1:a, 1:b, 2:c, 1:d] is sent as "a\nb" (type
                    // 1), then "c" (type 2), then "d" (type 1).
                    pendingMessages.addFirst(msg);
                    break;
                }
                builder.append("\n").append(msg.content);
            }

            msg = new DebugMessage();
            msg.content = builder.toString();
            msg.type = type;
            postMessage(msg);
        } else {
            sending = false;
        }
    }

    public synchronized void stop() {
        // enabled is cleared before cancelAll, so the onFailure of the cancelled poll does not
        // poll again. Only the poll client is cancelled; a push already in flight still finishes
        // and calls flushPending on the now empty queue.
        enabled = false;
        pendingMessages.clear();
        sending = false;
        pollClient.dispatcher().cancelAll();
    }

    public synchronized void enqueue(String message, int type) {
        // Messages are dropped while no target is set.
        if (TextUtils.isEmpty(token) && TextUtils.isEmpty(domain)) {
            return;
        }

        DebugMessage msg = new DebugMessage();
        msg.content = message;
        msg.type = String.valueOf(type);

        pendingMessages.add(msg);
        // While a push is in flight, the new message waits until that push's callback drains the
        // queue.
        if (!sending) {
            flushPending();
        }
    }

    private void postMessage(final DebugMessage message) {
        // Each push is delayed by 100 ms on the handler thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(token)) {
                    String postBody = "";
                    try {
                        JSONObject json = new JSONObject();
                        json.put("type", message.type);
                        json.put("message", message.content);
                        // Token pushes send a form with the token and a JSON object of type and
                        // message. If building it fails, the body is empty.
                        postBody = "token=" + URLEncoder.encode(token, "UTF-8") + "&data=" + URLEncoder.encode(json.toString(), "UTF-8");
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    Request pushRequest = new Request.Builder().url("https://appmock.example/appmockapi/netherswap/putback.api").post(RequestBody.create(FORM_MEDIA_TYPE, postBody)).build();
                    pushClient.newCall(pushRequest).enqueue(LiveLoadManager.this);
                } else if (!TextUtils.isEmpty(domain)) {
                    // Domain pushes send the raw content to the push port, with the type in a
                    // header.
                    Request pushRequest = new Request.Builder().url(domain + ":" + pushPort).addHeader("type", message.type).post(RequestBody.create(FORM_MEDIA_TYPE, message.content)).build();
                    pushClient.newCall(pushRequest).enqueue(LiveLoadManager.this);
                }

            }
        }, 100);
    }

    private void poll() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Token polls carry the token and session id as query parameters. With no target
                // set, no request is made and the poll loop ends.
                if (!TextUtils.isEmpty(token)) {
                    Request request = new Request.Builder().url("https://appmock.example/appmockapi/netherswap/get.api?token=" + token + "&uuid=" + sessionUuid).build();
                    pollClient.newCall(request).enqueue(LiveLoadManager.this);
                } else if (!TextUtils.isEmpty(domain)) {
                    Request request = new Request.Builder().url(domain + ":" + pollPort).build();
                    pollClient.newCall(request).enqueue(LiveLoadManager.this);
                }

            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (call.request().method().equals("POST")) {
            // A failed push still moves on to the next batch, so the failed batch is not retried.
            flushPending();
        } else {
            if (enabled) {
                poll();
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (call.request().method().equals("POST")) {
            // The body is closed before the next push starts.
            response.close();
            flushPending();
        } else {
            if (response.isSuccessful()) {
                String body = response.body().string();
                if (!TextUtils.isEmpty(body)) {
                    JSONObject jsonData;
                    try {
                        JSONObject json = new JSONObject(body);
                        int code = json.optInt("code");
                        // A reply with code 1 and a non-empty data string is unwrapped into its
                        // nested JSON; every other reply is used whole.
                        if (code == 1) {
                            String data = json.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                jsonData = new JSONObject(data);
                            } else {
                                jsonData = json;
                            }
                        } else {
                            jsonData = json;
                        }
                        // The reply is applied to the controllers first and then published to
                        // subscribers. A parse error is printed and skipped, and polling still
                        // continues.
                        handleResponse(jsonData);
                        responseSubject.onNext(jsonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            response.close();
            if (enabled) {
                poll();
            }
        }
    }

    private void handleResponse(JSONObject jsonData) {
        final String content = jsonData.optString("content");
        final String layoutFileName = jsonData.optString("layoutFileName");

        // Only hosts that are TaskControllers can be reloaded.
        Iterable<TaskHost> taskHosts = QBService.instance().allHosts();

        for (TaskHost taskHost : taskHosts) {
            if (!(taskHost instanceof TaskController)) {
                continue;
            }

            final TaskController controller = (TaskController) taskHost;

            String pagename = controller.pageName;

            if (!"__for_QBTest_only__".equals(pagename)) {
                //寻找对应的
                if (TextUtils.isEmpty(pagename)
                        || (!layoutFileName.contains(pagename) && !pagename.contains(layoutFileName))) {
                    continue;
                }
            }

            // On the main thread it shows a toast when the context is an Activity, then runs
            // onInit, reload, onLoad, onAppear (SimpleTaskController only) and onLiveLoad, in that
            // order.
            controller.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (controller.getContext() instanceof Activity) {
                        new com.sankuai.meituan.android.ui.widget.ToastBuilder((Activity) controller.getContext(), layoutFileName + " loaded!", 0).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).setMargins(0, 0, 0, 0).show();
                    }
                    controller.onInit(); //重新执行一下初始化
                    controller.reload(content);
                    controller.callPC("onLoad");
                    if (controller instanceof SimpleTaskController) {
                        controller.callPC("onAppear");
                    }
                    controller.callPC("onLiveLoad");
                }
            });
        }

    }

    /**
     * type is kept as a string so an empty value can fall back to the default in flushPending.
     */
    private class DebugMessage {
        String content;
        String type;
    }

}
