package com.dianping.titans.offline.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One offline bundle to keep up to date (an item of the remote "config" list, or a page's
 * updateWebBundle call): its scope and group, whether it is on (on unless the config turns it
 * off) and whether it may be patched from the bundle held now; the listener hears how its update
 * ended.
 */
public class OfflineHornConfig {
    @Expose
    @SerializedName("scope")
    String scope;

    @Expose
    @SerializedName("group")
    String group;

    @Expose
    @SerializedName("switcher")
    boolean switcher = true;

    @Expose
    @SerializedName("diff")
    boolean diff;

    transient IRequestListener listener;

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public boolean isSwitcher() {
        return switcher;
    }

    public boolean isDiff() {
        return diff;
    }

    public IRequestListener getListener() {
        return listener;
    }

    public void setListener(IRequestListener listener) {
        this.listener = listener;
    }

    public interface IRequestListener {
        /** error is null when the bundle was installed. */
        void onFinished(OfflineHornConfig config, Throwable error);
    }
}
