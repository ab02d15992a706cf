/*
 * Exposes page-level binding calls to Picasso scripts under the module name Pbinding, keeping one
 * bindingx.core.a instance per host id in binderCoreMap. prepareInternal builds a host's instance
 * lazily from createPlatformManager, whose view finder, view updater and unit converter all close
 * over that host, and hands it six event-type names, each with a factory for its handler. prepare,
 * bind, unbind and unbindAll run their work on one background HandlerThread, so their tasks
 * execute in the order they were queued; bind alone makes its caller wait, up to two seconds, for
 * the binding's result string. Debug interceptors sit in a second map keyed by host id and event
 * type, and unbindAll tears them down together with the host's core.
 */
package com.dianping.ppbind;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.bindingx.core.internal.s;
import com.dianping.jscore.Value;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.dianping.picassocontroller.widget.BaseBounceView;
import com.dianping.ppbind.internal.ViewPropertyUpdater;
import com.dianping.xpbinderagent.XpbInnerViewProvider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面级别的binding Module
 */
@PCSBModule(name = "Pbinding")
@Keep
public class BindingModule {

    static {
        com.meituan.android.paladin.b.a("410d0ef19d5637c2e2588604dd22fa59");
    }

    /**
     * Argument wrapper received by bind and unbind; only its args string is read.
     */
    @PCSModel
    @Keep
    public static class BindArgument {
        /**
         * JSON object text describing one binding; bind and unbind parse it with JSONObject and
         * convert it to a Map with Gson, so nested objects arrive as Maps, arrays as Lists and
         * numbers as Doubles. The keys read in this class are eventType and props; text that is
         * not a JSON object throws, and the calling task catches it.
         */
        public String args;
    }

    /**
     * Token that findViewBy resolves to the current Activity's view with the resource id named
     * pagecontainer_recyclerview, and only when that view is a RecyclerView.
     */
    private final String SheildTag = "PModuleContainer";

    /**
     * Created on the first executeAsynchronously call and reused afterwards; tasks posted to it
     * run one at a time, in posting order, on its looper thread.
     */
    WorkerThread2 mWorkerThread = null;
    /**
     * Keyed by PicassoHost.getHostId(); prepareInternal fills it and unbindAll removes a host's
     * entry. The synchronized wrapper matters because getComputedStyle and the view finder read it
     * on the calling thread while queued tasks use it on the worker thread.
     */
    Map<String, com.alibaba.android.bindingx.core.a> binderCoreMap = Collections.synchronizedMap(new HashMap<String, com.alibaba.android.bindingx.core.a>());
    /**
     * Debug interceptors keyed as hostId + "_" + eventType, at most one per key. It is a plain
     * HashMap and is touched only inside tasks on the worker thread: bind's task through
     * resetInterceptor, and unbindAll's task.
     */
    Map<String, com.alibaba.android.bindingx.core.b.a> interceptors = new HashMap<>();

