/*
 * Drives the opening of one hybrid page. openPage puts the device in a bucket, checks the network,
 * builds a skeleton screen from the per-URL Horn config or from a remote request, and arms a
 * timeout message on the handler. showPage reveals the page and is reached from onPause, from
 * message 102 (forced open after the timeout) or from message 103 (a delayed reveal so the
 * skeleton stays up at least 400 ms). When the skeleton cannot be built on a no-op transition, a
 * see-through window with a loading dialog is used instead, and showPage undoes it. Swipe
 * callbacks pass a memory check, go to the EHViewGroup and are reported as tracking events.
 */
package com.sankuai.ehcore.module.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.dianping.codelog.NovaCodeLog;
import com.google.gson.JsonElement;
import com.sankuai.ehcore.horn.HornConfig2;
import com.sankuai.ehcore.skeleton.SkeletonManager;
import com.sankuai.ehcore.skeleton.view.SkeletonView;
import com.sankuai.ehcore.tools.EhLogger;
import com.sankuai.ehcore.tools.GsonProvider;
import com.sankuai.ehcore.tools.ModuleConfigRegistry;
import com.sankuai.ehcore.tools.PayStatistics;
import com.sankuai.ehcore.tools.RequestUtils;
import com.sankuai.ehcore.tools.WeakCallbackHandler;
import com.sankuai.ehcore.util.ActivityTransitionUtils;
import com.sankuai.ehcore.util.AppUtils;
import com.sankuai.ehcore.util.JsonUtils;
import com.sankuai.ehcore.util.Md5Utils;
import com.sankuai.ehcore.util.MemoryUtils;
import com.sankuai.ehcore.util.UrlUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.HashMap;
import java.util.Map;

/**
 * 底层页面
 * 提供loading以及骨架屏
 */
public class EHPage extends EHPageBase implements Handler.Callback {

    /**
     * Set right after the skeleton is built in openPage and loadUrl. onPause measures the elapsed
     * time from here to decide whether to delay the reveal.
     */
    private long startTime;
    /**
     * The current skeleton. It is null when none was built or after showPage hides it, and in that
     * case onPause reveals the page at once.
     */
    private SkeletonView skeletonView;

    /**
     * 页面是否已经显示并上报过展示事件
     */
    private boolean pageShown = false;

    /**
     * Turns false when the skeleton builder returns null. Nothing sets it back, so it stays false
     * for this page, makes showFcpSkeleton return early and selects the loading-dialog path in
     * openPage.
     */
    private boolean skeletonOk = true;

    /**
     * Delivers the delayed messages 102 and 103 back to handleMessage on this page.
     */
    private WeakCallbackHandler<EHPage> handler = new WeakCallbackHandler<>(this);

    /**
     * Slide-in played on the activity content when showPage dismisses the loading dialog of the
     * no-skeleton path.
     */
    private Animation statusBarAnimation;
    /**
     * Transition flags given at creation, tested with ActivityTransitionUtils.isNoOpCode and
     * isDismissCode.
     */
    private int pageFlags;

    /**
     * Root container that wraps the supplied content view. Both the swipe handling and the
     * skeleton builder work on it.
     */
    private EHViewGroup ehViewGroup;

    static {
        com.meituan.android.paladin.b.a("af3efe5c1813c12919caef1ea964c202");
    }

