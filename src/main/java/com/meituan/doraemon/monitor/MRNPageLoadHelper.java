/*
 * Reports first-screen render timing for one page, at most once per helper. A caller may set a
 * start time with markPageLoadStart and extra tags with addTag, then call loadFmpBeanAndSend. That
 * call takes the render-time bean from the delegate's logger and sends it unless the page is on
 * the blacklist. send reports a pass-or-fail rate and a duration metric when the render time falls
 * after the start, and reports the bean's status code whenever a bean exists.
 */
package com.meituan.doraemon.monitor;

import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.monitor.FsRenderTimeMonitor;
import com.meituan.android.mrn.monitor.MRNDashboard;
import com.meituan.android.mrn.utils.FsRenderTimeBean;
import com.meituan.android.paladin.b;

import java.util.HashMap;

public class MRNPageLoadHelper {

    private HashMap<String, String> tags = new HashMap<>();
    private long startTimestamp;
    private String miniId;
    private String version;
    private FsRenderTimeBean bean;
    /**
     * Set on the first call that finds a render monitor, even when the page then turns out to be
     * blacklisted, so a helper never reports twice.
     */
    private boolean hasReport = false;

    static {
        b.a("8c101c768863a8d05313efbfc2ae9137");
    }

    private MRNPageLoadHelper() {

    }

    public static MRNPageLoadHelper newInstance() {
        return new MRNPageLoadHelper();
    }

    public void loadFmpBeanAndSend(MRNSceneCompatDelegate delegate, String miniId, String version) {
        if (delegate != null
                && delegate.secondOpenRateLogger != null
                && delegate.secondOpenRateLogger.getFsRenderTimeMonitor() != null
                && !hasReport) {
            hasReport = true;
            this.miniId = miniId;
            this.version = version;
            bean = delegate.secondOpenRateLogger.getFsRenderTimeMonitor().mFsRenderTimeBean;
            if (!FsRenderTimeMonitor.parseIfPageInBlackList(delegate.getBundleName(), delegate.getComponentName())) {
                send();
            }
        }

    }

    public void markPageLoadStart(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    /**
     * Later keys overwrite earlier ones. Passing null throws NullPointerException from putAll.
     */
    public void addTag(HashMap<String, String> tag) {
        tags.putAll(tag);
    }

    private void send() {
        if (bean == null) {
            return;
        }
        // A zero start means markPageLoadStart was not called, or was called with 0, so the bean's
        // own start is used. Otherwise the marked start overwrites the bean's, so both reports
        // measure from the same point.
        if (startTimestamp == 0) {
            startTimestamp = bean.startTime;
        } else {
            bean.startTime = startTimestamp;
        }
        if (bean.fsRenderTime > 0 && bean.fsRenderTime > startTimestamp) {
            // The rate is 1.0 when the render ends within 1000 of the start and 0.0 otherwise. A
            // start of 5000 with a render at 5800 gives a gap of 800 and a rate of 1.0, while a
            // render at 6200 gives 1200 and 0.0.
            MRNDashboard.newInstance()
                    .appendTags(tags)
                    .reportFmpWithBean(bean,
                            "MCMRNFSRate",
                            (bean.fsRenderTime - startTimestamp) > 1000 ? 0.0F : 1.0F);
            // The same gap is sent as an int metric. Only miniId and version are tagged here, not
            // the tags added through addTag. A gap above Integer.MAX_VALUE would wrap when cast.
            com.meituan.doraemon.monitor.MCMetricsData.obtain()
                    .addValue(MCMonitorTarget.MC_MRN_FS_TIME, (int) (bean.fsRenderTime - startTimestamp))
                    .setMiniAppKey(miniId)
                    .setMiniAppVersion(version)
                    .send();
        }
        // Sent whenever a bean exists, even when the timing reports above were skipped.
        MRNDashboard.newInstance()
                .appendTags(tags)
                .appendTag("FSStatusCode", bean.getStatusCode() + "")
                .reportFmpWithBean(bean, "MCMRNFSRenderException",
                        bean.isStatusCodeException);
    }
}
