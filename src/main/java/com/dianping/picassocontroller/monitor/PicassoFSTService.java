/*
 * Tracks one page session until its model tree stops changing and covers the screen.
 * startPicassoFST stamps the start once. Each computePicassoFST call compares the old and new
 * models: while they differ or coverage is missing, it rechecks coverage and restamps lastFST, and
 * once they have been stable and covered for two seconds it stops tracking. abortPicassoFST ends
 * tracking early and drops the result if too little time passed or coverage was never seen.
 * reportPicassoFST then hands lastFST to the listener. Every entry point does nothing unless
 * PicassoManager.enablePicassoFST is set.
 */
package com.dianping.picassocontroller.monitor;

import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.model.IPicassoFST;
import com.dianping.picasso.model.PicassoModel;

public class PicassoFSTService {

    /**
     * -1 means tracking has not started; set once and never moved by later calls.
     */
    private long startFST = -1;
    /**
     * -1 means full coverage was never seen; otherwise the last time coverage was confirmed.
     */
    private long lastFST = -1;

    private static final int FST_STABLE_DURATION = 2 * 1000;
    private static final int FST_MIN_DURATION = 1 * 1000;

    /**
     * Neither flag is cleared anywhere here, so an instance measures at most one session.
     */
    private boolean abortPicassoFST = false;
    private boolean closePicassoFST = false;

    private boolean isValidCoverage;

    private PicassoFSTListener picassoFSTListener;

    public void setPicassoFSTListener(PicassoFSTListener picassoFSTListener) {
        this.picassoFSTListener = picassoFSTListener;
    }

    /**
     * 外部触发: 页面启动或者页面刷新
     */
    public void startPicassoFST() {
        if (!PicassoManager.enablePicassoFST) {
            return;
        }
        if (startFST < 0) {
            startFST = System.currentTimeMillis();
        }
    }

    /**
     * 外部触发: 页面停止刷新，或者切出，或者销毁
     */
    public void abortPicassoFST() {
        if (!PicassoManager.enablePicassoFST) {
            return;
        }
        if (abortPicassoFST) {
            return;
        }
        // Example: aborting 500 ms after start gives 500 < 1000, so the result is closed and never
        // reported.
        if (System.currentTimeMillis() - startFST < FST_MIN_DURATION || lastFST < 0) {
            closePicassoFST = true;
        }
        abortPicassoFST = true;
    }

    /**
     * 外部触发：keeper：diff刷新；controller： render后；
     */
    public void computePicassoFST(PicassoModel oldModel, PicassoModel newModel) {
        if (!PicassoManager.enablePicassoFST) {
            return;
        }
        if (startFST < 0 || newModel == null //异常处理
                || closePicassoFST // 小于FST_MIN_DURATION 或者未曾满屏
                || abortPicassoFST // 中断刷新
                ) {
            return;
        }
        if (viewTreeStable(oldModel, newModel)  //是否稳定
                && isValidCoverage //是否满屏
                ) {
            // Example: lastFST at 10000 and a stable update at 12500 gives 2500 >= 2000, so
            // tracking ends.
            if (System.currentTimeMillis() - lastFST >= FST_STABLE_DURATION) { //稳定2s，则结束
                abortPicassoFST = true;
            }
        } else {  //stable = false, 则更新稳定时间
            // Restamps lastFST only when the new model covers the screen, so each changing but
            // covered refresh restarts the two-second window.
            updateValidCoverage(newModel);
        }
    }

    /**
     * 外部触发：稳定的下一帧；或者 abortPicassoFST 以后若符合条件
     */
    public void reportPicassoFST() {
        if (!PicassoManager.enablePicassoFST) {
            return;
        }
        if (closePicassoFST) {
            return;
        }
        // lastFST > 0 skips sessions that never reached coverage; here the gap must be strictly
        // over 2000 ms.
        if (lastFST > 0 && System.currentTimeMillis() - lastFST > FST_STABLE_DURATION && picassoFSTListener != null) {  //稳定2s
            picassoFSTListener.reportPicassoFST(lastFST);
        }
    }

    private boolean viewTreeStable(PicassoModel oldModel, PicassoModel newModel) {
        // Models that lack IPicassoFST or have different types count as unstable.
        if (oldModel instanceof IPicassoFST && oldModel.type == newModel.type
                //组件树相同
                ) {
            return ((IPicassoFST) newModel).isStable(oldModel);
        }
        return false;
    }

    private void updateValidCoverage(PicassoModel model) {
        // Models without IPicassoFST leave both lastFST and isValidCoverage unchanged.
        if (model instanceof IPicassoFST) {
            // 视口内下半部分
            if (((IPicassoFST)model).isCoverage()) {
                lastFST = System.currentTimeMillis();
                isValidCoverage = true;
            } else {
                isValidCoverage = false;
            }
        }
    }
}
