/*
 * Counts calls to checkAndDiagnose, and once the count passes ImageConfig's autoDiagnoseThreshold
 * it starts diagnoseHelper.diagnose through a Runnable. Nothing happens while the helper is null
 * or the threshold is 0 or less. The diagnosing flag is only ever set to true here, so a diagnosis
 * starts at most once while this class is loaded.
 */
package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.DiagnoseHelper;
import com.dianping.imagemanager.base.ImageConfig;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.atomic.AtomicInteger;

public class PicDiagnoser {
    static {
        com.meituan.android.paladin.b.a("03e534a928285a9650f48d409c3b1e1f");
    }

    public static DiagnoseHelper diagnoseHelper = null;

    /**
     * Read without the lock in checkAndDiagnose as a quick exit; startDiagnose checks it again
     * under the class lock.
     */
    private static boolean diagnosing = false;
    private static AtomicInteger requestCount = new AtomicInteger(0);

    public static void checkAndDiagnose() {
        if(diagnoseHelper == null
                || ImageConfig.getInstance().autoDiagnoseThreshold <= 0) {
            return;
        }

        if(diagnosing) {
            return;
        }

        // With a threshold of 10, the eleventh counted call starts the diagnosis. Calls made after
        // diagnosing is set return early and are not counted.
        if(requestCount.incrementAndGet() > ImageConfig.getInstance().autoDiagnoseThreshold) {
            startDiagnose();
        }
    }

    private static void startDiagnose() {
        if(diagnoseHelper != null) {
            synchronized (PicDiagnoser.class) {
                if(diagnosing) {
                    return;
                }

                diagnosing = true;

                ImageLogger.logInfo(PicDiagnoser.class, "Diagnose Helper is valid, start diagnose");
                Jarvis.a("pic_diagnose", new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Exceptions from diagnose are swallowed, and diagnosing stays true
                            // afterwards.
                            diagnoseHelper.diagnose();
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }
        } else {
            ImageLogger.logInfo(PicDiagnoser.class, "Diagnose Helper is null, skip diagnose");
        }

    }
}
