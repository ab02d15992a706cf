/*
 * Starts a diagnosis at most once per process, after acquireDiagnose has been called more than
 * autoDiagnoseThreshold times. Nothing happens while no diagnoser is set or the threshold is 0 or
 * less. The diagnosis runs as a task started through Jarvis, and its exceptions are swallowed.
 */
package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.base.IMDiagnoser;
import com.meituan.android.paladin.b;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.atomic.AtomicInteger;

public class DiagnoseHelper {
    static {
        b.a("03e534a928285a9650f48d409c3b1e1f");
    }
    public static IMDiagnoser diagnoser;

    private static boolean hasDoneDiagnose = false; // 全局只触发一次
    /**
     * Counts calls only while diagnosis is enabled and not yet done; with a threshold of 3, the
     * fourth call triggers.
     */
    private static AtomicInteger diagnoseCount = new AtomicInteger(0);

    public static void acquireDiagnose() {
        if (diagnoser != null && DPImageEnvironment.getInstance().autoDiagnoseThreshold > 0) {
            if (hasDoneDiagnose) {
                return;
            }
            // The increment is atomic, so concurrent calls each count, though several may pass the
            // threshold at once; triggerDiagnose deals with that.
            if (diagnoseCount.incrementAndGet() > DPImageEnvironment.getInstance().autoDiagnoseThreshold) {
                triggerDiagnose();
            }
        }
    }

    private static void triggerDiagnose() {
        if (diagnoser != null) {
            synchronized (DiagnoseHelper.class) {
                // Checked again under the class lock, so only the first thread to get here sets
                // the flag and starts the task.
                if (hasDoneDiagnose) {
                    return;
                }
                hasDoneDiagnose = true;
                CodeLogUtils.i(DiagnoseHelper.class, "Diagnose Helper is valid, start diagnose");
                Jarvis.a("pic_diagnose", new Runnable() {
                    @Override
                    public void run() {
                        try {
                            diagnoser.triggerDiagnose();
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }
        } else {
            CodeLogUtils.i(DiagnoseHelper.class, "Diagnose Helper is null, skip diagnose");
        }
    }
}
