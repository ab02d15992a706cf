/*
 * Hosts a mini app page in an MRN fragment and adds mini-app bookkeeping around its lifecycle. The
 * mini app environment is built lazily from the fragment arguments and is registered with
 * MCMiniAppEnvManager under the host activity from onActivityCreated until onDestroyView. The
 * first showRootView reports page load times, onPause sends first-paint data, and in debug builds
 * onResume wires a dev label that opens the debug activity. Intent, key and back events are
 * forwarded to the MRN delegate or the host activity.
 */
package com.meituan.doraemon.container.mrn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.facebook.react.i;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.container.MRNBaseFragment;
import com.meituan.android.mrn.debug.MRNDebugPanelPackage;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.ab.MCProcessHorn;
import com.meituan.doraemon.base.MiniAppEviroment;
import com.meituan.doraemon.container.IDefaultBackHandler;
import com.meituan.doraemon.container.MCMiniAppEnvManager;
import com.meituan.doraemon.debug.MCDebug;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.monitor.MCMetricsData;
import com.meituan.doraemon.monitor.MRNPageLoadHelper;
import com.meituan.doraemon.process.MCMiniAppBaseUI;
import com.meituan.doraemon.process.MCProcessManager;

import java.util.List;

public class MCCommonFragment extends MRNBaseFragment {
    private MiniAppEviroment eviroment;
    /**
     * Set when the fragment object is created, so MCPageLoadTime spans construction to the first
     * showRootView; it is reset to 0 once reported.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Progress and error views owned by the host activity; they must be set before
     * onActivityCreated to be hidden.
     */
    private View activityProgressView;
    private View activityErrorView;
    private MRNPageLoadHelper mrnPageLoadHelper;

    static {
        b.a("4c7f4d1253bc81332faa43db1d661ba2");
    }

    public MCCommonFragment() {
        mrnPageLoadHelper = MRNPageLoadHelper.newInstance();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Hides the host's placeholder views before the MRN base class sets up its own views.
        hideActivityBgViews();
        super.onActivityCreated(savedInstanceState);
        // Keyed by the activity, so other code can look up this mini app's environment from the
        // activity until onDestroyView removes it.
        MCMiniAppEnvManager.instance().put(getActivity(), getMiniAppEviroment());
        MCLog.logan(MCCommonFragment.class.getSimpleName(), " ,onActivityCreated: " + getMiniAppEviroment().toString());
    }

