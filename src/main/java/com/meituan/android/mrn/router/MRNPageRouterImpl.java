/*
 * Turns page-navigation requests from the React Native side into Android intents and reports each
 * outcome through an optional MRNModuleCallback. Most public entry points encode a request as a
 * JSON string using the key constants below. processAction parses that string on the UI thread and
 * builds an Intent. It then either handles a pseudo action on the current activity or starts the
 * resolved activity. URLs that begin with http are encoded and appended to getKnbWebUrl before
 * being routed the same way. switchPage first tries to bring an already-open container forward
 * through the MRNActivityInfoManager singleton, which is the only shared state the class touches.
 */
package com.meituan.android.mrn.router;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.module.utils.MRNModuleCallback;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.LogUtils;
import com.meituan.android.mrn.utils.MRNUtils;
import com.meituan.android.paladin.b;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the bridge's activity and lifecycle listener interfaces so it can be registered with
 * a React context, and declares no instance fields, so every call depends only on its arguments
 * and the singletons it reads.
 */
@Deprecated
public class MRNPageRouterImpl implements ActivityEventListener, LifecycleEventListener {

    static {
        b.a("c3559d536bc72287cb2e2990557fd81b");
    }

    public static final String TAG = MRNPageRouterImpl.class.getSimpleName();

    /**
     * Key names for the JSON request string that processAction reads back; callers of go must use
     * the same names for a raw request to be understood.
     */
    public static final String ACTION = "action";
    public static final String CATEGORY = "category";
    public static final String CLASS_NAME = "className";
    public static final String PACKAGE_NAME = "packageName";
    public static final String URI = "uri";
    public static final String TYPE = "type";

    /**
     * Under EXTRA_ARGS, each Serializable value becomes an intent extra. Under EXTRA_URI, each
     * string value is parsed into a Uri extra.
     */
    public static final String EXTRA_ARGS = "extraArgs";
    public static final String EXTRA_URI = "extraUri";

    /**
     * Matched with startsWith, so any URL beginning with "http" (including every "https" one)
     * takes the web branch of openUrl and openUrlWithResultCustom.
     */
    private static final String PROTOCOL_HTTP = "http";
    private static final String PROTOCOL_HTTPS = "https";

    /**
     * Pseudo actions that processAction handles on the current activity itself instead of
     * launching an intent; closeWithRootTag is produced by none of the public builders here and
     * can only arrive through raw data passed to go.
     */
    private static final String MRN_ACTION_BACK_PRESSED = "backPressed";
    private static final String MRN_ACTION_SET_RESULT = "setResult";
    private static final String MRN_ACTION_CLOSE_WITH_ROOTTAG = "closeWithRootTag";

    /** The containers open now, as the activity list has them. */
    public List<MRNActivityInfo> listContainers() {
        return MRNActivityInfoManager.INSTANCE.getActivityList(true);
    }

    /**
     * 获取容器列表
     */
    public void listContainers(final MRNModuleCallback callback) {
        try {
            // The result is a JSON array serialized to a string under "result", so the receiver
            // must parse it a second time; any failure reports the exception class name as the
            // error code.
            final List<MRNActivityInfo> mrnActivityInfoList = MRNActivityInfoManager.INSTANCE.getActivityList(true);
            JSONArray jsonArray = new JSONArray();
            for (MRNActivityInfo mrnActivityInfo : mrnActivityInfoList) {
                jsonArray.put(mrnActivityInfo.toJSONObject());
            }
            JSONObject result = new JSONObject();
            result.put("result", jsonArray.toString());
            callback.onSuccessResult(result);
        } catch (Throwable t) {
            callback.onFailResult(t.getClass().getName(), t, null);
            t.printStackTrace();
        }
    }