    /**
     * Builds the host's core at most once. If binderCoreMap already holds the host id, nothing
     * happens, so repeated prepare, bind or getComputedStyle calls reuse it. Being synchronized,
     * two callers cannot both see the entry missing and create two cores for one host. A null host
     * is ignored.
     */
    private synchronized void prepareInternal(final PicassoHost host) {
        if (host == null) {
            return;
        }
        if (binderCoreMap.get(host.getHostId()) == null) {
            com.alibaba.android.bindingx.core.e platform = createPlatformManager(host);
            final com.alibaba.android.bindingx.core.a coreImpl = new com.alibaba.android.bindingx.core.a(platform);
            // Each event-type name is handed to coreImpl.a with a factory: scroll, input,
            // pagechanged, update, watch and extend build ScrollEventHandler,
            // EditTextInputHandler, ViewPagerEventHandler, ViewUpdateEventHandler,
            // NoopEventHandler and ViewPagerScrollEventHandler respectively. Each createWith casts
            // scope to Context and platform to bindingx.core.e before calling create.
            coreImpl.a("scroll", new com.alibaba.android.bindingx.core.a.b() {
                @Override
                public Object createWith(@NonNull Object scope, @NonNull Object platform, Object[] config) {
                    return create((Context) scope, (com.alibaba.android.bindingx.core.e) platform, config);
                }

                public com.alibaba.android.bindingx.core.c create(@NonNull Context ctx, @NonNull com.alibaba.android.bindingx.core.e platformManager, Object... config) {
                    return new ScrollEventHandler(ctx, platformManager, config);
                }
            });

            coreImpl.a("input", new com.alibaba.android.bindingx.core.a.b() {
                @Override
                public Object createWith(@NonNull Object scope, @NonNull Object platform, Object[] config) {
                    return create((Context) scope, (com.alibaba.android.bindingx.core.e) platform, config);
                }

                public com.alibaba.android.bindingx.core.c create(@NonNull Context ctx, @NonNull com.alibaba.android.bindingx.core.e platformManager, Object... config) {
                    return new EditTextInputHandler(ctx, platformManager, config);
                }
            });
            coreImpl.a("pagechanged", new com.alibaba.android.bindingx.core.a.b() {
                @Override
                public Object createWith(@NonNull Object scope, @NonNull Object platform, Object[] config) {
                    return create((Context) scope, (com.alibaba.android.bindingx.core.e) platform, config);
                }

                public com.alibaba.android.bindingx.core.c create(@NonNull Context ctx, @NonNull com.alibaba.android.bindingx.core.e platformManager, Object... config) {
                    return new ViewPagerEventHandler(ctx, platformManager, config);
                }
            });
            coreImpl.a("update", new com.alibaba.android.bindingx.core.a.b() {
                @Override
                public Object createWith(@NonNull Object scope, @NonNull Object platform, Object[] config) {
                    return create((Context) scope, (com.alibaba.android.bindingx.core.e) platform, config);
                }

                public com.alibaba.android.bindingx.core.c create(@NonNull Context ctx, @NonNull com.alibaba.android.bindingx.core.e platformManager, Object... config) {
                    return new ViewUpdateEventHandler(ctx, platformManager, config);
                }
            });
            coreImpl.a("watch", new com.alibaba.android.bindingx.core.a.b() {
                @Override
                public Object createWith(@NonNull Object scope, @NonNull Object platform, Object[] config) {
                    return create((Context) scope, (com.alibaba.android.bindingx.core.e) platform, config);
                }

                public com.alibaba.android.bindingx.core.c create(@NonNull Context ctx, @NonNull com.alibaba.android.bindingx.core.e platformManager, Object... config) {
                    return new NoopEventHandler(ctx, platformManager, config);
                }
            });
            coreImpl.a("extend", new com.alibaba.android.bindingx.core.a.b() {
                @Override
                public Object createWith(@NonNull Object scope, @NonNull Object platform, Object[] config) {
                    return create((Context) scope, (com.alibaba.android.bindingx.core.e) platform, config);
                }

                public com.alibaba.android.bindingx.core.c create(@NonNull Context ctx, @NonNull com.alibaba.android.bindingx.core.e platformManager, Object... config) {
                    return new ViewPagerScrollEventHandler(ctx, platformManager, config);
                }
            });
            // Stored only after all six factories are attached, so any reader of binderCoreMap
            // gets a fully configured core.
            binderCoreMap.put(host.getHostId(), coreImpl);
        }
    }

