/*
 * Base diagnose tool in which every lifecycle hook is empty. getLastValue returns 0 regardless of
 * the public static lastValue field.
 */
package com.meituan.hotel.android.hplus.diagnoseTool;

import android.app.Activity;

import com.meituan.android.paladin.PaladinResources;

public class DiagnoseTool {

    static {
        PaladinResources.register("1245eb92ad83a12b0d8d68386384707c");
    }

    public static double lastValue = 0;

    public static double getLastValue() {
        return 0;
    }

    public void onPageStart(String pageName) {
    }

    public void onActivityStart(Activity activity) {
    }

    public void startDiagnose() {

    }

    public void stopDiagnose() {
    }

    public void reset() {

    }
}
