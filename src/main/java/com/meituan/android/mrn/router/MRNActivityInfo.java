/*
 * Captures a snapshot of an Activity: an id taken from its hash code, whether it is an
 * MRNBaseActivity, the launching intent's data string, and, for MRN activities, the biz, entry and
 * component names read from its delegate's MRNURL. The activity itself is held only weakly, so
 * getActivity may return null after it is collected. toJSONObject serializes the snapshot, and
 * equals compares by id alone.
 */
package com.meituan.android.mrn.router;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MRNActivityInfo {

    /**
     * Decimal string of activity.hashCode(), so infos built from the same activity compare equal;
     * null when built from a null activity.
     */
    public final String id;
    public final boolean isMRNActivity;
    public final String url;

    public final String biz;
    public final String entry;
    public final String component;

    /**
     * Weak so a snapshot does not keep a finished activity alive; null only when constructed with
     * a null activity.
     */
    private final WeakReference<Activity> activityWeakReference;

    static {
        b.a("01752ba72194916c86a49c851815d8c6");
    }

    public Activity getActivity() {
        return activityWeakReference == null ? null : activityWeakReference.get();
    }

    public MRNActivityInfo(Activity activity) {
        // With a null activity every field is null or false and getActivity returns null.
        if (activity == null) {
            this.activityWeakReference = null;
            this.id = null;
            this.url = null;
            this.isMRNActivity = false;
            this.biz = null;
            this.entry = null;
            this.component= null;
            return;
        }
        this.activityWeakReference = new WeakReference<>(activity);
        this.id = String.valueOf(activity.hashCode());
        isMRNActivity = activity instanceof MRNBaseActivity;
        Intent intent = activity.getIntent();
        // Stays null when there is no intent or the intent carries no data URI.
        this.url = intent == null ? null : intent.getDataString();

        String bizTemp = null;
        String entryTemp = null;
        String componentTemp = null;
        // biz, entry and component are filled only when the activity is MRN and both its delegate
        // and MRNURL are non-null; otherwise all three stay null.
        if (isMRNActivity) {
            MRNSceneCompatDelegate delegate = ((MRNBaseActivity) activity).getMRNDelegate();
            if (delegate != null) {
                MRNURL mrnurl = delegate.getMRNURL();
                if (mrnurl != null) {
                    bizTemp = mrnurl.getBizName();
                    entryTemp = mrnurl.getEntryName();
                    componentTemp = mrnurl.getComponentName();
                }
            }
        }
        this.biz = bizTemp;
        this.entry = entryTemp;
        this.component = componentTemp;
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", this.id);
            object.put("type", this.isMRNActivity ? "MRN" : "native");
            // JSONObject.put with a null value removes the key, so null fields are left out of the
            // output instead of appearing as null.
            object.put("url", this.url);
            object.put("biz", this.biz);
            object.put("entry", this.entry);
            object.put("component", this.component);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Equality depends only on id, so two infos both built from null activities count as equal
        // because TextUtils.equals treats two nulls as equal.
        if (obj == this) {
            return true;
        }
        if (obj instanceof MRNActivityInfo) {
            return TextUtils.equals(id, ((MRNActivityInfo) obj).id);
        }
        return false;
    }
}