    /**
     * Looks up an existing container by "id", then by "url". If one is found, it is moved to the
     * top and its JS instance is told about the switch; otherwise the URL is opened fresh, using
     * the nested "params" and "options" objects.
     */
    public void switchPage(Activity currentActivity, Context context, JSONObject params, MRNModuleCallback callback) {
        try {
            if (params == null) {
                callback.onFailResult("EMPTY_PARAMS", new Throwable("params can't be empty"), null);
                return;
            }
            String id = params.optString("id");
            String url = params.optString("url");


            JSONObject assignParams = params.optJSONObject("params");
            JSONObject options = params.optJSONObject("options");
            // Refreshes the cache before the lookups so they see the current activity stack rather
            // than a stale list.
            MRNActivityInfoManager.INSTANCE.refreshActivityListCache();

            MRNActivityInfo mrnActivityInfo = MRNActivityInfoManager.INSTANCE.getActivityInfoById(id);
            // optString yields "" for a missing id; the url lookup is only a fallback, and is
            // skipped when url is empty too.
            if (mrnActivityInfo == null && !TextUtils.isEmpty(url)) {
                mrnActivityInfo = MRNActivityInfoManager.INSTANCE.getActivityInfoByUrl(url);
            }
            if (mrnActivityInfo != null) {
                MRNActivityInfoManager.INSTANCE.makeActivityTop(mrnActivityInfo);
                if (currentActivity != null) {
                    // Passing zero for both animations suppresses the transition while the found
                    // container comes forward.
                    currentActivity.overridePendingTransition(0, 0);
                    if (mrnActivityInfo.isMRNActivity) {
                        try {
                            MRNBaseActivity mrnBaseActivity = (MRNBaseActivity) mrnActivityInfo.getActivity();
                            // The whole request object, including id and url, is sent to JS, with
                            // the container's rootTag added so the receiving instance can tell
                            // which root was switched to. A failed cast or a missing instance is
                            // only logged, and the call still succeeds.
                            WritableMap writableMap = ConversionUtil.jsonToReact(params);
                            if (mrnBaseActivity.getMRNDelegate() != null) {
                                writableMap.putInt("rootTag", mrnBaseActivity.getMRNDelegate().getRootTag());
                            }
                            MRNInstanceManager.emitDeviceEventMessage(mrnBaseActivity.getMRNInstance(), "containerDidSwitched", writableMap);
                        } catch (Throwable t) {
                            MRNLogan.e(TAG, t);
                        }
                    }
                }
                // Success is reported once the container is made top, even when currentActivity is
                // null and no event is emitted.
                callback.onSuccessResult(new JSONObject());
            } else {
                openUrlWithResultCustom(currentActivity, context, url, assignParams, options, callback);
            }
        } catch (Throwable t) {
            callback.onFailResult(t.getClass().getName(), t, null);
            t.printStackTrace();
        }
    }

    /**
     * className becomes the path of a URI under the app prefix, and the action argument is a JSON
     * string of query parameters rather than an intent action. processAction defaults isForResult
     * to true, so this still launches for a result with request code 1.
     */
    public void startActivity(Activity currentActivity, Context context, String className, String action) {
        if (TextUtils.isEmpty(className)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put(ACTION, Intent.ACTION_VIEW);
            object.put(CATEGORY, Intent.CATEGORY_DEFAULT);
            object.put(URI, buildUri(className, action));
        } catch (Throwable e) {
            MRNLogan.babel("mrn_startActivity_error", e);
        }
        processAction(currentActivity, context, object.toString());
    }

    public void startActivityForResult(Activity currentActivity, Context context, String className, String action, int requestCode) {
        if (TextUtils.isEmpty(className)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put(ACTION, Intent.ACTION_VIEW);
            object.put(CATEGORY, Intent.CATEGORY_DEFAULT);
            object.put(URI, buildUri(className, action));
            // Stored as a top-level key, which processAction reads with optInt in place of its
            // default of 1.
            object.put("requestCode", requestCode);
        } catch (Throwable e) {
            MRNLogan.babel("mrn_startActivityForResult_error", e);
        }
        processAction(currentActivity, context, object.toString());
    }