    /**
     * Keeps the debug interceptor for this host and event type in step with the binding arguments.
     * Without a debug key it removes any existing interceptor and the on-screen debug label. With
     * one, it installs a single interceptor per key. host.getContext() is cast to Activity without
     * a check.
     */
    private void resetInterceptor(final PicassoHost host, Map argObj) {
        Log.e("MJJ", argObj.size() + "");
        // For host id 7 and eventType scroll the key is 7_scroll; a missing eventType gives
        // 7_null.
        String key = host.getHostId() + "_" + argObj.get("eventType");
        if (!isDebug(argObj)) {//非debug模式
            com.alibaba.android.bindingx.core.b.a interceptor = interceptors.get(key);
            if (interceptor != null) {
                com.alibaba.android.bindingx.core.b.a().b(interceptor);
                interceptors.remove(key);
            }
            final Activity activity = (Activity) host.getContext();
            if (activity != null) {
                // Removing the label is posted to the UI thread because this method runs inside a
                // worker-thread task.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
                        // The label is found by the xpb_debug tag, the same tag the interceptor
                        // gives the label it creates.
                        TextView debugView = (TextView) rootView.findViewWithTag("xpb_debug");
                        if (debugView != null) {
                            rootView.removeView(debugView);
                        }
                    }
                });
            }
            return;
        }
        // Debug mode with an interceptor already installed for this key: the earlier one keeps
        // serving, so binding again neither stacks interceptors nor adds labels.
        if (interceptors.get(key) != null) {//本次已经处理过，不在处理
            return;
        }

        // The interceptor's a(...) only mirrors the latest property update into the debug label,
        // showing args[0] as the tag, and returns false in every case.
        com.alibaba.android.bindingx.core.b.a interceptor = new com.alibaba.android.bindingx.core.b.a() {
            @Override
            public boolean a(@Nullable View targetView, @NonNull final String propertyName, @NonNull final Object propertyValue, @NonNull final com.alibaba.android.bindingx.core.e.b converter, @NonNull Map<String, Object> resultMap, final Object... args) {
                final Activity activity = (Activity) host.getContext();
                // Only the presence of a debug key in resultMap counts, not its value, so debug
                // set to false still shows the label.
                final boolean debug = resultMap.containsKey("debug");
                Log.e("MJJ", "BindingXPropertyInterceptor =" + this.toString());
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
                            TextView debugView = (TextView) rootView.findViewWithTag("xpb_debug");
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("propertyName:").append(propertyName).append("\n");
                            stringBuilder.append("propertyValue:").append(propertyValue.toString()).append("\n");
                            stringBuilder.append("tag:").append(args[0]);
                            if (debug) {//只有明确开debug模式才会输出
                                // The first update adds a new label to the decor view; later
                                // updates only replace its text.
                                if (debugView == null) {
                                    TextView debugView2 = new TextView(host.getContext());
                                    debugView2.setText(stringBuilder.toString());
                                    debugView2.setTag("xpb_debug");
                                    debugView2.setTextSize(12);
                                    // #A0000000 is black at alpha 0xA0, that is 160 of 255, which
                                    // gives the white text a translucent dark box.
                                    debugView2.setBackgroundColor(Color.parseColor("#A0000000"));
                                    debugView2.setTextColor(Color.WHITE);
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                    // The 100 is in web units; the converter passed to the
                                    // interceptor turns it into pixels, which places the label
                                    // that far below the top of the decor view.
                                    layoutParams.topMargin = (int) converter.webToNative(100);
                                    debugView2.setLayoutParams(layoutParams);
                                    rootView.addView(debugView2);
                                } else {
                                    debugView.setText(stringBuilder.toString());
                                }
                            }
                        }
                    });
                }
                return false;
            }
        };
        // The same instance is kept in interceptors so that resetInterceptor and unbindAll can
        // later hand exactly it to b.a().b(...).
        com.alibaba.android.bindingx.core.b.a().a(interceptor);
        interceptors.put(key, interceptor);
    }

    /**
     * Returns true when any map in argObj's props list has a config map containing a debug key,
     * whatever its value. For {"props":[{"config":{"debug":false}}]} it returns true. A missing
     * props list gives false, and elements that are not maps are skipped.
     */
    private boolean isDebug(Map argObj) {
        try {
            List<Object> properties = (List<Object>) argObj.get("props");
            if (properties != null) {
                for (Object property : properties) {
                    if (property instanceof Map) {
                        Map config = (Map) ((Map) property).get("config");
                        if (config != null && config.containsKey("debug")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A props value that is not a List, or a config that is not a Map, throws
            // ClassCastException and ends up here, counting as not debug.
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 准备Binding资源
     */
    @PCSBMethod(name = "prepare")
    @Keep
    public void prepare(final PicassoHost host, Map<String, Object> args) {
        // Only queues prepareInternal on the worker thread and returns at once; bind also prepares
        // the host, so calling prepare first is optional.
        executeAsynchronously(new Runnable() {
            @Override
            public void run() {
                prepareInternal(host);
            }
        });

    }

    /**
     * 开始建立某个binding
     */
    @PCSBMethod(name = "bind")
    @Keep
    public Value bind(final PicassoHost host, final BindArgument args, final PicassoCallback callback) {
        // Runs the binding on the worker thread while the caller waits on the latch for up to 2000
        // ms. It returns a Value holding the string from coreImpl.a, an empty string when the host
        // has no core, or null when the task threw or had added nothing before the wait ended.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final List<String> results = new ArrayList<>(2);
        executeAsynchronously(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("MJJ", "bind");
                    prepareInternal(host);
                    Map<String, Object> obj = new HashMap<String, Object>();
                    // JSONObject rejects text that is not a JSON object; Gson then turns the same
                    // text into the HashMap that both resetInterceptor and the core receive.
                    JSONObject argObj = new JSONObject(args.args);
                    obj = new Gson().fromJson(argObj.toString(), obj.getClass());
                    com.alibaba.android.bindingx.core.a coreImpl = binderCoreMap.get(host.getHostId());
                    resetInterceptor(host, obj);//检查拦截器，如果设置了debug则打印属性变化
                    if (coreImpl != null) {
                        // The callback wraps each Map result from the core in a JSONObject and
                        // passes it to the script's PicassoCallback.
                        String result = coreImpl.a(host.getContext(), null, obj, new com.alibaba.android.bindingx.core.a.a_2() {
                            @Override
                            public void callback(Object objResult) {
                                callback.onAction(new JSONObject((Map<String, Object>) objResult));
                            }
                        });
                        results.add(result);
                    } else {
                        results.add("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Counting down in finally releases the caller even when parsing or binding
                    // throws, so a failed bind returns as soon as its task ends rather than after
                    // the full 2000 ms.
                    countDownLatch.countDown();
                }
            }
        });
        try {
            // A timeout or interruption is ignored and the result list is read as it stands; the
            // script call stays blocked for as long as this wait lasts.
            countDownLatch.await(2000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {

        }
        String r = null;
        if (results.size() > 0) {
            r = results.get(0);
        }
        Log.e("MJJ", String.valueOf(r));
        return new Value(r);
    }

    /**
     * 解除某个binding
     */
    @PCSBMethod(name = "unbind")
    @Keep
    public void unbind(final PicassoHost host, final BindArgument args) {
        // Queued behind earlier tasks, so an unbind issued right after bind runs after that bind's
        // task. A host without a core is left untouched, and unparseable args are only logged.
        executeAsynchronously(new Runnable() {
            @Override
            public void run() {
                if (binderCoreMap == null) {
                    return;
                }
                // The host's core is kept, so its other bindings stay reachable by unbindAll.
                com.alibaba.android.bindingx.core.a coreImpl = binderCoreMap.get(host.getHostId());
                if (coreImpl != null) {
                    try {
                        Map<String, Object> obj = new HashMap<String, Object>();
                        JSONObject argObj = new JSONObject(args.args);
                        obj = new Gson().fromJson(argObj.toString(), obj.getClass());
                        coreImpl.a(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 解除当前host的所有binding
     */
    @PCSBMethod(name = "unbindAll")
    @Keep
    public void unbindAll(final PicassoHost host) {
        // Queued behind any pending bind or unbind, this drops the host's core and every debug
        // interceptor whose key belongs to the host.
        executeAsynchronously(new Runnable() {
            @Override
            public void run() {
                if (binderCoreMap == null) {
                    return;
                }
                // The host's core is removed; a host without a core is left as is.
                com.alibaba.android.bindingx.core.a coreImpl = binderCoreMap.remove(host.getHostId());
                if (coreImpl != null) {
                    // b() runs only on a core that was still in the map, so a second unbindAll for
                    // the same host does not reach any core.
                    coreImpl.b();
                }
                // Entries are removed through the iterator, which avoids a
                // ConcurrentModificationException while the map is being walked.
                Iterator<Map.Entry<String, com.alibaba.android.bindingx.core.b.a>> it = interceptors.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, com.alibaba.android.bindingx.core.b.a> entry = it.next();
                    // The trailing underscore keeps ids apart: for host id 7, key 7_scroll matches
                    // but 70_scroll does not.
                    if (entry.getKey().startsWith(host.getHostId() + "_")) {
                        com.alibaba.android.bindingx.core.b.a().b(entry.getValue());
                        it.remove();
                    }
                }
            }
        });
    }

    @PCSBMethod(name = "supportFeatures")
    @Keep
    public Value supportFeatures() {
        // A fixed, comma-separated list that does not depend on the host or on which factories
        // prepareInternal attaches.
        return new Value("pan,orientation,timing,scroll");
    }

    @PCSBMethod(name = "getComputedStyle")
    @Keep
    public Value getComputedStyle(PicassoHost host, String tag) {
        // Unlike the queued calls, this runs on the calling thread, so it may create the host's
        // core synchronously before reading it.
        prepareInternal(host);
        JSONObject result = new JSONObject();
        com.alibaba.android.bindingx.core.a coreImpl = binderCoreMap.get(host.getHostId());

        // An empty Value means no core or no platform; an empty JSON object means the tag matched
        // no view.
        if (coreImpl == null) {
            return new Value();
        }
        com.alibaba.android.bindingx.core.e platform = coreImpl.a();
        if (platform == null) {
            return new Value();
        }
        com.alibaba.android.bindingx.core.e.b converter = platform.a();
        com.alibaba.android.bindingx.core.e.c contextUtils = platform.b();
        View view = contextUtils.findViewBy(tag);

        if (view == null) {
            return new Value(result);
        }

        try {
            // Translations go from pixels to web units through the converter, and View's rotations
            // in degrees pass through s.a. Scale and alpha are reported as the view's raw values.
            result.put("translateX", converter.nativeToWeb(view.getTranslationX()));
            result.put("translateY", converter.nativeToWeb(view.getTranslationY()));
            result.put("rotateX", s.a(view.getRotationX()));
            result.put("rotateY", s.a(view.getRotationY()));
            result.put("rotateZ", s.a(view.getRotation()));
            result.put("scaleX", view.getScaleX());
            result.put("scaleY", view.getScaleY());
            result.put("opacity", view.getAlpha());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 有背景时背景色固定按黑色返回
        if (view.getBackground() != null) {
            // Any non-null background reports fixed black: alpha 255/255 = 1.0 gives
            // rgba(0,0,0,1.000000), whatever the drawable really is.
            int bgColor = Color.BLACK;
            double alpha = Color.alpha(bgColor) / (double) 255;
            int red = Color.red(bgColor);
            int green = Color.green(bgColor);
            int blue = Color.blue(bgColor);
            try {
                // Locale.US keeps the decimal separator a dot, so a locale that uses commas cannot
                // change the rgba string.
                result.put("background-color", String.format(Locale.US, "rgba(%d,%d,%d,%f)", red, green, blue, alpha));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The text color is split into channels the same way. For 0x80FF0000, alpha is
            // 128/255, and since %f prints six decimals the result is rgba(255,0,0,0.501961).
            int textColor = textView.getCurrentTextColor();
            double alpha = Color.alpha(textColor) / (double) 255;
            int red = Color.red(textColor);
            int green = Color.green(textColor);
            int blue = Color.blue(textColor);
            try {
                result.put("color", String.format(Locale.US, "rgba(%d,%d,%d,%f)", red, green, blue, alpha));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new Value(result);
    }


    private com.alibaba.android.bindingx.core.e createPlatformManager(final PicassoHost host) {
        // Builds the platform object for one host by chaining the host id, a view finder, a view
        // updater and a unit converter onto the builder, then calling its final a(). Every part
        // captures host, so a platform built here serves only that host.
        return new com.alibaba.android.bindingx.core.e.a()
                .a(host.getHostId())
                .a(new com.alibaba.android.bindingx.core.e.c() {
                    @Nullable
                    @Override
                    public View findViewBy(String token, Object... instanceIds) {
                        try {
                            boolean useInner = false;
                            String anchorId = null;
                            if (null != instanceIds && instanceIds.length > 0) {
                                for (Object instanceId : instanceIds) {
                                    if (instanceId instanceof Boolean) {//是否使用innerView
                                        useInner = (boolean) instanceId;
                                    } else if (instanceId instanceof String) {//是否指定了anchor的tag
                                        anchorId = (String) instanceId;
                                    }
                                }
                            }
                            // After trimming, " header " and "header" resolve as the same token,
                            // and the core sees them as the same token.
                            token = token.trim();
                            View componentView = null;
                            com.alibaba.android.bindingx.core.a coreImpl = binderCoreMap.get(host.getHostId());
                            if (coreImpl != null) {
                                componentView = coreImpl.a(host.getHostId(), token);
                            }
                            if (componentView == null) {
                                // For binder_customer.header the name is binder_customer and the
                                // tag is header. A token such as binder_customer. splits into one
                                // element, so reading index 1 throws and the outer catch returns
                                // null.
                                if (token.contains(".")) {
                                    String name = token.split("\\.")[0];
                                    String tag = token.split("\\.")[1];
                                    if (name != null && name.equals("binder_customer")) {
                                        if (host instanceof CustomViewFinder) {
                                            componentView = ((CustomViewFinder) host).findCustomView(tag, instanceIds);
                                        }
                                    }
                                }
                                if (componentView == null && token.equals(SheildTag) && host.getContext() instanceof Activity) {//如果是SheildTag，则找当前的activity的RecyclerView
                                    // The id is looked up by resource name in the application's
                                    // package; getIdentifier gives 0 when no such resource exists,
                                    // and the view found is kept only if it is a RecyclerView.
                                    int id = host.getContext().getResources().getIdentifier("pagecontainer_recyclerview", "id", host.getContext().getApplicationContext().getPackageName());
                                    Activity a = (Activity) (host.getContext());
                                    componentView = a.findViewById(id);
                                    if (!(componentView instanceof RecyclerView)) {
                                        componentView = null;
                                    }
                                }
                                if (componentView == null) {
                                    //先从picasso按tag查找
                                    if (host instanceof PicassoViewController) {
                                        // Without an anchor, the token is searched in the host's
                                        // own Picasso view. With one, the anchor string must parse
                                        // as an int naming another Picasso view; a non-numeric
                                        // anchor is caught just below and leaves the view null.
                                        if (TextUtils.isEmpty(anchorId)) {
                                            componentView = ((PicassoViewController) host).getPicassoView().viewWithTag(token);
                                        } else {//需要获取Anchor控件
                                            try {
                                                int anchor = Integer.parseInt(anchorId);
                                                componentView = ((PicassoViewController) host).findPicassoView(anchor).viewWithTag(token);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                if (componentView == null) {
                                    com.alibaba.android.bindingx.core.d.c("can not find the view with tag:" + token);
                                } else {
                                    com.alibaba.android.bindingx.core.d.c("find the view with tag:" + token);
                                }
                                // Only views found by these fallbacks reach coreImpl.a(hostId,
                                // token, view); a view returned by the first core lookup is not
                                // passed again.
                                if (componentView != null && coreImpl != null) {
                                    coreImpl.a(host.getHostId(), token, componentView);
                                }
                            }
                            //获取InnerView
                            if (componentView != null && useInner) {
                                // Inner views are returned directly and skip the
                                // BindingViewResolver step below; a componentView of neither kind
                                // falls through to that step.
                                if (componentView instanceof BaseBounceView) {
                                    return ((BaseBounceView) componentView).getInnerView();
                                } else if (componentView instanceof XpbInnerViewProvider && ((XpbInnerViewProvider) componentView).getXpbInnerView() != null) {
                                    // getXpbInnerView() is null-checked before get() is called,
                                    // and whatever get() returns is cast to View.
                                    return (View) ((XpbInnerViewProvider) componentView).getXpbInnerView().get();
                                }
                            }
                            // A BindingViewResolver context can substitute another view for the
                            // found one, but it is never handed a null view.
                            return (componentView != null && host.getContext() instanceof BindingViewResolver) ? ((BindingViewResolver) (host.getContext())).resolveView(componentView) : componentView;
                        } catch (Exception e) {
                            com.alibaba.android.bindingx.core.d.a("findViewWithTag  error", e);
                        }
                        return null;
                    }
                })
                .a(new com.alibaba.android.bindingx.core.e.d() {
                    @Override
                    public void synchronouslyUpdateViewOnUIThread(@NonNull View view, @NonNull String propertyName, @NonNull Object value, @NonNull com.alibaba.android.bindingx.core.e.b converter, @NonNull Map<String, Object> option, Object... instanceIds) {
                        String anchorId = null;
                        if (null != instanceIds && instanceIds.length >= 1 && instanceIds[0] instanceof String) {
                            anchorId = (String) instanceIds[0];
                        }
                        if (host.getContext() instanceof Activity && !TextUtils.isEmpty(anchorId)) {
                            ViewPropertyUpdater.updateViewProperty(view, value, propertyName, converter, option, host);
                        }
                    }

                })
                .a(new com.alibaba.android.bindingx.core.e.b() {
                    @Override
                    public double webToNative(double w, Object... args) {
                        // Delegates to PicassoUtils.dip2px with the host context, narrowing w to
                        // float first.
                        return PicassoUtils.dip2px(host.getContext(), (float) w);
                    }

                    @Override
                    public double nativeToWeb(double n, Object... args) {
                        // The reverse direction, through PicassoUtils.px2dip, again narrowing n to
                        // float.
                        return PicassoUtils.px2dip(host.getContext(), (float) n);
                    }
                }).a();
    }

    /**
     * Creates the worker thread on first use and queues task on it; enqueue drops a null task.
     */
    private void executeAsynchronously(@Nullable Runnable task) {
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread2("binder-thread");
        }
        mWorkerThread.enqueue(task);
    }

    /**
     * A HandlerThread with its own Handler. Tasks posted through enqueue run in order on its
     * looper, and an Exception thrown by one task is caught without stopping the ones after it.
     */
    static class WorkerThread2 extends HandlerThread {
        private Handler handler;

        /**
         * start() must come before getLooper(), which returns null for a thread that has not
         * started and otherwise waits until the looper is ready.
         */
        WorkerThread2(String name) {
            super(name);
            //先启动
            start();
            //再建立handler
            handler = new Handler(getLooper());
        }

        void enqueue(final Runnable runnable) {
            // A task is silently dropped when it is null or when the thread is no longer alive,
            // for example after quit().
            if (null != runnable && null != handler && isAlive()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exceptions are handed to d.a instead of propagating, so a failing task
                        // does not end the looper thread.
                        try {
                            runnable.run();
                        } catch (Exception e) {
                            com.alibaba.android.bindingx.core.d.a("unexpected internal error", e);
                        }
                    }
                });
            }
        }

        @Override
        public boolean quit() {
            // Pending posted tasks are removed before quitting, so none of them runs afterwards.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            return super.quit();
        }
    }
}
