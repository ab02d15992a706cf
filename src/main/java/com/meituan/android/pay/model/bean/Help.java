/*
 * Groups help content for a factor, a title, a text and an image address. Gson maps these from
 * help_title, help_text and help_img, and Display's factor_help key refers to this type.
 */
package com.meituan.android.pay.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class Help implements Serializable {

    @SerializedName("help_text")
    private String helpText;
    @SerializedName("help_img")
    private String helpImgUrl;
    @SerializedName("help_title")
    private String helpTitle;

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getHelpImgUrl() {
        return helpImgUrl;
    }

    public String getHelpTitle() {
        return helpTitle;
    }

    public void setHelpTitle(String helpTitle) {
        this.helpTitle = helpTitle;
    }

    public void setHelpImgUrl(String helpImgUrl) {
        this.helpImgUrl = helpImgUrl;
    }
}