    /**
     * Joins the app prefix's scheme and authority with a relative path, or keeps a URL that
     * already starts with the prefix scheme as it is, and then appends the extraArgs keys as query
     * parameters.
     */
    private String buildUri(String url, String extraArgs) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri.Builder builder = new Uri.Builder();
        Uri prefixUri = Uri.parse(AppProvider.instance() != null && !TextUtils.isEmpty(AppProvider.instance().getPrefix()) ? AppProvider.instance().getPrefix() : "app://www.example");
        String scheme = prefixUri.getScheme();
        String authority = prefixUri.getAuthority();
        if (!url.startsWith(scheme)) {
            builder.scheme(scheme);
            builder.authority(authority);
            builder.appendEncodedPath(url);
        } else {
            builder = Uri.parse(url).buildUpon();
        }
        // Values are read with optString, so numbers and booleans become text. Invalid JSON is
        // logged, and the URI is returned without a query.
        if (!TextUtils.isEmpty(extraArgs)) {
            try {
                JSONObject jsonObject = new JSONObject(extraArgs);
                Iterator iterator = jsonObject.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        if (!TextUtils.isEmpty(key)) {
                            builder.appendQueryParameter(key, jsonObject.optString(key));
                        }
                    }
                }
            } catch (Throwable t) {
                MRNLogan.babel("mrn_buildUri_error", t);
            }
        }
        return builder.build().toString();
    }

    /**
     * The activity doubles as the context, so a null activity makes processAction stop at its
     * context check, and nothing is finished.
     */
    public void backPressed(Activity currentActivity) {
        JSONObject object = new JSONObject();
        try {
            object.put(ACTION, MRN_ACTION_BACK_PRESSED);
        } catch (Throwable e) {
            MRNLogan.babel("mrn_backPressed_error", e);
        }
        processAction(currentActivity, object.toString());
    }

    /**
     * resultCode is never set here, so processAction uses RESULT_OK. If extraArgs is not valid
     * JSON, action and category are already in place, and the result is still set without extras.
     */
    public void setResult(Activity currentActivity, String extraArgs) {
        JSONObject object = new JSONObject();
        try {
            object.put(ACTION, MRN_ACTION_SET_RESULT);
            object.put(CATEGORY, Intent.CATEGORY_DEFAULT);

            JSONObject extra = new JSONObject(extraArgs);
            object.put(EXTRA_ARGS, extra);
        } catch (Throwable e) {
            MRNLogan.babel("mrn_setResult_error", e);
        }
        processAction(currentActivity, object.toString());
    }

    /**
     * Non-web URLs get their params appended as a query string, and their options copied to the
     * top level of the request. This lets options carry processAction keys such as requestCode,
     * isForResult, isPresent, limitToPackage or className.
     */
    public void openUrl(Activity currentActivity, Context context, String url, ReadableMap params, ReadableMap options) {
        LogUtils.e("my", "url: " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith(PROTOCOL_HTTP) && !url.startsWith(PROTOCOL_HTTPS)) {
            JSONObject object = new JSONObject();
            try {
                if (null != options) {
                    // Only number, string and boolean options are copied; maps, arrays and nulls
                    // are ignored. Numbers become doubles, so requestCode 2 travels as 2.0 and
                    // optInt reads it back as 2.
                    ReadableMapKeySetIterator iterator = options.keySetIterator();
                    if (iterator != null) {
                        while (iterator.hasNextKey()) {
                            String key = iterator.nextKey();
                            if (ReadableType.Number.equals(options.getType(key))) {
                                object.put(key, options.getDouble(key));
                            } else if (ReadableType.String.equals(options.getType(key))) {
                                object.put(key, options.getString(key));
                            } else if (ReadableType.Boolean.equals(options.getType(key))) {
                                object.put(key, options.getBoolean(key));
                            }
                        }
                    }
                }
                // Written after the options loop, so these override any option with the same key.
                object.put(ACTION, Intent.ACTION_VIEW);
                object.put(CATEGORY, Intent.CATEGORY_DEFAULT);
                String uri = getParamsString(url, null == params ? null : new JSONObject(ConversionUtil.toMap(params)));
                object.put(URI, uri);
            } catch (Throwable e) {
                MRNLogan.babel("mrn_openUrl_others_error", e);
            }

            processAction(currentActivity, context, object.toString());
        } else {
            String encodedStr = "";
            try {
                encodedStr = URLEncoder.encode(url, "UTF-8");
            } catch (Throwable e) {
                MRNLogan.babel("mrn_openUrl_encode_error", e);
            }
            String knbUrl = AppProvider.instance().getKnbWebUrl();
            if (!TextUtils.isEmpty(knbUrl)) {
                openUrl(currentActivity, context, knbUrl + encodedStr, params, options);
            }
        }
    }

    /**
     * Works like openUrl but takes JSONObject inputs and passes the callback through to
     * processAction. An empty URL is reported as EMPTY_URL, and a null callback is tolerated.
     */
    public void openUrlWithResultCustom(Activity currentActivity, Context context, String url, JSONObject params,
                                        JSONObject options, MRNModuleCallback callback) {
        LogUtils.e("my", "url: " + url);
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailResult("EMPTY_URL", new Throwable("url can't be empty"), new JSONObject());
            }
            return;
        }
        if (!url.startsWith(PROTOCOL_HTTP) && !url.startsWith(PROTOCOL_HTTPS)) {
            JSONObject object = new JSONObject();
            try {
                if (null != options) {
                    // Options are checked for Boolean, then String, then Number; numbers are
                    // stored as doubles, and other value types are dropped.
                    Iterator iterator = options.keys();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            Object value = options.get(key);
                            if (value instanceof Boolean) {
                                object.put(key, options.optBoolean(key));
                            } else if (value instanceof String) {
                                object.put(key, options.optString(key));
                            } else if (value instanceof Number) {
                                object.put(key, options.optDouble(key));
                            }
                        }
                    }
                }
                object.put(ACTION, Intent.ACTION_VIEW);
                object.put(CATEGORY, Intent.CATEGORY_DEFAULT);
                // Every params entry goes into the query string, including requestCode, before
                // requestCode is also lifted into the request below.
                String uri = getParamsString(url, params);
                object.put(URI, uri);
                // getString coerces numbers, so both "3" and 3 give 3 through parseInt. A
                // non-numeric string such as "abc" keeps the default of 1.
                if (null != params && params.has("requestCode")) {
                    String s = null;
                    try {
                        s = params.getString("requestCode");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int requestCode = 1;
                    if (TextUtils.isEmpty(s)) {
                        requestCode = params.getInt("requestCode");
                    } else {
                        try {
                            requestCode = Integer.parseInt(s);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    object.put("requestCode", requestCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            processAction(currentActivity, context, object.toString(), callback);
        } else {
            String encodedStr = "";
            try {
                encodedStr = URLEncoder.encode(url, "UTF-8");
            } catch (Exception e) {
            }
            // Same wrapping as in openUrl: the encoded URL is appended to the web base URL and
            // routed again, and nothing is started when that base is empty.
            String knbUrl = AppProvider.instance().getKnbWebUrl();
            if (!TextUtils.isEmpty(knbUrl)) {
                openUrlWithResultCustom(currentActivity, context, knbUrl + encodedStr, params, options, callback);
            }
        }
    }

    /**
     * Sends the URL as the data of an ACTION_SENDTO intent with limitToPackage false, so no
     * package restriction is applied and apps outside this package can handle it.
     */
    public void sendMail(Activity currentActivity, Context context, String url) {
        JSONObject object = new JSONObject();
        try {
            object.put(ACTION, Intent.ACTION_SENDTO);
            object.put(CATEGORY, Intent.CATEGORY_DEFAULT);
            object.put(URI, url);
            object.put("limitToPackage", false);

            // Case-insensitive, so "BODY=" also matches. Only the first body parameter is taken,
            // up to the next '&'.
            Pattern pattern = Pattern.compile("[?&]body=([^&]+)", Pattern.CASE_INSENSITIVE);

            Matcher matcher = pattern.matcher(url);
            if(matcher.find()){
                String body = matcher.group(1);
                Map<String, Object> args = new HashMap<>();
                // Example: "?subject=Hi&body=Hello%20there" puts "Hello there" into EXTRA_TEXT.
                // The Gson round trip turns the map into the JSONObject that EXTRA_ARGS expects.
                args.put(Intent.EXTRA_TEXT, Uri.decode(body));
                object.put(EXTRA_ARGS, new JSONObject(new Gson().toJson(args)));
            }
        } catch (Throwable e) {
            MRNLogan.babel("mrn_setResult_error", e);
        }
        processAction(currentActivity, context, object.toString());
    }

    /**
     * Appends each option as an encoded key=value pair, choosing '?' or '&' from the URL's current
     * shape. A null URL gives "", and null or empty options return the URL unchanged.
     */
    private String getParamsString(String url, JSONObject options) {
        if (url == null) return "";
        if (options == null) return url;
        StringBuilder sb = new StringBuilder();
        for (Iterator it = options.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            // Values go through String.valueOf, so nested objects are sent as their JSON text.
            // Uri.encode turns a space into %20.
            sb.append(String.format("%s=%s&", Uri.encode(key), Uri.encode(String.valueOf(options.opt(key)))));
        }
        String result = sb.toString();
        if (!TextUtils.isEmpty(result)) {
            // Examples with {a:"b c"}: "page" becomes "page?a=b%20c", "page?" becomes
            // "page?a=b%20c", and "page?x=1" becomes "page?x=1&a=b%20c". The substring drops the
            // trailing '&'.
            if (!url.contains("?")) {
                result = "?" + result.substring(0, result.length() - 1);
            } else {
                if (url.endsWith("?")) {
                    result = result.substring(0, result.length() - 1);
                } else {
                    result = "&" + result.substring(0, result.length() - 1);
                }
            }
        }
        return url + result;
    }

    /**
     * The argument is passed through as a raw JSON request, so the caller controls every key,
     * including the pseudo actions and rootTag.
     */
    public void go(Activity currentActivity, Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        processAction(currentActivity, context, url);
    }


    @Override
    public void onHostResume() {
        // Lifecycle events carry no intent and zero request and result codes.
        notifyJs("onHostResume", null, 0, 0);
    }

    @Override
    public void onHostPause() {
        notifyJs("onHostPause", null, 0, 0);
    }

    @Override
    public void onHostDestroy() {
        notifyJs("onHostDestroy", null, 0, 0);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only this callback passes a real intent and codes on to notifyJs.
        notifyJs("onActivityResult", data, requestCode, resultCode);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Uses the activity as the context too, so a null activity fails the context check.
     */
    private void processAction(Activity currentActivity, String data) {
        processAction(currentActivity, currentActivity, data);
    }

    private void processAction(Activity currentActivity, final Context mContext, final String data) {
        processAction(currentActivity, mContext, data, null);
    }

    /**
     * All parsing and launching happens in a Runnable posted to the UI thread, so results reach
     * the callback asynchronously. Malformed JSON or a failure in a pseudo action ends in the
     * outer catch with E_JUMP_ACTIVITY.
     */
    private void processAction(final Activity currentActivity, final Context mContext, final String data, final MRNModuleCallback callback) {

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    if (callback != null) {
                        callback.onFailResult("E_CONTEXT", new Throwable("context is not ready"), null);
                    }
                    return;
                }
                if (TextUtils.isEmpty(data)) {
                    if (callback != null) {
                        callback.onFailResult("E_DATA", new Throwable("data is empty"), null);
                    }
                    return;
                }
                try {
                    JSONObject rawObject = new JSONObject(data);
                    String action = rawObject.optString(ACTION);
                    String category = rawObject.optString(CATEGORY);
                    String className = rawObject.optString(CLASS_NAME);
                    String packageName = rawObject.optString(PACKAGE_NAME);
                    String uri = rawObject.optString(URI);
                    String type = rawObject.optString(TYPE);

                    JSONObject extraAgrs = rawObject.optJSONObject(EXTRA_ARGS);
                    JSONObject extraUris = rawObject.optJSONObject(EXTRA_URI);

                    // Defaults when a key is absent: request code 1, RESULT_OK, no present
                    // animation, launched for result, and limited to a package.
                    int requestCode = rawObject.optInt("requestCode", 1);
                    int resultCode = rawObject.optInt("resultCode", Activity.RESULT_OK);
                    boolean isPresent = rawObject.optBoolean("isPresent", false);
                    boolean isForResult = rawObject.optBoolean("isForResult", true);

                    boolean limitToPackage = rawObject.optBoolean("limitToPackage", true);
                    Intent mIntent = new Intent();
                    if (!TextUtils.isEmpty(action)) {
                        mIntent.setAction(action);
                    }
                    if (!TextUtils.isEmpty(category)) {
                        mIntent.addCategory(category);
                    }
                    // With limitToPackage, the given packageName is used, or the context's own
                    // package when none is given; this narrows which apps can resolve the intent.
                    if (limitToPackage) {
                        if (!TextUtils.isEmpty(packageName)) {
                            mIntent.setPackage(packageName);
                        } else {
                            mIntent.setPackage(mContext.getPackageName());
                        }
                    }
                    // An explicit class name makes the intent target one component, within
                    // packageName if given, or else within the context's package.
                    if (!TextUtils.isEmpty(className)) {
                        if (!TextUtils.isEmpty(packageName)) {
                            mIntent.setClassName(packageName, className);
                        } else {
                            mIntent.setClassName(mContext, className);
                        }
                    }
                    if (!TextUtils.isEmpty(type)) {
                        mIntent.setType(type);
                    }
                    // setData clears a type and setType clears data, so when both exist they must
                    // be set together with setDataAndType.
                    if (!TextUtils.isEmpty(uri)) {
                        Uri.Builder uriBuilder = Uri.parse(uri).buildUpon();
                        if (uriBuilder != null && !TextUtils.isEmpty(type)) {
                            mIntent.setDataAndType(uriBuilder.build(), type);
                        } else if (uriBuilder != null) {
                            mIntent.setData(uriBuilder.build());
                        }
                    }
                    if (extraUris != null) {
                        Iterator iterator = extraUris.keys();
                        if (iterator != null) {
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                if (!TextUtils.isEmpty(key)) {
                                    // Each extraUri value is parsed into a Uri and stored as a
                                    // Parcelable extra under its key.
                                    Uri.Builder uriBuilder = Uri.parse(extraUris.optString(key)).buildUpon();
                                    if (uriBuilder != null) {
                                        mIntent.putExtra(key, uriBuilder.build());
                                    }
                                }
                            }
                        }
                    }
                    if (extraAgrs != null) {
                        Iterator iterator = extraAgrs.keys();
                        if (iterator != null) {
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                if (!TextUtils.isEmpty(key)) {
                                    Object value = extraAgrs.opt(key);
                                    // Strings, numbers and booleans are Serializable and kept.
                                    // Nested JSONObject and JSONArray values are not, and are
                                    // skipped.
                                    if (value instanceof Serializable) {
                                        mIntent.putExtra(key, (Serializable) value);
                                    }
                                }
                            }
                        }
                    }
                    // Pseudo actions are checked before any launch and need a current activity.
                    // Without one, they fall through to the launch branch with that action string.
                    if (TextUtils.equals(action, MRN_ACTION_BACK_PRESSED) && currentActivity != null) {
                        currentActivity.finish();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(ACTION, action);
                        if (callback != null) {
                            callback.onSuccessResult(jsonObject);
                        }
                    } else if (TextUtils.equals(action, MRN_ACTION_SET_RESULT) && currentActivity != null) {
                        // The intent built above, with its extras, becomes the result data
                        // delivered to the caller of this activity.
                        currentActivity.setResult(resultCode, mIntent);
                        currentActivity.finish();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(ACTION, action);
                        if (callback != null) {
                            callback.onSuccessResult(jsonObject);
                        }
                    } else if (TextUtils.equals(action, MRN_ACTION_CLOSE_WITH_ROOTTAG) && rawObject.has("rootTag") && currentActivity != null) {
                        int rootTag = rawObject.optInt("rootTag");
                        MRNUtils.finishActivityWithRootTag(rootTag);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(ACTION, action);
                        jsonObject.put("rootTag", rootTag);
                        if (callback != null) {
                            callback.onSuccessResult(jsonObject);
                        }
                    } else {
                        try {
                            String currentPackageName = mContext.getPackageName();
                            // Resolves the intent against the package manager to learn the target
                            // package. If nothing matches, the target stays "" and counts as a
                            // different package.
                            ComponentName componentName = mIntent.resolveActivity(mContext.getPackageManager());
                            String targetPackageName = "";
                            if (componentName != null) {
                                targetPackageName = componentName.getPackageName();
                            }
                            // Starting from a non-activity context requires NEW_TASK, and a target
                            // in another package is also put in a new task.
                            if (currentActivity == null || !(currentPackageName.equals(targetPackageName))) {
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            // At launch, limitToPackage pins the intent to the context's own
                            // package, replacing any packageName set earlier.
                            if (limitToPackage) {
                                mIntent.setPackage(currentPackageName);
                            }
                            // A for-result launch needs an activity to receive onActivityResult,
                            // so without one nothing is started and E_START_ACTIVITY_FOR_RESULT is
                            // reported.
                            if (isForResult) {
                                if (currentActivity == null) {
                                    if (callback != null) {
                                        callback.onFailResult("E_START_ACTIVITY_FOR_RESULT", new Throwable("currentActivity == null"), null);
                                    }
                                } else {
                                    currentActivity.startActivityForResult(mIntent, requestCode, null);
                                }
                            } else {
                                if (currentActivity == null) {
                                    mContext.startActivity(mIntent);
                                } else {
                                    currentActivity.startActivity(mIntent);
                                }
                            }
                            //present 模态样式的特殊处理下
                            if (isPresent && currentActivity != null) {
                                currentActivity.overridePendingTransition(R.anim.mrn_activity_open_present, -1);
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(ACTION, "startActivity");
                            if (callback != null) {
                                callback.onSuccessResult(jsonObject);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            if (callback != null) {
                                callback.onFailResult("E_JUMP_ACTIVITY", t, null);
                            }
                        }
                    }
                } catch (Throwable e) {
                    MRNLogan.babel("mrn_handlemessage_json_parse_error", e);
                    if (callback != null) {
                        callback.onFailResult("E_JUMP_ACTIVITY", e, null);
                    }
                }
            }
        });
    }

    /**
     * Copies the intent's data URI, its action and its primitive extras into a WritableMap. It
     * then wraps them with the lifecycle name and codes in a result map.
     */
    public void notifyJs(String lifecycle, final Intent data, int requestCode, int resultCode) {
        WritableMap rawData = Arguments.createMap();
        try {
            // Each part is checked for null separately, so a null intent yields an empty data map;
            // any error while reading extras is logged, and the keys copied so far are kept.
            if (data != null && data.getData() != null) {
                rawData.putString("uri", data.getData().buildUpon().toString());
            }
            if (data != null && !TextUtils.isEmpty(data.getAction())) {
                rawData.putString("action", data.getAction());
            }
            if (data != null && data.getExtras() != null) {
                for (String key : data.getExtras().keySet()) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    Object value = data.getExtras().get(key);
                    // WritableMap has no long type, so Long and Float are widened to double (for
                    // example, 5000000000L becomes 5.0E9), while Short is widened to int. Other
                    // extra types are skipped.
                    if (value instanceof Integer) {
                        rawData.putInt(key, (Integer) value);
                    } else if (value instanceof Double) {
                        rawData.putDouble(key, (Double) value);
                    } else if (value instanceof Float) {
                        rawData.putDouble(key, (Float) value);
                    } else if (value instanceof Long) {
                        rawData.putDouble(key, (Long) value);
                    } else if (value instanceof String) {
                        rawData.putString(key, (String) value);
                    } else if (value instanceof Short) {
                        rawData.putInt(key, (Short) value);
                    } else if (value instanceof Boolean) {
                        rawData.putBoolean(key, (Boolean) value);
                    }
                }
            }
        } catch (Throwable t) {
            MRNLogan.babel("mrn_notifyJs_error", t);
        }
        WritableMap result = Arguments.createMap();
        result.putString("lifecycle", lifecycle);
        result.putMap("data", rawData);
        result.putInt("requestCode", requestCode);
        result.putInt("resultCode", resultCode);
    }

    private boolean isSupportedScheme(String url) {
        return true;
    }
}
