/*
 * Debug tooling for a mini-app page hosted by an MRNSceneCompatDelegate. It overlays a small
 * floating panel on the activity's decor view, and tapping the panel launches a debug page whose
 * URI describes the current page. The panel is found again through the mc_dev_kit_tag_id tag on
 * the decor view. That tag lets openPanel avoid adding duplicates and lets closePanel find what to
 * remove. When FPS display is requested, a sampler callback writes cpu, memory and frame rate into
 * the panel's second TextView. The class also opens mini-app pages by URI and switches network
 * mocking, which only acts in the main process and reaches other processes through MCMockHelper's
 * broadcast.
 */
package com.meituan.doraemon.debugpanel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.facebook.react.uimanager.PixelUtil;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.debugpanel.mock.MCMockHelper;
import com.meituan.doraemon.debugpanel.view.MCFloatView;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.process.MCMiniAppBaseUI;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.metrics.sampler.SamplerCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

public class MCDebugTools {
    /**
     * Query parameter names appended in startDebugPage; the engine id key is also written there as
     * a literal with the same text.
     */
    private static final String DEBUG_PARAMS_MINI_ID = "debugTargetMiniId";
    private static final String DEBUG_PARAMS_PAGE_ID = "debugTargetPageId";
    private static final String DEBUG_PARAMS_ENGINE_ID = "debugTargetEngineId";

    static {
        b.a("167433839c8df6c00c3e8314072119f7");
    }

    /**
     * 在当前页面上显示调试浮窗，enableFPS 为 true 时同时显示 cpu、内存和帧率
     */
    public static void openPanel(MRNSceneCompatDelegate delegate, String miniAppId, boolean enableFPS) {
        // Without an activity there is no window or decor view to attach the panel to, so the call
        // is ignored.
        if (delegate == null || delegate.getPlainActivity() == null) {
            return;
        }
        openPanelInternal(delegate, miniAppId, enableFPS);
    }

    public static void closePanel(MRNSceneCompatDelegate delegate){
        if (delegate == null || delegate.getPlainActivity() == null) {
            return;
        }

        // The tag is cleared together with the view; a stale tag would make openPanel believe a
        // panel is still shown and add nothing.
        final ViewGroup rootView = (ViewGroup) delegate.getPlainActivity().getWindow().getDecorView();
        MCFloatView mcFloatView = (MCFloatView) rootView.getTag(R.id.mc_dev_kit_tag_id);
        if (mcFloatView != null) {
            rootView.removeView(mcFloatView);
            rootView.setTag(R.id.mc_dev_kit_tag_id, null);
        }
    }

