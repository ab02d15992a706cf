/*
 * Gives Picasso scripts access to the page whiteboard through bridge methods: read keys once,
 * watch a key, write a key, query message handlers, register and remove handlers, and answer a
 * message. Every method acts only when the host implements IndexedProtocol, and all but
 * registMessage post their work to the host's main thread. registMessage registers right away so
 * that it can return the handle id. Subscriptions are handed to the host through addSubscription.
 * registMessage and sendBackMessageResult share subjectMap, so a reply can only be delivered after
 * its message has reached a handler.
 */
package com.dianping.picassomodule.module;

import android.text.TextUtils;

import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.picasso.PicassoManager;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassomodule.debug.DebugMessage;
import com.dianping.picassomodule.debug.PicassoDebugClient;
import com.dianping.picassomodule.protocols.IndexedProtocol;
import com.dianping.picassomodule.utils.PicassoGaHelper;
import com.dianping.shield.dynamic.protocols.HostDestroyCallback;
import com.dianping.shield.dynamic.utils.JsonValueUtils;
import com.dianping.shield.monitor.PageRecord;
import com.dianping.shield.monitor.ShieldSpeedStep;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

@PCSBModule(name = "moduleWhiteBoard", isExported = true)
public class PMWhiteBoardModule {
    /**
     * Debug record of the current get call. get sets it on the main thread just before sendResult
     * sends it.
     */
    private DebugMessage model = new DebugMessage();

    /**
     * Reply channels for registered messages, keyed by host id followed directly by the messageId.
     * For example, host "h1" and messageId "7" give the key "h17". A handler with hasReturn adds
     * an entry when a message arrives, and sendBackMessageResult removes the entry once it has
     * emitted into it.
     */
    private HashMap<String, Subject> subjectMap = new HashMap<>();

    static {
        PaladinResources.register("de74f6bfb06ee7e55fce7166a384b932");
    }