    public EHPage(Activity activity,
                  View contentView,
                  WebView webView,
                  int pageFlags) {
        super(activity, webView);
        this.pageFlags = pageFlags;
        ehViewGroup = new EHViewGroup(this.activity, contentView);
        // The listener acts only at the end of the slide, so the configured status bar color is
        // applied after the content has slid in. An empty statuscolor leaves the bar as it is.
        statusBarAnimation = ActivityTransitionUtils.createSlideAnimation(ActivityTransitionUtils.ANIM_SLIDE_IN,
                new ActivityTransitionUtils.SlideAnimationListener() {

                    @Override
                    public void onSlideStart(Animation animation) {

                    }

                    @Override
                    public void onSlideEnd(Animation animation) {
                        // 动画结束后设置配置的状态栏颜色，解析失败时为白色
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            String statusbarColor = JsonUtils.getStringOr(JsonUtils.getMember(HornConfig2.getInstance().getJson(), "statuscolor"), "");
                            if (!TextUtils.isEmpty(statusbarColor)) {
                                activity.getWindow().setStatusBarColor(ActivityTransitionUtils.parseColorOr(statusbarColor, 0xFFFFFFFF));
                            }
                        }
                    }

                });
    }

    @Override
    public void openPage() {
        // Invalidates the Horn config for this URL before anything below loads it.
        prefetchConfig();

        // 开始计时
        EhLogger.ElapsedTimer.mark("time_show");
        EhLogger.logInfo("UUID值：" + (AppUtils.getDeviceUuid().hashCode() & 0x7fffffff) % 100 + "---ab值：" + ModuleConfigRegistry.get(EHPage.this).getAbPercent());
        // Masking the sign bit keeps the hash non-negative, so the bucket runs from 0 to 99. For
        // example, with abPercent 30, buckets 0 to 29 keep the skeleton and buckets 30 to 99 turn
        // it off.
        if ((AppUtils.getDeviceUuid().hashCode() & 0x7fffffff) % 100 >= ModuleConfigRegistry.get(EHPage.this).getAbPercent()) {
            skeletonEnabled = false;
        }
        trackEvent("eh open打点", new EhLogger.ParamBuilder().put("name", "eh.page.open").build2(), false);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", UrlUtils.getNormalizedUrl(ModuleConfigRegistry.get(EHPage.this).getUrl()));
        PayStatistics.reportEvent(pageKey, "b_yueg8usz", params, "c_tq4wzwxe");

        // With no network, with the skeleton disabled, or when AppUtils.isHornTargeted() is true,
        // no timeout is armed and no skeleton or loading dialog is set up.
        if (!MemoryUtils.isNetworkConnected(activity) || !skeletonEnabled || AppUtils.isHornTargeted()) {
            return;
        }

        // Safety timeout: message 102 force-opens the page after 5 s. setupSkeleton replaces it
        // with the config's forceTime once a skeleton is built.
        handler.sendEmptyMessageDelayed(102, 5000);
        Map<String, JsonElement> config = HornConfig2.getInstance().loadConfig(ModuleConfigRegistry.get(EHPage.this).getUrl());
        // In active-request mode the skeleton is built later, from the server response in
        // requestRemoteConfig's callback, and not from the config loaded above.
        if(ModuleConfigRegistry.get(EHPage.this).isActiveRequest()){
            EhLogger.logInfo("配置主动请求数据");
            requestRemoteConfig();
            return;
        }

        EhLogger.ElapsedTimer.mark("time_skele_show");
        // Must run before showFcpSkeleton, which reads the skeletonOk and skeletonView values set
        // here.
        setupSkeleton(config);
        showFcpSkeleton(config);
        startTime = System.currentTimeMillis();
        if (skeletonEnabled) {
            // Used when the skeleton could not be built and the flags are a no-op code. The window
            // is made see-through, the content is hidden, and a loading dialog stays up until
            // showPage reverses all of this.
            if (!skeletonOk && ActivityTransitionUtils.isNoOpCode(pageFlags)) {
                if (ActivityTransitionUtils.isDismissCode(pageFlags)) {
                    // The activity itself is made translucent only for a dismiss code.
                    ActivityTransitionUtils.makeActivityTranslucent(activity);
                }
                activity.overridePendingTransition(0, 0);
                activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // 沉浸式状态栏
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                }
                // The first child of the decor view is the same view that showPage later makes
                // visible again and animates.
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                ViewGroup contentView = (ViewGroup) decorView.getChildAt(0);
                contentView.setVisibility(View.INVISIBLE);
                showLoadingDialog();
            }
        }
    }

    @Override
    public void onPause() {
        // showPage also reads this flag and reports autoshow as false once the page has been
        // paused.
        paused = true;
        if (skeletonView != null) {
            long usedTime = System.currentTimeMillis() - startTime;
            // Keeps a built skeleton on screen for at least 400 ms. For example, a pause 150 ms
            // after setup makes message 103 reveal the page 250 ms later.
            if (usedTime < 400) {
                handler.sendEmptyMessageDelayed(103, 400 - usedTime);
            } else {
                showPage(false);
            }
        } else {
            showPage(false);
        }
    }

    /**
     * 显示页面：隐藏loading与骨架屏，首次显示时上报展示事件
     *
     * @param forceShow 是否为超时强开
     */
    public void showPage(boolean forceShow) {
        // 显示状态栏动画
        if(ActivityTransitionUtils.isNoOpCode(pageFlags) && dismissLoadingDialog()){
            // Reached only when the loading dialog was really showing, because
            // dismissLoadingDialog returned true. Undoes the INVISIBLE set in openPage.
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            ViewGroup contentView = (ViewGroup) decorView.getChildAt(0);
            contentView.setVisibility(View.VISIBLE);
            contentView.startAnimation(statusBarAnimation);
        }

        // The skeleton is hidden on every call, while the show event below fires only once.
        SkeletonManager.hide(skeletonView);
        skeletonView = null;

        // pageShown makes the show report one-shot. Pending 102 and 103 messages are removed so a
        // later timeout cannot report a second, forced show.
        if (!pageShown) {
            pageShown = true;
            EhLogger.logDetail("真实加载链接", getUrl());
            if (handler != null) {
                handler.removeMessages(102);
                handler.removeMessages(103);
            }
            trackEvent("time_show", new EhLogger.ParamBuilder().put("name", "eh.page.show").put("event", forceShow ? "force" : "success").put("autoshow", String.valueOf(!this.paused)).put("targetURL", getUrl()).build2(), true);
            if (forceShow) {
                NovaCodeLog.e(this.getClass(), "android eh open force", "open force " + ModuleConfigRegistry.get(EHPage.this).getUrl());
                EhLogger.logInfo("页面执行强开");
            }
            PayStatistics.reportEvent(pageKey, "b_sh4vugrm", "c_tq4wzwxe");
        }
    }

    /**
     * 处理滑动切换
     * @param swipeOffset 偏移量，小于0时为后退
     */
    @Override
    public void onSwipe(int swipeOffset) {
        // On a low-memory device, or when the system reports low memory, swipes are ignored
        // entirely, including their tracking.
        if (!isPageAllowed()) return;
        EhLogger.ElapsedTimer.mark("time_trans");

        PayStatistics.reportEvent(pageKey, "b_mw3qu2nv", "c_tq4wzwxe");
        // A backward swipe that would push the total offset below zero closes the activity. For
        // example, an offset of 0 with swipeOffset -1 gives -1, which canMoveBy refuses. Any other
        // swipe updates the offset and the snapshot.
        if (swipeOffset < 0 && !ehViewGroup.canMoveBy(swipeOffset)) {
            activity.finish();
        } else {
            ehViewGroup.updateOffset(swipeOffset);
        }
    }

    @Override
    public void onSwipeAnimated(int direction, boolean animated) {
        // Same memory gate as onSwipe; the transition and both reports are skipped when it fails.
        if (!isPageAllowed()) return;
        ehViewGroup.transition(direction, animated);
        PayStatistics.reportEvent(pageKey, "b_czhw1z6k", "c_tq4wzwxe");
        trackEvent("time_trans", new EhLogger.ParamBuilder()
                .put("name", "eh.page.trans")
                .put("event", "success")
                .build2(), true);
    }

    @Override
    public void loadUrl(String url) {
        // Rebuilds the skeleton from the new URL's config and restarts the 400 ms minimum-display
        // clock. pageShown is not reset, so no second show event is reported.
        setupSkeleton(HornConfig2.getInstance().loadConfig(url));
        startTime = System.currentTimeMillis();
    }

    @Override
    public EHViewGroup getEhViewGroup() {
        return ehViewGroup;
    }

    /*********************** 以下是骨架屏渲染相关的方法 *******************************************/

    private void setupSkeleton(Map<String, JsonElement> config) {
        // The status bar is hidden if either the registry config or this URL's config asks for it.
        boolean hideStatusBar = ModuleConfigRegistry.get(this).isHideStatusBar() || JsonUtils.getBooleanOr(config.get("hideStatusBar"), false);
        // autoshow can only switch the registry flag on; a false or missing value leaves it as it
        // was.
        if (JsonUtils.getBooleanOr(config.get("autoshow"), false)) {
            ModuleConfigRegistry.get(this).setAutoShow(true);
        }

        // A previous skeleton, for example one from an earlier loadUrl, is destroyed before the
        // new one is built.
        if (skeletonView != null) {
            skeletonView.destroy();
            skeletonView = null;
        }

        skeletonView = SkeletonManager.createBuilder(ehViewGroup)
                .setHideStatusBar(hideStatusBar)
                .setContent(config.get("content"))
                .setNoTitleBar(isNoTitleBar(config))
                .setSkeletonOptions(ModuleConfigRegistry.get(this).getSkeletonOptions())
                .setHideDuration(JsonUtils.getIntOr(config.get("hideDuration"), 300))
                .build();

        // A null build marks the skeleton as failed. Otherwise the 102 timeout is re-armed to
        // forceTime, 10000 ms when absent, and replaces any earlier one.
        if (skeletonView == null) {
            skeletonOk = false;
        } else {
            handler.removeMessages(102);
            handler.sendEmptyMessageDelayed(102, JsonUtils.getIntOr(config.get("forceTime"), 10000));
        }
    }

    /**
     * 是否隐藏骨架屏标题栏
     */
    private boolean isNoTitleBar(Map<String, JsonElement> config) {
        // Net effect of these three lines: the result is true when the registry flag or the global
        // Horn notitlebar flag is set, and otherwise it is this URL's notitlebar value, false if
        // missing. For example, a global true overrides a config false.
        boolean useGlobal = ModuleConfigRegistry.get(EHPage.this).isNoTitleBarConfig() || JsonUtils.getBooleanOr(JsonUtils.getMember(HornConfig2.getInstance().getJson(), "notitlebar"), false);
        boolean autoBarHide = config.get("notitlebar") != null ? JsonUtils.getBooleanOr(config.get("notitlebar"), false) : useGlobal;
        autoBarHide = JsonUtils.getBooleanOr(JsonUtils.getMember(HornConfig2.getInstance().getJson(), "notitlebar"), false) || ModuleConfigRegistry.get(EHPage.this).isNoTitleBarConfig() ? true : autoBarHide;
        return autoBarHide;
    }

    private void showFcpSkeleton(Map<String, JsonElement> config) {
        // Only reports; the view itself was built earlier in setupSkeleton.
        if (!skeletonEnabled || !skeletonOk) return;
        if (config == null) return;
        // A config without content counts as invalid. The failure is reported and the whole config
        // is serialized into the code log.
        if (config.get("content") != null) {
            trackEvent("skele_open", new EhLogger.ParamBuilder().put("name", "eh.fcp.open").build2(), false);
            if (skeletonView != null) {
                trackEvent("time_skele_show", new EhLogger.ParamBuilder().put("name", "eh.fcp.show").put("event", "success").build2(), true);
                EhLogger.logInfo("核心路径: 骨架屏视图创建正常");
            }
        } else {
            trackEvent("skele_show", new EhLogger.ParamBuilder().put("name", "eh.fcp.show").put("event", "config invalid").build2(), false);
            NovaCodeLog.e(this.getClass(), "android eh fcp render failed", ModuleConfigRegistry.get(EHPage.this).getUrl() + "\n" + GsonProvider.getGson().toJson(config));
            EhLogger.logDetail("骨架屏视图创建失败", "loading方式启动");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after the activity is gone or is finishing are dropped.
        if (activity == null || activity.isFinishing()) return false;
        switch (msg.what) {
            // 102 is the timeout path, so showPage reports a forced open; 103 is the delayed
            // normal reveal scheduled by onPause.
            case 102://骨架屏强开
                showPage(true);
                break;
            case 103:
                showPage(false);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (!pageShown) {// 未显示就关闭，视为取消
            // The cancel is recorded under the same time_show name that a successful show uses.
            trackEvent("time_show", new EhLogger.ParamBuilder().put("name", "eh.page.show").put("event", "cancel").put("targetURL", getUrl()).build2(), true);
        }
    }

    private void requestRemoteConfig(){
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("key", Md5Utils.md5OfNormalizedUrl(ModuleConfigRegistry.get(this).getUrl())); // 缓存的key
            params.put("ehdebug", "1"); // 调试模式
            boolean enableHornDebug = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("enable_horn_debug", false);

            Uri uri = Uri.parse(ModuleConfigRegistry.get(this).getUrl());
            // 添加query字段
            for(String key : uri.getQueryParameterNames()){
                // Query parameters are copied after key and ehdebug, so one with either name
                // replaces them. The os, ehVersion, appVersion and packageName values set below
                // replace query parameters of the same name.
                params.put(key, uri.getQueryParameter(key));
            }

            // os becomes android_test when the enable_horn_debug preference is on.
            params.put("os", enableHornDebug?"android_test": "android");
            params.put("ehVersion", "EH/5.1.1");
            params.put("appVersion", AppUtils.getVersionName(activity));
            params.put("packageName", AppUtils.getPackageName2());

            Uri.Builder builder = Uri.parse(ModuleConfigRegistry.get(this).getUrl()).buildUpon();
            for(Map.Entry<String, String> entry : params.entrySet()){
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            RequestUtils.getInstance().request(
                    params,
                    new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try{
                                EhLogger.logDetail("主动请求链接", call.request().url());
                                // Any error here, such as a missing body or invalid JSON, is
                                // caught and logged, and the skeleton is not rebuilt.
                                String responseJson = response.body().string();
                                EhLogger.logDetail("主动请求下载完成", responseJson);
                                Map<String, JsonElement> config = JsonUtils.toMap(JsonUtils.parseJson(responseJson));
                                // Building the skeleton here also re-arms the 102 timeout with the
                                // response's forceTime.
                                setupSkeleton(config);
                            }catch (Exception ex){
                                EhLogger.logDetail("主动请求响应数据有误", ex.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            EhLogger.logDetail("主动请求链接", call.request().url());
                            EhLogger.logDetail("哎呀！主动请求下载失败了，快看看原因", t.getMessage());
                        }
                    }
            );
        }catch (Exception ex){
        }
    }
}
