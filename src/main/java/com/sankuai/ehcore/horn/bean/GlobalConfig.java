/*
 * Serializable holder, marked @JsonBean, for global settings: a status bar color string and the
 * notitlebar and downgrade flags, each read and written only through plain getters and setters.
 */
package com.sankuai.ehcore.horn.bean;

import com.meituan.android.paybase.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class GlobalConfig implements Serializable {

    private static final long serialVersionUID = -2168772345648650782L;

    /**
     * Kept as a raw string; no color format is checked here.
     */
    private String statuscolor;
    /**
     * Both flags are false until set.
     */
    private boolean notitlebar;
    private boolean downgrade;

    public String getStatuscolor() {
        return statuscolor;
    }

    public void setStatuscolor(String statuscolor) {
        this.statuscolor = statuscolor;
    }

    public boolean isNotitlebar() {
        return notitlebar;
    }

    public void setNotitlebar(boolean notitlebar) {
        this.notitlebar = notitlebar;
    }

    public boolean isDowngrade() {
        return downgrade;
    }

    public void setDowngrade(boolean downgrade) {
        this.downgrade = downgrade;
    }
}
