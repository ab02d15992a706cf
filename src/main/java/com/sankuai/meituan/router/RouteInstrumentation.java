package com.sankuai.meituan.router;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;
import android.text.TextUtils;

import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.meituan.arbiter.hook.DebugLogUtil;
import com.sankuai.meituan.arbiter.hook.MTInstrumentation;
import com.sankuai.meituan.arbiter.hook.Utils;
import com.sankuai.meituan.router.config.RouteConfig;
import com.sankuai.meituan.router.config.RouteConfigProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activity跳转拦截器,带参数处理，{@link RouteHandler}处理
 */
public final class RouteInstrumentation extends MTInstrumentation {
    /**
     * 冷启动标志，首个Activity创建后置为false
     */
    private volatile boolean coldLaunch = true;
    /**
     * Used by newActivity(ClassLoader, String, Intent), whose signature carries no context, to
     * resolve configs, read the package name and pass a context to handlers.
     */
    private volatile Context context;
    private volatile RouteConfigProvider configProvider;
    /**
     * Called for every intent that has data, in addition to any matching handler; its return value
     * never decides a redirect.
     */
    private volatile RouteHandler defaultHandler;

    static {
        com.meituan.android.paladin.Paladin.record("114a2ce8c097c3da2dafd76bbf14a7ef");
    }

    /**
     * Marker extra set once processIntent2 has handled an intent, so the next pass removes it
     * instead of rewriting the data a second time.
     */
    private final static String intentProcessedKey = RouteInstrumentation.class.getSimpleName() + "_intent_processed";

    private static HashMap<String, RouteHandler> routeTable = new HashMap<String, RouteHandler>();
    /**
     * Set before the handlers are loaded, so loading is tried only once, even when the service
     * lookup returns null.
     */
    private static boolean initialized = false;

    /**
     * @param context  上下文
     * @param provider 配置提供者
     * @param handler  每次路由都会回调的处理器，可为null
     */
    public RouteInstrumentation(Context context, RouteConfigProvider provider, RouteHandler handler) {
        this.context = context;
        this.configProvider = provider;
        this.defaultHandler = handler;
    }

    /**
     * @param context  上下文
     * @param provider 配置提供者
     */
    public RouteInstrumentation(Context context, RouteConfigProvider provider) {
        this(context, provider, null);
    }

    /**
     * Override the method {#execStartActivity(Context, IBinder, IBinder, Activity, Intent, int)}
     * in the superclass.
     */
    @Override
    public ActivityResult execStartActivity(Context who,
                                            IBinder contextThread, IBinder token, Activity target,
                                            Intent intent, int requestCode) {
        Utils.debugExecTimeBegin("HookedInstrumentation.execStartActivity");
        DebugLogUtil.d("execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode)");
        // The inner-jump tag makes the receiving newActivity(ClassLoader, String, Intent) skip its
        // own redirect logic, because this side has already made that decision.
        IntentFlags.setInnerJump(intent, true);
        // Stays true until the first activity is created through a newActivity overload.
        IntentFlags.setColdLaunch(intent, coldLaunch);
        Intent redirectIntent = null;
        // Config lookup, rewrite and redirect decision run as one step under the instance lock, so
        // concurrent launches on this instance do not interleave inside processIntent2 and the
        // handlers.
        synchronized (this) {
            RouteConfig config = resolveConfig(who, intent);
            processIntent2(who, intent, config);
            redirectIntent = buildRedirectIntent(who, intent, requestCode, null);
        }
        ActivityResult result;
        // A non-null redirect replaces the caller's intent entirely, with the original carried
        // inside it as an extra. It is tagged as an inner jump as well, so newActivity leaves it
        // alone.
        if (redirectIntent != null) {
            IntentFlags.setInnerJump(redirectIntent, true);
            // This six-argument form forwards to the superclass's options-taking overload with
            // null options.
            result = super.execStartActivity(who, contextThread, token, target, redirectIntent, requestCode, null);
        } else {
            result = super.execStartActivity(who, contextThread, token, target, intent, requestCode, null);
        }
        Utils.debugExecTimeEnd("HookedInstrumentation.execStartActivity");
        return result;
    }

