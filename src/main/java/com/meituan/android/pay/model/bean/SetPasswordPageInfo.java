package com.meituan.android.pay.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The tip of one step of setting the pay password: its main line and the line under it. */
@JsonBean
public class SetPasswordPageInfo implements Serializable {

    @SerializedName("main_title")
    private String mainTitle;
    @SerializedName("vice_title")
    private String viceTitle;

    public String getMainTitle() {
        return mainTitle;
    }

    public String getViceTitle() {
        return viceTitle;
    }
}
