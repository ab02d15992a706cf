/*
 * Singleton diagnoser that logs the start URL, and the end tag and value, at debug level and
 * otherwise does nothing. getCurrentPage returns null, and the activity and reset hooks are empty.
 */
package com.meituan.hotel.android.hplus.diagnoseTool.picasso;

import android.app.Activity;
import android.util.Log;

import com.meituan.android.paladin.PaladinResources;

public final class PicassoDiagnoser {

    static {
        PaladinResources.register("7f4cf0c4f4858e74aa22607322efcaa0");
    }

    private static String TAG = PicassoDiagnoser.class.getSimpleName();

    /**
     * Created eagerly when the class loads and assigned again only inside getInstance's null
     * branch, so getInstance returns this object.
     */
    private static PicassoDiagnoser instance = new PicassoDiagnoser();

    private static String pendingName = null;

    private PicassoDiagnoser() {
    }

    public static PicassoDiagnoser getInstance() {
        if (instance == null) {
            instance = new PicassoDiagnoser();
        }
        return instance;
    }

    public void onDiagnoseStart(final String url) {
        Log.d(TAG, "【trimVersion】onDiagnoseStart() called with: url = [" + url + "]");
    }

    public static String getCurrentPage() {
        return null;
    }

    public void onActivityAttached(Activity activity) {
    }

    public void onDiagnoseEnd(String tag, double anyway) {
        // The tag is logged under the label fmpType and the double value under fmp.
        Log.d(TAG, "【trimVersion】onDiagnoseEnd() called with: fmpType = [" + tag + "], fmp = [" + anyway + "]");
    }

    public void reset() {
    }
}