    /**
     * Override the method {#execStartActivity(Context, IBinder, IBinder, Activity, Intent, int, Bundle)}
     * in the superclass.
     * <p>Android SDK version >= 16
     */
    @TargetApi(16)
    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
        // Same flow as the six-argument overload, except that the caller's options go both to the
        // handlers and to the launch.
        Utils.debugExecTimeBegin("HookedInstrumentation.execStartActivity");
        DebugLogUtil.d("execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle bundle)");
        IntentFlags.setInnerJump(intent, true);
        IntentFlags.setColdLaunch(intent, coldLaunch);
        Intent redirectIntent = null;
        synchronized (this) {
            RouteConfig config = resolveConfig(who, intent);
            processIntent2(who, intent, config);
            redirectIntent = buildRedirectIntent(who, intent, requestCode, options);
        }
        ActivityResult result;
        if (redirectIntent != null) {
            IntentFlags.setInnerJump(redirectIntent, true);
            result = super.execStartActivity(who, contextThread, token, target, redirectIntent, requestCode, options);
        } else {
            result = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        }
        Utils.debugExecTimeEnd("HookedInstrumentation.execStartActivity");
        return result;
    }

    @Override
    public Activity newActivity(Class<?> clazz, Context context, IBinder token, Application application, Intent intent, ActivityInfo info, CharSequence title, Activity parent, String id, Object lastNonConfigurationInstance) throws InstantiationException, IllegalAccessException {
        Utils.debugExecTimeBegin("HookedInstrumentation.newActivity");
        DebugLogUtil.d("newActivity(Class<?> clazz, Context context, IBinder token, Application application, Intent intent, ActivityInfo info, CharSequence title, Activity parent, String id, Object lastNonConfigurationInstance)");
        // Creation-side pass: the intent is rewritten but no redirect is built, so this overload
        // instantiates the requested class.
        IntentFlags.setColdLaunch(intent, coldLaunch);
        synchronized (this) {
            RouteConfig config = resolveConfig(context, intent);
            processIntent2(context, intent, config);
        }
        // Cleared after the first creation, so intents stamped later carry cold_launch=false.
        coldLaunch = false;
        Activity s = super.newActivity(clazz, context, token, application, intent, info, title, parent, id, lastNonConfigurationInstance);
        Utils.debugExecTimeEnd("HookedInstrumentation.newActivity");
        return s;
    }

    /**
     * Override the method {#newActivity(ClassLoader, String, Intent)} in the superclass.
     */
    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Utils.debugExecTimeBegin("HookedInstrumentation.newActivity");
        DebugLogUtil.d("newActivity(ClassLoader cl, String className, Intent intent)");
        IntentFlags.setColdLaunch(intent, coldLaunch);
        Activity s = null;
        // Snapshot taken before any rewrite. It is compared with the rewritten intent later to
        // detect changes and to recover the component the system chose.
        final Intent sourceIntent = new Intent(intent);
        //内部跳转的Intent不进行处理
        if (!IntentFlags.isInnerJump(intent)) {
            // Only intents not tagged by execStartActivity get here, for example ones started
            // outside this process; they get the full rewrite and redirect check.
            Intent i;
            synchronized (this) {
                RouteConfig config = resolveConfig(this.context, intent);
                processIntent2(this.context, intent, config);
                // No caller request code or options exist at creation time, so -1 and null are
                // passed to the handlers.
                i = buildRedirectIntent(this.context, intent, -1, null);
            }
            // Cleared here as well, because the redirect branch below returns before the later
            // reset.
            coldLaunch = false;
            if (i != null) {
                // Copy of the rewritten intent, stored under the same key buildRedirectIntent
                // uses. Its component is cleared first when it still names the system-chosen
                // target, so relaunching it resolves again.
                final Intent originIntent = new Intent(intent);
                ComponentName compoment = i.getComponent();
                if (compoment != null) {
                    clearMatchingComponent(originIntent, sourceIntent);
                    // The system has already chosen which activity to create, so the class is
                    // swapped by pointing the intent at the redirect target and instantiating that
                    // class instead of className.
                    intent.setComponent(compoment);
                    intent.putExtra(":k:i:e:o:i:", originIntent);
                    intent.putExtra(":k:i:r:", i.getStringExtra(":k:i:r:"));
                    return super.newActivity(cl, compoment.getClassName(), intent);
                }
            }
            // filterEquals ignores extras, so only a change to fields such as action, data,
            // package or component leads here; processIntent2 changes data, action and package.
            if (!sourceIntent.filterEquals(intent)) {
                // intent被改写后重新解析，目标Activity变化时转到加载页
                ComponentName configCompoment = sourceIntent.getComponent();
                // With the component cleared, resolution follows the rewritten data and action.
                // For example, a URI that now points at another page can resolve to an activity
                // other than configCompoment.
                clearMatchingComponent(intent, sourceIntent);
                ComponentName resolveCompoment = RouteResolver.resolveComponent(this.context, intent);
                // Only a resolved component that differs from the system's choice diverts to the
                // loading activity. A null resolution or the same component takes the else branch.
                if (resolveCompoment != null && !configCompoment.equals(resolveCompoment)) {
                    ComponentName loadingCompoment = new ComponentName(this.context.getPackageName(), ArbiterLoadingActivity.class.getName());
                    intent.setComponent(loadingCompoment);
                    Intent originIntent = new Intent(intent);
                    // The forwarded copy has no component, so when it is started again it is
                    // resolved from its rewritten fields.
                    originIntent.setComponent(null);
                    intent.putExtra("componentChanged", true);
                    intent.putExtra("originIntent", originIntent);
                    s = super.newActivity(cl, loadingCompoment.getClassName(), intent);
                } else {
                    // Restores the original component, cleared just above if it matched, before
                    // creating the class the system asked for.
                    intent.setComponent(configCompoment);
                    s = super.newActivity(cl, className, intent);
                }
            }
        }
        // s stays null for inner jumps and for rewrites that left the intent filter-equal, so
        // those paths create the requested class unchanged.
        coldLaunch = false;
        if (s == null) {
            s = super.newActivity(cl, className, intent);
        }
        Utils.debugExecTimeEnd("HookedInstrumentation.newActivity");
        return s;
    }

    /**
     * Does nothing when targetIntent has no component or a different one, so an explicitly chosen
     * other component survives.
     */
    private void clearMatchingComponent(Intent targetIntent, Intent source) {
        // 与原始intent组件相同时清除组件，以便重新解析
        if (targetIntent.getComponent() != null && targetIntent.getComponent().equals(source.getComponent())) {
            targetIntent.setComponent(null);
        }
    }

    @TargetApi(14)
    @Override
    public ActivityResult execStartActivity(
            Context who, IBinder contextThread, IBinder token, Fragment target,
            Intent intent, int requestCode) {
        Utils.debugExecTimeBegin("HookedInstrumentationHoneycomb.execStartActivity");
        DebugLogUtil.d("execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment fragment, Intent intent, int requestCode)");
        // Fragment-started variant of the same tag, rewrite and redirect flow.
        IntentFlags.setInnerJump(intent, true);
        IntentFlags.setColdLaunch(intent, coldLaunch);
        Intent redirectIntent = null;
        synchronized (this) {
            RouteConfig config = resolveConfig(who, intent);
            processIntent2(who, intent, config);
            redirectIntent = buildRedirectIntent(who, intent, requestCode, null);
        }
        ActivityResult result;
        if (redirectIntent != null) {
            IntentFlags.setInnerJump(redirectIntent, true);
            result = super.execStartActivity(who, contextThread, token, target, redirectIntent, requestCode, null);
        } else {
            result = super.execStartActivity(who, contextThread, token, target, intent, requestCode, null);
        }
        Utils.debugExecTimeEnd("HookedInstrumentationHoneycomb.execStartActivity");
        return result;
    }

    @TargetApi(16)
    @Override
    public ActivityResult execStartActivity(
            Context who, IBinder contextThread, IBinder token, Fragment target,
            Intent intent, int requestCode, Bundle options) {
        Utils.debugExecTimeBegin("HookedInstrumentationHoneycomb.execStartActivity");
        DebugLogUtil.d("execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment fragment, Intent intent, int requestCode)");
        // Fragment-started variant that passes the caller's options through to the handlers and
        // the launch.
        IntentFlags.setInnerJump(intent, true);
        IntentFlags.setColdLaunch(intent, coldLaunch);
        Intent redirectIntent = null;
        synchronized (this) {
            RouteConfig config = resolveConfig(who, intent);
            processIntent2(who, intent, config);
            redirectIntent = buildRedirectIntent(who, intent, requestCode, options);
        }
        ActivityResult result;
        if (redirectIntent != null) {
            IntentFlags.setInnerJump(redirectIntent, true);
            result = super.execStartActivity(who, contextThread, token, target, redirectIntent, requestCode, options);
        } else {
            result = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        }
        Utils.debugExecTimeEnd("HookedInstrumentationHoneycomb.execStartActivity");
        return result;
    }

    @TargetApi(17)
    @Override
    public ActivityResult execStartActivity(
            Context who, IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode, Bundle options, UserHandle user) {
        Utils.debugExecTimeBegin("HookedInstrumentationHoneycomb.execStartActivity");
        DebugLogUtil.d("execStartActivity(Context who, IBinder contextThread, IBinder token,  Activity target, Intent intent, int requestCode)");
        // Per-user variant; the UserHandle is forwarded unchanged whichever intent is launched.
        IntentFlags.setInnerJump(intent, true);
        IntentFlags.setColdLaunch(intent, coldLaunch);
        Intent redirectIntent = null;
        synchronized (this) {
            RouteConfig config = resolveConfig(who, intent);
            processIntent2(who, intent, config);
            redirectIntent = buildRedirectIntent(who, intent, requestCode, options);
        }
        ActivityResult result;
        if (redirectIntent != null) {
            IntentFlags.setInnerJump(redirectIntent, true);
            result = super.execStartActivity(who, contextThread, token, target, redirectIntent, requestCode, options, user);
        } else {
            result = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user);
        }
        Utils.debugExecTimeEnd("HookedInstrumentationHoneycomb.execStartActivity");
        return result;
    }

    @TargetApi(17)
    @Override
    public ActivityResult execStartActivity(
            Context who, IBinder contextThread, IBinder token, String target,
            Intent intent, int requestCode, Bundle options, UserHandle user) {
        Utils.debugExecTimeBegin("JELLY_BEAN_MR1.execStartActivity");
        DebugLogUtil.d("execStartActivity(Context who, IBinder contextThread, IBinder token,  String target, Intent intent, int requestCode)");
        // Variant whose target is a String rather than an Activity or Fragment, forwarding the
        // UserHandle as given.
        IntentFlags.setInnerJump(intent, true);
        IntentFlags.setColdLaunch(intent, coldLaunch);
        Intent redirectIntent = null;
        synchronized (this) {
            RouteConfig config = resolveConfig(who, intent);
            processIntent2(who, intent, config);
            redirectIntent = buildRedirectIntent(who, intent, requestCode, options);
        }
        ActivityResult result;
        if (redirectIntent != null) {
            IntentFlags.setInnerJump(redirectIntent, true);
            result = super.execStartActivity(who, contextThread, token, target, redirectIntent, requestCode, options, user);
        } else {
            result = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user);
        }
        Utils.debugExecTimeEnd("JELLY_BEAN_MR1.execStartActivity");
        return result;
    }

    @TargetApi(23)
    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target, Intent intent, int requestCode, Bundle options) {
        Utils.debugExecTimeBegin("HookedInstrumentationHoneycomb.execStartActivity");
        DebugLogUtil.d("execStartActivity(Context who, IBinder contextThread, IBinder token, String target, Intent intent, int requestCode)");
        // String-target variant without a UserHandle; the flow is unchanged.
        IntentFlags.setInnerJump(intent, true);
        IntentFlags.setColdLaunch(intent, coldLaunch);
        Intent redirectIntent = null;
        synchronized (this) {
            RouteConfig config = resolveConfig(who, intent);
            processIntent2(who, intent, config);
            redirectIntent = buildRedirectIntent(who, intent, requestCode, options);
        }
        ActivityResult result;
        if (redirectIntent != null) {
            IntentFlags.setInnerJump(redirectIntent, true);
            result = super.execStartActivity(who, contextThread, token, target, redirectIntent, requestCode, options);
        } else {
            result = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        }
        Utils.debugExecTimeEnd("HookedInstrumentationHoneycomb.execStartActivity");
        return result;
    }

    /**
     * 获取{@code intent}的配置
     *
     * @param context 上下文
     * @param intent  要获取的intent
     * @return 匹配到的config，intent为null时返回null
     */
    protected RouteConfig resolveConfig(Context context, Intent intent) {
        Utils.debugExecTimeBegin("HookedInstrumentation.getConfig");
        // A null intent yields no config, and processIntent2 then returns false at once.
        if (intent == null) {
            return null;
        }
        String className;
        // An explicit component wins; otherwise RouteResolver derives the activity name from the
        // intent before the config lookup.
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        } else {
            className = RouteResolver.resolveActivityName(context, intent);
        }
        RouteConfig config = RouteResolver.resolve(context, className, intent, configProvider);
        Utils.debugExecTimeEnd("HookedInstrumentation.getConfig");
        logConfig(className, config);
        return config;
    }

    private void logConfig(String originalClassName, RouteConfig config) {
        // Building these strings costs work on every launch, so it happens only in debug mode.
        if (ArbiterHook.isDebug()) {
            DebugLogUtil.d("getConfig(); originalClassName : " + originalClassName);
            if (config != null) {
                StringBuffer activityConfig = new StringBuffer();
                if (config.activity != null) {
                    activityConfig.append("config.activity.src : ").append(config.activity.src);
                    activityConfig.append(", config.activity.target : ").append(config.activity.target);
                    activityConfig.append(", config.activity.targetActivity : ").append(config.activity.targetActivity);
                }
                StringBuffer paramsConfig = new StringBuffer();
                if (config.params != null) {
                    for (Map.Entry<String, String> entry : config.params.entrySet()) {
                        paramsConfig.append(entry.getKey() + " : " + entry.getValue());
                        paramsConfig.append(",");
                    }
                }
                DebugLogUtil.d("getConfig(); config.activity = " + activityConfig.toString() + "; config.params = " + paramsConfig.toString());
            } else {
                DebugLogUtil.d("getConfig(); no config");
            }
        }
    }

    /**
     * 对{@code intent}里的参数进行过滤
     *
     * @param context 上下文
     * @param intent  将要过滤的intent
     * @param config  过滤时使用的配置
     */
    protected boolean processIntent2(Context context, Intent intent, RouteConfig config) {
        // Set to true only after the rewrite has finished, so a failure during the rewrite makes
        // the catch below return false.
        boolean flag = false;
        logIntent(false, intent);
        Utils.debugExecTimeBegin("HookedInstrumentation.processIntent");
        // config == null or no activity target found in config
        if (config == null || config.activity == null) {
            // Without a config or an activity target, the intent is left untouched and gets no
            // marker.
            Utils.debugExecTimeEnd("HookedInstrumentation.processIntent");
            return false;
        }
        try {
            // An intent rewritten in execStartActivity, for example, reaches newActivity with the
            // marker still on. There it is not rewritten again, and it leaves without the marker.
            if (!intent.hasExtra(intentProcessedKey)) {
                Bundle bundle = intent.getExtras();
                Map<String, String> params;
                if (bundle != null) {
                    Set<String> keySet = bundle.keySet();
                    // Every extra is turned into a string; for example an int extra id=5 becomes
                    // "id" -> "5", and a null value becomes "null".
                    params = new HashMap<String, String>(keySet.size());
                    for (String key : keySet) {
                        params.put(key, String.valueOf(bundle.get(key)));
                    }
                } else {
                    // With no extras, an empty immutable map is passed.
                    params = Collections.emptyMap();
                }
                // The config may return a URI built from the current data and the extras; null
                // leaves the data as it was.
                Uri uri = config.transformURIIfNeed(intent.getData(), params, true);
                if (uri != null) {
                    intent.setData(uri);
                    String target = config.activity.target;
                    // An http target keeps the launch inside this app: the intent becomes
                    // ACTION_VIEW limited to this package.
                    if (!TextUtils.isEmpty(target) && target.startsWith("http"))
                        intent.setAction(Intent.ACTION_VIEW).setPackage(context.getPackageName());
                }
                // Marked even when the URI did not change, so the next pass does not try again.
                intent.putExtra(intentProcessedKey, true);
            } else {
                // remove marker for later runs
                intent.removeExtra(intentProcessedKey);
            }
            flag = true;
            logIntent(true, intent);
            return true;
        } catch (Throwable e) {
            DebugLogUtil.e("processIntent error", e);
            final Uri uri = intent.getData();
            String uriStr = "default";
            if (uri != null) {
                uriStr = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
            }
            ArbiterHook.reportError(e.getClass().getSimpleName() + "-" + uriStr, new RuntimeException("processIntent error", e));
            return flag;
        } finally {
            Utils.debugExecTimeEnd("HookedInstrumentation.processIntent");
        }
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        // Strips the marker from an intent delivered through onNewIntent, so the activity does not
        // see it and a later processIntent2 pass rewrites the intent rather than just removing the
        // marker.
        if (intent != null) {
            intent.removeExtra(intentProcessedKey);
        }
        super.callActivityOnNewIntent(activity, intent);
    }

    private void logIntent(boolean isNewIntent, Intent intent) {
        // Logs the intent's data before the rewrite (isNewIntent false) and after it (true), in
        // debug mode only.
        if (ArbiterHook.isDebug()) {
            String tag = "originalIntent";
            if (isNewIntent) {
                tag = "new Intent";
            }
            if (intent == null) {
                DebugLogUtil.d("processIntent();" + tag + ", " + tag + " == null ");
            } else {
                if (intent.getData() == null) {
                    DebugLogUtil.d("processIntent(); " + tag + ", " + tag + ".getData() == null ");
                } else {
                    DebugLogUtil.d("processIntent(); " + tag + ", " + tag + ".getData() = " + intent.getData().toString());
                }
            }
        }
    }

    /**
     * Fills routeTable lazily, on the first redirect check, from the services declared for
     * RouteHandler.
     */
    static void loadHandlers() {
        if (initialized) {
            return;
        }
        initialized = true;
        List<RouteHandler> handlers = com.sankuai.meituan.serviceloader.ServiceLoader.loadServices(RouteHandler.class, null);
        if (handlers == null) {
            return;
        }
        for (RouteHandler handler : handlers) {
            registerHandler(handler);
        }
    }

    /**
     * 注册路由处理程序
     *
     * @param handler 路由处理器，按其uriWithoutQueryFilter()返回的地址注册
     * @return 是否注册成功
     */
    public static boolean registerHandler(RouteHandler handler) {
        // A null handler or one without filters returns false and leaves routeTable unchanged.
        if (handler == null) {
            return false;
        }
        String[] filters = handler.uriWithoutQueryFilter();
        if (filters == null || filters.length < 1) {
            return false;
        }
        for (String filter : filters) {
            routeTable.put(filter, handler);
        }
        return true;
    }

    /**
     * Exact string lookup, so callers must first strip the query, as buildRedirectIntent does.
     */
    static RouteHandler findHandler(String uri) {
        return routeTable.get(uri);
    }

    /**
     * Returns the intent to launch instead, or null to keep the original; intents without data are
     * never redirected.
     */
    private Intent buildRedirectIntent(Context context, Intent intent, int requestCode, Bundle options) {
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        loadHandlers();
        String uriPath = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
        RouteHandler handler = findHandler(uriPath);
        // The matching handler is asked first, and its answer alone decides the redirect; the
        // default handler is then still called. With only a default handler, goJump stays false
        // and no redirect is made.
        if (handler != null || defaultHandler != null) {
            boolean goJump = false;
            if (handler != null) {
                goJump = handler.processIntent(context, intent, requestCode, options);
                if (defaultHandler != null) {
                    defaultHandler.processIntent(context, intent, requestCode, options);
                }
            } else if (defaultHandler != null) {
                defaultHandler.processIntent(context, intent, requestCode, options);
            }
            if (goJump) {
                Intent newIntent = new Intent();
                // With a null context the redirect carries no component, so newActivity does not
                // swap the class for it.
                if (context != null) {
                    newIntent.setComponent(new ComponentName(context, ArbiterLoadingActivity.class));
                }
                // The route string and the full original intent, with its rewritten data and
                // extras, go under the same two keys that newActivity(ClassLoader, String, Intent)
                // writes.
                newIntent.putExtra(":k:i:r:", uriPath);
                newIntent.putExtra(":k:i:e:o:i:", intent);
                return newIntent;
            }
        }
        return null;
    }

}
