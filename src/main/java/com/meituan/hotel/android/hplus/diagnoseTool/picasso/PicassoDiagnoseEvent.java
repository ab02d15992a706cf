/*
 * The constructor only logs the page name and start time at debug level. appendParams returns the
 * same object unchanged so calls can chain, and report does nothing. The public name fields are
 * not assigned in this class.
 */
package com.meituan.hotel.android.hplus.diagnoseTool.picasso;

import android.util.Log;

import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;

public class PicassoDiagnoseEvent {

    /**
     * As an instance field initializer, this runs before the constructor body, so the log call
     * there can use it.
     */
    private String tag = PicassoDiagnoseEvent.class.getSimpleName();

    static {
        PaladinResources.register("4d910366c23b37956bab9f9c4b378b3d");
    }

    public PicassoDiagnoseEvent(final String pageName, long eventStartTime) {

        Log.d(tag, "【trimVersion】PicassoDiagnoseEvent() called with: pageName = ["
                + pageName + "], eventStartTime = [" + eventStartTime + "]");
    }

    public PicassoDiagnoseEvent appendParams(int customIndex, final long customValue, final HashMap<String, String> parameters) {
        return this;
    }

    public void report() {
    }

    public String pageName;

    public String eventName;

    public String extraInfo;

}
