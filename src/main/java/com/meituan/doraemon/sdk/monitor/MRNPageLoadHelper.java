/*
 * Sends first-screen metrics for one MRN page through MRNDashboard, using the render-time bean
 * taken from the page's delegate. A caller may set its own start time and extra tags before
 * calling loadFmpBeanAndSend, which reports at most once per instance and skips blacklisted pages.
 */
package com.meituan.doraemon.sdk.monitor;

import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.monitor.FsRenderTimeMonitor;
import com.meituan.android.mrn.monitor.MRNDashboard;
import com.meituan.android.mrn.utils.FsRenderTimeBean;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.preload.MCPreloadManager;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.utils.CommonUtils;

import java.util.HashMap;

public class MRNPageLoadHelper {
    private long startTimestamp;
    private String miniId;
    private String version;
    private HashMap<String, String> tags = new HashMap<>();
    /**
     * Set before the blacklist check, so a blacklisted page also counts as reported and later
     * calls do nothing.
     */
    private boolean hasReport = false;

    private boolean isAlone;
    private FsRenderTimeBean bean;

    static {
        b.a("e43adfbd93ce4ef11e87f2d5653830df");
    }

    private MRNPageLoadHelper(boolean isAlone) {
        this.isAlone = isAlone;
    }

    public static MRNPageLoadHelper newInstance(boolean isAlone) {
        return new MRNPageLoadHelper(isAlone);
    }

    /**
     * Needs the delegate, its logger and the render-time monitor; if any is null the call does
     * nothing and can be made again later.
     */
    public void loadFmpBeanAndSend(MRNSceneCompatDelegate delegate, String miniId, String version) {
        if (delegate != null && delegate.secondOpenRateLogger != null && delegate.secondOpenRateLogger.getFsRenderTimeMonitor() != null && !hasReport) {
            hasReport = true;
            this.miniId = miniId;
            this.version = version;
            bean = delegate.secondOpenRateLogger.getFsRenderTimeMonitor().mFsRenderTimeBean;

            if (!FsRenderTimeMonitor.parseIfPageInBlackList(delegate.getBundleName(), delegate.getComponentName())) {
                send();
            }
        }
    }

    /**
     * If left at zero, send falls back to the bean's own start time.
     */
    public void markPageLoadStart(long time) {
        startTimestamp = time;
    }

    public void addTag(HashMap<String, String> params) {
        tags.putAll(params);
    }

    private void send() {
        if (bean == null) {
            return;
        }
        // A zero start adopts the bean's value. Otherwise the caller's start is written into the
        // bean, which is the monitor's own object, so the reported bean and the computed duration
        // agree.
        if (startTimestamp == 0) {
            startTimestamp = bean.startTime;
        } else {
            bean.startTime = startTimestamp;
        }
        // Example: start 1000 and render 1800 give 800 ms and rate 1.0; render 2500 gives 1500 ms
        // and rate 0.0, since only times up to 1000 ms count.
        if (bean.fsRenderTime > 0 && bean.fsRenderTime > startTimestamp) {
            MRNDashboard.newInstance().appendTags(tags)
                    .appendTag("MCPageIsAlone", "" + isAlone).appendTag("MC_PROCESS_MODE", String.valueOf(MCProcessHorn.getInstance().isMulProcess()))
                    .appendTag("MCPreloadType", "" + MCPreloadManager.getPreloadStatus(CommonUtils.convertToBundleName(miniId)))
                    .reportFmpWithBean(bean, "MCMRNFSRate", (bean.fsRenderTime - startTimestamp > 1000) ? 0.0f : 1.0f);
            int fsTime = (int)(bean.fsRenderTime - startTimestamp);
            MCEnviroment.setFSTime(miniId, fsTime);
        }
        // The exception report is sent whenever a bean exists, even when there is no valid render
        // time.
        MRNDashboard.newInstance().appendTags(tags).appendTag("MCPageIsAlone", "" + isAlone)
                .appendTag("FSStatusCode", "" + bean.getStatusCode())
                .reportFmpWithBean(bean, "MCMRNFSRenderException", bean.isStatusCodeException);
    }
}
