/*
 * Implements the React log callback interface b as one shared logger, and sends page render cost
 * times to monitoring. Each render report goes to two sinks: the MRN dashboard and a metrics
 * reporter keyed by an aggregation name.
 */
package com.meituan.android.mrn.utils;

import com.facebook.react.log.b;
import com.meituan.android.mrn.monitor.MRNDashboard;
import com.meituan.android.mrn.monitor.metrics.MRNMetricsReporter;

public class MRNLogger implements b {

  private static final String TAG_RN = "reactnative";
  private static final String TAG_RN_FPS = "rn_fps";
  private static final String TAG_RN_UPDATE = "rn_update";
  private static final String TAG_RN_CV = "rn_cv";

  private static volatile MRNLogger sInstance;

  static {
    com.meituan.android.paladin.b.a("d736606b4222661c21bca8275d2a53dd");
  }

  /**
   * The method is synchronized, so threads racing on the first call still create just one logger.
   * Every later call returns that same instance.
   */
  public static synchronized MRNLogger getInstance() {
    if (sInstance == null) {
      sInstance = new MRNLogger();
    }
    return sInstance;
  }

  public void logReactContextInitializedCostTime(long costTime) {
  }

  @Override
  public void logReactPageRenderCostTime(String pageName, long costTime) {
    MRNDashboard.newInstance().sendPageRenderCostTime(pageName, costTime);
    // The same costTime value is sent again as a metric. The page name is used twice, once as the
    // page name and once as the component_name parameter, so the metric can be grouped by either.
    MRNMetricsReporter.getInstance("custom.aggregation.MRNReactPageRenderCostTime").appendPageName(pageName).appendParam(
                "component_name", pageName).send(costTime);
  }

  @Override
  public void logViewCreated(String pageName, int createdViewCount, int createdViewSize) {

  }

  public void logFps(String pageName, double currentFps, double averageFps, double maxAverageFps,
                     double minAverageFps) {

  }

  @Override
  public void logBundleInstallCompleted(String bundleName, String bundleVersion) {

  }

  public void logBundleInstallFailed(String bundleName, String bundleVersion, String errMsg) {

  }

  public void logBundleLoaded(String bundleName, String bundleVersion) {

  }

  @Override
  public void logBundleDownloadStarting(String bundleName, String bundleVersion,
                                        String bundleUrl) {

  }

  @Override
  public void logBundleDownloadCompleted(String bundleName, String bundleVersion,
                                         String bundleUrl) {

  }

  @Override
  public void logBundleDownloadFailed(String bundleName, String bundleVersion, String bundleUrl,
                                      String errMsg) {
    }
   }