    @Override
    public void showRootView() {
        super.showRootView();
        // Only the first showRootView reports MCPageLoadTime; later calls see startTime 0 and skip
        // it.
        if (startTime != 0) {
            // Wall-clock difference in milliseconds, cast to int; for example, a fragment created
            // 1500 ms before the first showRootView reports 1500 and, outside debug mode, also
            // logs because it exceeds 1000.
            int time = (int) (System.currentTimeMillis() - startTime);
            MCMetricsData.obtain().
                    addValue("MCPageLoadTime", time)
                    .setMiniAppKey(getMiniAppEviroment().getMiniAppId())
                    .setMiniAppVersion(getArguments().getString("miniAppVersion"))
                    .send();
            startTime = 0;
            if (time > 1000 && !MCDebug.isDebug()) {
                MCLog.codeLog("MINI_APP_PAGE_LOAD_TIME" , "花费时间：" + time);
            }
        }
        if (getActivity() != null) {
            // Start times are stored per activity under its toString key and measured on the
            // elapsedRealtime clock, so only elapsedRealtime is used for this difference.
            long pageStartTime = MCEnviroment.getStartPageTime(getActivity().toString());
            if (pageStartTime != 0) {
                int time = (int) (SystemClock.elapsedRealtime() - pageStartTime);
                MCLog.e("starttime=" + pageStartTime + ";time=" + time);
                MCMetricsData.obtain().addValue("MC_PROCESS_PAGE_LOAD_TIME", time)
                        .setMiniAppKey(getMiniAppEviroment().getMiniAppId())
                        .addTag("MC_MINI_APP_LAUNCH_FIRST", String.valueOf(MCEnviroment.count == 0))
                        .addTag("MC_PROCESS_MODE", String.valueOf(MCProcessHorn.getInstance().isMulProcess()))
                        .send();
                // Removing the entry means this process-level load time is sent at most once per
                // activity.
                MCEnviroment.removeStartPageTime(getActivity().toString());
            }
        }
        // Incremented on every showRootView from every instance, not only the first.
        MCEnviroment.count++;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Debug-only: the dev kit view is found through a tag on the decor view, relabelled with
        // the current process name if it is a TextView, and made to open the debug activity.
        if (MCDebug.isDebug() && getActivity() != null) {
            View view = (View) getActivity().getWindow().getDecorView().getTag(R.id.mrn_dev_kit_tag_id);
            if (view != null) {
                if (view instanceof TextView) {
                    StringBuilder builder = new StringBuilder("Doraemon").append("\n").append(MCProcessManager.getCurrentProcessName(getActivity()));
                    ((TextView) view).setText(builder);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MCMiniAppBaseUI) getActivity()).startDebugActivity(getMiniAppEviroment().getMiniAppId());
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends first-paint data on every pause, using the version passed in the arguments.
        mrnPageLoadHelper.loadFmpBeanAndSend(getMRNDelegate(), getMiniAppEviroment().getMiniAppId(), getArguments().getString("miniAppVersion"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MCMiniAppEnvManager.instance().remove(getActivity());
        MCLog.logan(MCCommonFragment.class.getSimpleName(), "onDestroy");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds the MRN debug panel packages only for the mrn/mrn-debug entry running on MRN 1.x with a
     * minor version of at least 20.
     */
    @Override
    public List<i> getRegistPackages() {
        List<i> packages = super.getRegistPackages();
        String rnBiz = null;
        String name = null;
        if (getMRNDelegate() != null && getMRNDelegate().getMRNURL() != null) {
            rnBiz = getMRNDelegate().getMRNURL().getBizName();
        }
        if (getMRNDelegate() != null && getMRNDelegate().getMRNURL() != null) {
            name = getMRNDelegate().getMRNURL().getEntryName();
        }
        try {
            if (!TextUtils.isEmpty(rnBiz) && !TextUtils.isEmpty(name) && "mrn".equals(rnBiz) && "mrn-debug".equals(name)) {
                String mrnVersion = AppProvider.instance().getMRNVersion();
                // For "1.25.3" this gives prefix "1" and middle "25", which passes; "1.19.0" or
                // "2.0" do not.
                String prefix = mrnVersion.split("\\.")[0];
                String middle = mrnVersion.split("\\.")[1];
                if (Integer.valueOf(prefix) == 1 && Integer.valueOf(middle) >= 20) {
                    packages.addAll((new MRNDebugPanelPackage()).getReactPackage());
                }
            }
        } catch (Exception e) {
        }
        return packages;


    }

    /**
     * Returns false when no MRN delegate exists, so the caller can handle the intent itself.
     */
    public boolean onNewIntent(Intent intent) {
        if (getMRNDelegate() != null) {
            return getMRNDelegate().onNewIntent(intent);
        }
        return false;
    }

    /**
     * Built once and cached; if the arguments are missing on the first call, the environment keeps
     * its defaults for the fragment's life. thirdParty defaults to true when the argument is
     * absent.
     */
    private MiniAppEviroment getMiniAppEviroment() {
        if (eviroment == null) {
            eviroment = new MiniAppEviroment();
            if (getArguments() != null) {
                eviroment.setMiniAppId(getArguments().getString("miniAppid"));
                eviroment.setMiniAppName(getArguments().getString("miniAppName"));
                eviroment.setThirdParty(getArguments().getBoolean("thirdParty", true));
                eviroment.setContainerType("doraemon");
            }
        }
        return eviroment;
    }

    /**
     * Both setters return this for chaining.
     */
    public MCCommonFragment setProgressView(@NonNull View progressView) {
        this.activityProgressView = progressView;
        return this;
    }

    public MCCommonFragment setErrorView(@NonNull View errorView) {
        this.activityErrorView = errorView;
        return this;
    }

    private void hideActivityBgViews() {
        if (activityProgressView != null) activityProgressView.setVisibility(View.GONE);
        if (activityErrorView != null) activityErrorView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns false when there is no MRN delegate, leaving the key event unhandled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (getMRNDelegate() != null) {
            return getMRNDelegate().onKeyUp(keyCode, event);
        }
        return false;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        Activity activity = getActivity();
        if (activity instanceof IDefaultBackHandler) {
            ((IDefaultBackHandler) activity).invokeDefaultOnBackPressed();
        }
    }
}
