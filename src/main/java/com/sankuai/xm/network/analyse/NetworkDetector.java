/*
 * Keeps one shared detector that owns a Prober and stores the last network state the prober
 * reports through onProbeResult. startDetect clears the state to -3 and then starts a probe.
 * isNetNormal counts only state 0 as normal, so it answers false until a probe reports 0.
 */
package com.sankuai.xm.network.analyse;

import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;
import com.sankuai.xm.login.ImLogger;

public class NetworkDetector implements Prober.ProbeListener {
    /**
     * 网络状态
     */
    private int netState;
    private Prober prober;

    static {
        com.meituan.android.paladin.b.a("25fb8da03deadc019da2d2bf9ef2a083");
    }

    private NetworkDetector(){
        init();
    }

    @Override
    public void onProbeResult(int netState) {
        this.netState = netState;
    }

    public boolean isNetworkAvailable() {
        if(!PlatformHelperWrapper.getInstance().isDebug()) {
            return false;
        }
        return true;
    }

    /**
     * 开始探测网络
     *
     * @param isForeground 是否为前台
     */
    public void startDetect(boolean isForeground) {
        ImLogger.logInfo("NetworkAnalyse::CONN startDetect isForeground=" + isForeground);
        // Reset before probing so that a 0 left from an earlier probe does not read as normal
        // while this probe runs.
        netState = -3;
        prober.startProbe();
    }

    public void resetState(){
        this.netState = -3;
    }

    public boolean isNetNormal(){
        ImLogger.logInfo("NetworkAnalyse::CONN isNetNormal " + netState);
        return netState == 0;
    }

    private void init(){
        prober = new Prober(this);
        netState = -3;
    }

    public static NetworkDetector getInstance(){
        return DetectorHolder.instance;
    }

    public static class DetectorHolder{
        /**
         * Holder idiom: the detector, with its Prober, is built the first time this holder class
         * is used.
         */
        protected static NetworkDetector instance = new NetworkDetector();
    }

}