    /**
     * Answers once with the current values of requiredKeys and optionalKeys. When required keys
     * are given, it first waits until each of them has emitted on the whiteboard. A speed record
     * is timed from this call to the answer.
     */
    @PCSBMethod
    public void get(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        if (host instanceof IndexedProtocol) {
            // markStart runs before the hop to the main thread, so the reported duration includes
            // the queueing delay and any wait for the required keys.
            final PageRecord speedData = PageRecord.obtain(PicassoGaHelper.buildGaKey(((IndexedProtocol) host).getChassis(), "getWhiteBoard"), 2).markStart();
            ((PicassoVCHost) host).runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A fresh record is made for each call and is filled only in debug builds. It
                    // is copied into the shared model field right before sendResult, so that the
                    // debug message sent carries this call's data.
                    final DebugMessage debugModel = new DebugMessage();
                    if (PicassoManager.isDebuggable()) {
                        // for debugging only
                        debugModel.level = PicassoDebugClient.formatJson(jsonObject.toString());
                        debugModel.moduleName = host.getHostId();
                        debugModel.content = "whiteboard";
                        debugModel.type = 200;
                        debugModel.pageName = ((IndexedProtocol)host).getHostName();
                    }

                    // A missing requiredKeys or optionalKeys array becomes an empty list, so
                    // neither key is mandatory.
                    final List<String> requiredParams = changeJsonArrayToList(jsonObject.optJSONArray("requiredKeys"));
                    final List<String> optionalParams = changeJsonArrayToList(jsonObject.optJSONArray("optionalKeys"));
                    final boolean useStringNumber = jsonObject.optBoolean("useStringNumber", false);

                    // Only the required keys are watched; optional keys are read once, at answer
                    // time, and may be absent from the result.
                    final WhiteBoard whiteBoard = ((IndexedProtocol) host).getBridge().getWhiteBoard();
                    final List<Observable<Object>> toMerge = new ArrayList<>();
                    // 必选数据处理
                    for (String key: requiredParams) {
                        final Observable<Object> destWhiteBoard = whiteBoard.getObservable(key);
                        toMerge.add(destWhiteBoard);
                    }

                    if (toMerge.size() > 0) {
                        // combineLatest emits only after every required observable has emitted at
                        // least once. take(1) then makes sure the callback fires a single time.
                        // The combined list itself is ignored, because sendResult reads the values
                        // again from the whiteboard.
                        final Subscription subscription = Observable.combineLatest(toMerge, new rx.functions.FuncN<List>() {
                            @Override
                            public List call(Object... arg0) {
                                List newList = new ArrayList();
                                for (Object arg : arg0) {
                                    newList.add(arg);
                                }
                                return newList;
                            }
                        }).take(1).subscribe(new rx.functions.Action1<List>() {
                            @Override
                            public void call(List list) {
                                model = debugModel;
                                sendResult(requiredParams, optionalParams, useStringNumber, whiteBoard, callback);
                                // Joins the required keys for the report, for example ["a","b"]
                                // gives "a,b," and then "a,b" once the trailing comma is cut.
                                String keyStr = "";
                                for (String key : requiredParams) {
                                    keyStr += key + ",";
                                }
                                if (keyStr.length() > 0) {
                                    keyStr = keyStr.substring(0, keyStr.length() - 1);
                                }
                                speedData.putDuration(ShieldSpeedStep.SHIELD_STEP_FIRST.getStep(), System.currentTimeMillis()).putParam(
                                        "keys", keyStr).report();
                            }
                        });

                        ((IndexedProtocol) host).addSubscription(subscription);
                    } else {

                        // With no required keys there is nothing to wait for, so the answer goes
                        // out at once.
                        model = debugModel;
                        sendResult(requiredParams, optionalParams, useStringNumber, whiteBoard, callback);
                        String keyStr = "";
                        for (String key : requiredParams) {
                            keyStr += key + ",";
                        }
                        if (keyStr.length() > 0) {
                            keyStr = keyStr.substring(0, keyStr.length() - 1);
                        }
                        speedData.putDuration(ShieldSpeedStep.SHIELD_STEP_FIRST.getStep(), System.currentTimeMillis()).putParam(
                                "keys", keyStr).report();
                    }

                }
            });
        }
    }

    /**
     * Builds one JSON object from the whiteboard's current data, required keys first and then
     * optional keys. A repeated key simply writes the same entry again. Keys whose data is null,
     * or whose value cannot be put into JSON, are left out. The callback is completed even when
     * the object ends up empty.
     */
    private void sendResult(List<String> requiredParams,final List<String> optionalParams, boolean useStringNumber,
                            WhiteBoard whiteBoard, PicassoCallback callback) {
        final List<String> allKeys = new ArrayList<>();
        allKeys.addAll(requiredParams);
        allKeys.addAll(optionalParams);
        final JSONObject result = new JSONObject();
        for (String key: allKeys) {
            Object data = whiteBoard.getData(key);
            if (data != null) {
                try {
                    if (useStringNumber) {
                        // With useStringNumber set, numbers are sent as text, for example the
                        // Integer 3 becomes "3".
                        if (data instanceof Number) {
                            data = String.valueOf(data);
                        }
                    }
                    result.put(key, JsonValueUtils.toJsonValue(data));
                } catch (JSONException e) {
                    // ignore exception here
                }
            }
        }

        callback.onComplete(result);
        if (PicassoManager.isDebuggable()) {
            // The debug record from get gets the formatted result in its time field before it is
            // sent.
            model.time = PicassoDebugClient.formatJson(result.toString());
            PicassoDebugClient.getInstance().send(model);
        }
    }

    /**
     * Forwards every non-null value emitted for "key" to the script through onAction, as {"value":
     * ...}. The same result object is reused, so each emission overwrites "value". The
     * subscription is handed to the host and is not cancelled here.
     */
    @PCSBMethod
    public void observe(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        if (host instanceof IndexedProtocol) {
            ((PicassoVCHost) host).runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    final WhiteBoard whiteBoard = ((IndexedProtocol) host).getBridge().getWhiteBoard();
                    final JSONObject objResult = new JSONObject();
                    final Subscription subscription = whiteBoard.getObservable(jsonObject.optString("key")).subscribe(new rx.functions.Action1<Object>() {
                        @Override
                        public void call(Object data) {
                            if (data != null) {
                                try {
                                    objResult.put("value", JsonValueUtils.toJsonValue(data));
                                    callback.onAction(objResult);
                                } catch (JSONException e) {
                                    // ignore exception here
                                }
                            }
                        }
                    });
                    ((IndexedProtocol) host).addSubscription(subscription);
                }
            });
        }
    }

    /**
     * Stores "value" under "key" through JsonValueUtils.putJsonValue, then completes with an empty
     * object.
     */
    @PCSBMethod
    public void set(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        if (host instanceof IndexedProtocol) {
            ((PicassoVCHost) host).runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    final WhiteBoard whiteBoard = ((IndexedProtocol) host).getBridge().getWhiteBoard();
                    final JSONObject result = new JSONObject();

                    JsonValueUtils.putJsonValue(whiteBoard, jsonObject.optString("key"), jsonObject.opt("value"));
                    callback.onComplete(result);
                }
            });
        }
    }

    /**
     * Asks the whiteboard's handlers for "key" with "param" and completes with {"result": [...]}.
     * Plain items are added directly. Observable items are awaited together and their first
     * combined values are appended after the plain items, in list order. For example [1, obs]
     * where obs emits 2 gives [1, 2]. Any exception is printed and no answer is sent.
     */
    @PCSBMethod
    public void queryMessage(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        if (host instanceof IndexedProtocol) {
            ((PicassoVCHost) host).runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        final WhiteBoard whiteBoard = ((IndexedProtocol) host).getBridge().getWhiteBoard();
                        final List<Object> queryResult = whiteBoard.queryMessage(jsonObject.optString("key"), jsonObject.optJSONObject("param"));
                        if (queryResult != null && queryResult.size() > 0) {
                            final JSONArray result = new JSONArray();
                            final List<Observable<Object>> toMerge = new ArrayList<>();
                            for (Object item : queryResult) {
                                if (item instanceof Observable) {
                                    toMerge.add((Observable) item);
                                } else {
                                    result.put(item);
                                }
                            }

                            // When there is no Observable in the list, every item is already in
                            // the result, so it is sent at once.
                            if (toMerge.isEmpty()) {
                                JSONObject resultObject = new JSONObject();
                                resultObject.put("result", result);
                                callback.onComplete(resultObject);
                                return;
                            }

                            final Subscription subscription = Observable.combineLatest(toMerge, new rx.functions.FuncN<Object>() {
                                @Override
                                public Object call(Object... arg0) {
                                    // The raw varargs array is passed on, and the subscriber below
                                    // unpacks it.
                                    return arg0;
                                }
                            }).take(1).subscribe(new rx.functions.Action1<Object>() {
                                @Override
                                public void call(Object data) {
                                    if (data instanceof Object[]) {
                                        try {
                                            for (Object item : (Object[])data) {
                                                result.put(item);
                                            }
                                            JSONObject objResult = new JSONObject();
                                            objResult.put("result", result);
                                            callback.onComplete(objResult);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            ((IndexedProtocol) host).addSubscription(subscription);
                        } else {
                            // queryResult为空或无元素，直接返回
                            final JSONObject objResult = new JSONObject();
                            // A null or empty query result is sent as it stands, through onAction
                            // rather than onComplete.
                            objResult.put("result", queryResult);
                            callback.onAction(objResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Registers a handler for the message named "key" and returns its handle id. The return is
     * null when the host is not IndexedProtocol or the key is empty. Each message is forwarded to
     * the script through onAction as {"param": message}, using an empty object for a null message.
     * With hasReturn, the handler returns a new PublishSubject and stores it in subjectMap, so the
     * sender can wait for the script's reply from sendBackMessageResult. Otherwise the handler
     * returns null.
     */
    @PCSBMethod
    public String registMessage(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        //注册消息同时返回handleId
        String handleId = null;
        if (host instanceof IndexedProtocol) {
            final WhiteBoard whiteBoard = ((IndexedProtocol) host).getBridge().getWhiteBoard();
            //监听的消息名
            String messageName = jsonObject.optString("key");
            final String messageId = jsonObject.optString("messageId");
            final boolean hasReturn = jsonObject.optBoolean("hasReturn");
            if (!TextUtils.isEmpty(messageName)) {
                //把handleId返回给调用方
                handleId = whiteBoard.registerMessageHandler(messageName, new WhiteBoard.MessageHandler() {
                    @Override
                    public Object handleMessage(Object message) {

                        Object backMessage = null;
                        try {
                            JSONObject object = new JSONObject();
                            object.put("param", message == null ? new JSONObject() : message);
                            callback.onAction(object);
                            if (hasReturn) {
                                backMessage = PublishSubject.create();
                                subjectMap.put(host.getHostId() + messageId, (Subject) backMessage);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return backMessage;
                    }
                });

                // Copied into a final local so that the destroy callback can remove this handler
                // by its id.
                final String finalhandleId = handleId;
                ((PicassoVCHost) host).runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unregister the handler when the host is destroyed
                        ((IndexedProtocol) host).addHostDestroyCallback(new HostDestroyCallback() {
                            @Override
                            public void onDestroy(@NotNull com.dianping.shield.dynamic.protocols.DynamicHost host) {
                                // The host passed to onDestroy shadows the outer host. Its
                                // whiteboard is checked for null before the handler is removed.
                                if (((IndexedProtocol) host).getBridge().getWhiteBoard() != null) {
                                    ((IndexedProtocol) host).getBridge().getWhiteBoard().removeMessageHandler(finalhandleId);
                                }
                            }
                        });
                    }
                });
            }

        }

        return handleId;
    }

    /**
     * Removes the handler named by "handleId", the value returned from registMessage, then
     * completes with an empty object.
     */
    @PCSBMethod
    public void unRegistMessage(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        if (host instanceof IndexedProtocol) {
            ((PicassoVCHost) host).runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((IndexedProtocol) host).getBridge().getWhiteBoard().removeMessageHandler(jsonObject.optString("handleId"));
                    callback.onComplete(new JSONObject());
                }
            });
        }
    }

    /**
     * Emits the script's "result" into the subject stored for this host and messageId, then
     * removes it. A second reply for the same id finds no subject and does nothing. Nothing is
     * sent back on the callback.
     */
    @PCSBMethod
    public void sendBackMessageResult(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        if (host instanceof IndexedProtocol) {
            ((PicassoVCHost) host).runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    final String messageId = jsonObject.optString("messageId");
                    final Object result = jsonObject.opt("result");
                    final Subject subject = subjectMap.get(host.getHostId() + messageId);
                    if (subject != null) {
                        subject.onNext(result);
                        subjectMap.remove(host.getHostId() + messageId);
                    }

                }
            });
        }
    }

    /**
     * Turns a JSON array into strings through optString, so a number element such as 1 becomes
     * "1". A null array gives an empty list.
     */
    private List<String> changeJsonArrayToList(JSONArray params) {
        final List<String> result = new ArrayList<>();
        if (params != null) {
            for (int i = 0; i < params.length(); i++) {
                final String key = params.optString(i);
                result.add(key);
            }
        }
        return result;
    }
}