    private static void openPanelInternal(MRNSceneCompatDelegate delegate, String miniAppId, boolean enableFPS) {
        final ViewGroup rootView = (ViewGroup) delegate.getPlainActivity().getWindow().getDecorView();
        MCFloatView mcFloatView = (MCFloatView) rootView.getTag(R.id.mc_dev_kit_tag_id);
        // 已有浮窗是否显示帧率（两个子 View）与要求不一致时，移除后重新添加
        if (mcFloatView != null && mcFloatView.getChildCount() == 2 != enableFPS) {
            // Example: a panel built with FPS has two children, so a later call with enableFPS
            // false gives (true != false) and the panel is rebuilt. A one-child panel called again
            // with enableFPS false gives (false != false) and is kept as is.
            rootView.removeView(mcFloatView);
            rootView.setTag(R.id.mc_dev_kit_tag_id, null);
            // The replacement is added 500 ms later on the UI thread. mcFloatView still holds the
            // old instance, so the null branch below does not add a second panel.
            MCThreadUtil.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addNewOrUpdateView(delegate, miniAppId, rootView, enableFPS);
                }
            }, 500);
        }
        // Only reached with null when no panel is tagged on the decor view, so repeated calls with
        // the same enableFPS add nothing.
        if (mcFloatView == null) {
            addNewOrUpdateView(delegate, miniAppId, rootView, enableFPS);
        }
    }

    /**
     * Always builds a fresh panel: a process label, plus a metrics TextView when enableFPS is
     * true. That second child is what openPanelInternal counts to tell the two kinds apart.
     */
    private static void addNewOrUpdateView(MRNSceneCompatDelegate delegate, String miniAppId
            , ViewGroup rootView, boolean enableFPS) {
        final MCFloatView mcFloatView = new MCFloatView(delegate.getPlainActivity(), 0);
        mcFloatView.setBackgroundColor(Color.parseColor("#88CC99FF"));
        mcFloatView.setOrientation(LinearLayout.VERTICAL);
        mcFloatView.setPadding(20, 20, 20, 20);
        // Placed 90 dp below the top of the decor view; the width is fixed at 100 dp when the
        // panel is added below.
        mcFloatView.setY(PixelUtil.toPixelFromDIP(90));
        mcFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCDebugTools.startDebugPage(delegate, miniAppId);
            }
        });

        StringBuilder miniAppText = new StringBuilder("容器化");
        String curProcessName = MCProcessManager.getCurrentProcessName(delegate.getPlainActivity());
        // The label is 容器化 followed by the process: a process name ending in 3 yields 子进程3, and
        // exactly ":main" is shown as 主进程 instead.
        String procName = "子进程" + curProcessName.substring(curProcessName.length() - 1);
        if (curProcessName.equals(":main")) {
            procName = "主进程";
        }
        miniAppText.append("\n").append(procName);
        TextView miniAppNameText = new TextView(delegate.getPlainActivity());
        miniAppNameText.setText(miniAppText);
        miniAppNameText.setTextColor(Color.parseColor("#3300FF"));
        miniAppNameText.setGravity(Gravity.CENTER_HORIZONTAL);
        miniAppNameText.setBackgroundColor(Color.TRANSPARENT);
        mcFloatView.addView(miniAppNameText);

        if (enableFPS) {

            final TextView fpsView = new TextView(delegate.getPlainActivity());
            fpsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            fpsView.setTextColor(Color.WHITE);
            fpsView.setBackgroundColor(Color.TRANSPARENT);
            // Three newlines keep the view several lines tall before the first sample arrives.
            fpsView.setText("\n\n\n");
            // The callback is stored in the sampler singleton and can outlive this page, so it
            // reaches the TextView only through a weak reference. Once the view is collected,
            // updateView does nothing.
            final WeakReference<TextView> fpsViewRef = new WeakReference<>(fpsView);

            try {
                // Each sample updates one of three cached values and redraws all three, so values
                // not yet reported show as 0.0.
                SamplerCallback callback = new SamplerCallback() {

                    private double mem;
                    private double cpu;
                    private double fps;

                    private void updateView() {
                        TextView view = fpsViewRef.get();
                        if (view == null) {
                            return;
                        }
                        // Memory is divided by 1024 twice and rounded up, treating it as bytes:
                        // 157286400 shows as 150.0MB.
                        view.setText(
                                "cpu:" + cpu + "%\nmem:" + Math.ceil(mem / 1024 / 1024) + "MB\nfps:" +
                                        fps + "帧"
                        );
                    }

                    @Override
                    public void onCpu(double cpuUsage) {
                        cpu = cpuUsage;
                        updateView();
                    }

                    @Override
                    public void onMemory(double memUsage) {
                        mem = memUsage;
                        updateView();
                    }

                    @Override
                    public void onFPS(double fpsCount) {
                        fps = fpsCount;
                        updateView();
                    }

                    @Override
                    public void destroy() {

                    }
                };
                // 通过反射将回调设置到采样器的私有字段中
                com.meituan.metrics.sampler.SamplerManager sampler = com.meituan.metrics.sampler.SamplerManager.getInstance();
                // The callback is written by reflection into SamplerManager's declared field k. If
                // that lookup or assignment throws, the exception is only printed, sampling is not
                // enabled, and the empty metrics view is still added below.
                Field f = com.meituan.metrics.sampler.SamplerManager.class.getDeclaredField("k");

                f.setAccessible(true);
                f.set(sampler, callback);

                // Sampling is switched on only after the callback is in place.
                com.meituan.metrics.Metrics.getInstance().enableSampling();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mcFloatView.addView(fpsView);
        }

        // The tag is set before the view is added, so later openPanel and closePanel calls find
        // this instance.
        rootView.setTag(R.id.mc_dev_kit_tag_id, mcFloatView);

        rootView.addView(mcFloatView, new ViewGroup.LayoutParams((int) PixelUtil.toPixelFromDIP(100), ViewGroup
                .LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds a URI for the fixed debug mini app and opens it for result in the debug activity
     * paired with the current activity's class. The target page's URI, ids, bundle, component,
     * engine and launch options go along as query parameters.
     */
    public static void startDebugPage(MRNSceneCompatDelegate delegate, String miniAppId) {
        if (delegate == null) {
            return;
        }
        String elePrefix = MCEnviroment.getMiniPrefix().endsWith("//")? "doraemon" : "/doraemon";

        Uri.Builder builder = Uri.parse(
                MCEnviroment.getMiniPrefix() + elePrefix + "?miniappid=58cb781276f44bfaa8d44d716cd61b01")
                .buildUpon();
        builder.appendQueryParameter("mrn_biz", "mc");
        builder.appendQueryParameter("mrn_entry", "doraemon-debug");
        builder.appendQueryParameter("mrn_component", "doraemon-debug");

        Intent originIntent = delegate.getPlainActivity().getIntent();
        int reqCode = 0;
        if (originIntent != null) {
            Uri originUri = originIntent.getData();
            if (originUri != null) {
                builder.appendQueryParameter("debugTargetUri", originUri.toString());
            }
            // The request code comes from the original intent's debugReqCodeExist extra. It is 0
            // when the extra is absent or when there is no intent.
            reqCode = originIntent.getIntExtra("debugReqCodeExist", 0);
        }
        builder.appendQueryParameter(DEBUG_PARAMS_MINI_ID, miniAppId);
        // The page id is the delegate's root tag as text.
        builder.appendQueryParameter(DEBUG_PARAMS_PAGE_ID, String.valueOf(delegate.getRootTag()));
        builder.appendQueryParameter("debugTargetBundleName", delegate.getBundleName());
        builder.appendQueryParameter("debugTargetMainComponentName", delegate.getComponentName());
        // Engine id and developer-support flag are sent only when an instance exists.
        if (delegate.getMRNInstance() != null) {
            builder.appendQueryParameter("debugTargetEngineId", delegate.getMRNInstance().getId());

            builder.appendQueryParameter("debugTargetIsDeveloperSupport",
                    String.valueOf(delegate.getMRNInstance().isDevSupportEnabled())
            );
        }

        Bundle launchOptions = delegate.getMRNScene().getLaunchOptions();
        // Launch options are converted from the Bundle and sent in their string form.
        if (launchOptions != null) {
            builder.appendQueryParameter("debugTargetLaunchOptions",
                    ConversionUtil.fromBundle(launchOptions).toString()
            );
        }

        // The target class comes from getDebugUIClass, so a page shown in MCMiniAppUI2 opens
        // MCDebugActivity2.
        Intent intent = new Intent(
                delegate.getPlainActivity(),
                getDebugUIClass(delegate.getPlainActivity().getClass())
        );
        intent.setData(builder.build());
        delegate.getPlainActivity().startActivityForResult(intent, reqCode);
    }

    /**
     * 打开指定小程序页面，extraMap 中键和值均非空的项作为 query 参数附加
     */
    public static void startPage(Activity activity, String miniAppId, Map<String, String> extraMap) {
        if (activity == null) {
            return;
        }
        // Same prefix rule as startDebugPage, but here the given mini app id is concatenated into
        // the URI text.
        String elePrefix = MCEnviroment.getMiniPrefix().endsWith("//")? "doraemon" : "/doraemon";
        Uri.Builder builder = Uri.parse(
                MCEnviroment.getMiniPrefix() + elePrefix + "?miniappid=" + miniAppId)
                .buildUpon();
        if (extraMap != null) {
            Iterator<Map.Entry<String, String>> iterator = extraMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with a null or empty key or value are skipped, so a map {a: "1", b: ""}
                // adds only a=1.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    builder.appendQueryParameter(key, value);
                }
            }
        }

        // No component or action is set, so the system resolves the target activity from the URI
        // alone.
        Intent intent = new Intent();
        intent.setData(builder.build());
        activity.startActivity(intent);
    }

    /**
     * An empty URL turns mocking off. Otherwise the main process registers the mock and broadcasts
     * the URL so mini-app processes register it too. In other processes the call does nothing, and
     * exceptions are only printed.
     */
    public static void enableMock(String mockUrl) {
        if(TextUtils.isEmpty(mockUrl)){
            disableMock();
        } else {
            try {
                if (MCProcessManager.isMainProcess(MCEnviroment.getAppContext())) {
                    MCMockHelper.registerMock(mockUrl);
                    MCMockHelper.sendMockRegisterBroadcast(MCEnviroment.getAppContext(), true, mockUrl);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Counterpart of enableMock: only the main process disables mocking locally and broadcasts
     * mockEnable false with a null URL.
     */
    public static void disableMock() {
        try {
            if (MCProcessManager.isMainProcess(MCEnviroment.getAppContext())) {
                MCMockHelper.disableMock();
                MCMockHelper.sendMockRegisterBroadcast(MCEnviroment.getAppContext(), false,null);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps each of the six mini-app activity classes to its debug activity by exact class
     * identity. Any other class, subclasses included, falls back to MCMiniAppUI.
     */
    public static Class<? extends Activity> getDebugUIClass(Class<? extends Activity> sourceDebugUIClazz) {
        Class<? extends Activity> debugUIClazz = MCMiniAppBaseUI.MCMiniAppUI.class;
        if (sourceDebugUIClazz == MCMiniAppBaseUI.MCMiniAppUI.class) {
            debugUIClazz = MCDebugActivity.class;
        } else if (sourceDebugUIClazz == MCMiniAppBaseUI.MCMiniAppUI1.class) {
            debugUIClazz = MCDebugActivity1.class;
        } else if (sourceDebugUIClazz == MCMiniAppBaseUI.MCMiniAppUI2.class) {
            debugUIClazz = MCDebugActivity2.class;
        } else if (sourceDebugUIClazz == MCMiniAppBaseUI.MCMiniAppUI3.class) {
            debugUIClazz = MCDebugActivity3.class;
        } else if (sourceDebugUIClazz == MCMiniAppBaseUI.MCMiniAppUI4.class) {
            debugUIClazz = MCDebugActivity4.class;
        } else if (sourceDebugUIClazz == MCMiniAppBaseUI.MCMiniAppUI5.class) {
            debugUIClazz = MCDebugActivity5.class;
        }
        return debugUIClazz;
    }
}
